/*
 * Runs the start screen of recommended apps against a local HTTP server, reached as the proxy on
 * the port in the proxy.port system property and answering from recommendations.json. Each test
 * starts a fresh server and empties the static Popular_Start.appList. The screen keeps its list,
 * grid, database and pager in static fields, so a second start in one test sees what the first
 * left. Tests seed rows of Tbl_App with cacheRow and drop the network with goOffline before
 * calling start(). start() holds the server's replies until the activity is set up; then waitUntil
 * polls the grid's item count while the main looper runs. The last test checks decryptString on
 * its own, by encrypting with a known key and IV.
 */
package brinetia.neonphotoeffect.textart.solidmask.ads;

import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brinetia.neonphotoeffect.textart.solidmask.Popular_MainActivity;
import brinetia.neonphotoeffect.textart.solidmask.R;
import recommendations.RecommendationServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {
    /**
     * Prefix of every link the tests expect; package names are appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private final Application app = RuntimeEnvironment.getApplication();
    private RecommendationServer server;

    @Before
    public void startServer() throws Exception {
        // proxy.port must be set: the server binds to that port on the loopback address so the
        // app's proxied requests reach it.
        server = new RecommendationServer(Integer.getInteger("proxy.port"), Paths.get("src/test/resources/recommendations.json"));
        // The list is static and outlives an activity, so each test empties it; otherwise earlier
        // entries would add to the counts checked.
        Popular_Start.appList = new ArrayList<>();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Tbl_App as an earlier launch left it, so that the start screen shows cached rows first. */
    private void cacheRow(String name, String link) {
        // Same database name and table layout the start screen uses; logo and banner are NOT NULL,
        // so the cached row gets empty strings.
        SQLiteDatabase db = app.openOrCreateDatabase("Recommandation", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS Tbl_App(s_id INTEGER PRIMARY KEY AUTOINCREMENT, app_name varchar NOT NULL, "
                + "package_name varchar NOT NULL, app_account varchar NOT NULL , app_logo varchar NOT NULL , app_banner varchar NOT NULL)");
        // Name and link are bound as arguments, so a quote in either needs no escaping.
        db.execSQL("INSERT INTO Tbl_App(app_name, package_name, app_account, app_logo, app_banner) VALUES (?, ?, 'Northwind Labs', '', '')",
                new Object[]{name, link});
        db.close();
    }

    private void goOffline() {
        // Clears the active network, so the start screen takes its offline path; the server itself
        // stays reachable.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the start screen while the server holds its replies, as a slow network does. */
    private Popular_Start start() {
        // Replies wait until after setup, so setup finishes before any answer arrives and the list
        // fills in later.
        server.holdReplies();
        Popular_Start activity = Robolectric.setupActivity(Popular_Start.class);
        server.releaseReplies();
        return activity;
    }

    /**
     * Robolectric gives views no size, so the grid is measured and laid out at 960 x 1600 to
     * create view holders; the position must fit in that area, or the holder lookup returns null.
     */
    private static String title(int position) {
        RecyclerView grid = AppListFragment.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 960, 1600);
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title1)).getText().toString();
    }

    /**
     * Before the list arrives the grid has no adapter, which counts as nothing shown.
     */
    private static int shown() {
        RecyclerView.Adapter adapter = AppListFragment.recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void launcherOpensStartScreenWithDatabaseAndPager() throws Exception {
        // The manifest's launcher entry must name the start screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Popular_Start.class.getName(), launch.getComponent().getClassName());
        server.holdReplies();
        Popular_Start activity = Robolectric.buildActivity(Popular_Start.class, launch).setup().get();
        server.releaseReplies();
        waitUntil(() -> shown() > 0);

        assertTrue(app.getDatabasePath("Recommandation").exists());
        assertTrue(activity.tableExists(Popular_Start.database, "Tbl_App"));
        assertEquals(1, Popular_Start.viewPager.getAdapter().getCount());
        // mScroller is private in ViewPager, so reflection is the only way to see that the screen
        // installed its own scroller.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(Popular_Start.viewPager) instanceof Popular_Start.FixedSpeedScroller);

        // The start command of the README keeps this picture of the screen.
        View screen = activity.getWindow().getDecorView();
        // Relies on the decor view having been laid out with a nonzero size by setup.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The screenshot system property can move the file from its default path.
        File png = new File(System.getProperty("screenshot", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void onlineTheServedNorthwindAppsButItsOwnAreCachedAndShown() {
        // Online, this stale row is replaced: afterwards the table holds just the two served rows,
        // in s_id order.
        cacheRow("Stale App", STORE + "stale.app");
        start();
        waitUntil(() -> shown() == 2);

        assertEquals("Neon Stars", title(0));
        assertEquals("Bob's Frames", title(1));
        Cursor rows = Popular_Start.database.rawQuery("SELECT app_name, package_name FROM Tbl_App ORDER BY s_id", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Neon Stars", rows.getString(0));
        rows.moveToNext();
        assertEquals(STORE + "northwind.frames", rows.getString(1));
        rows.close();
    }

    @Test
    public void offlineTheRowsCachedOnlineShowWithTheirApostrophes() {
        cacheRow("Stale App", STORE + "stale.app");
        start();
        waitUntil(() -> shown() == 2);
        // Kept to tell the second start's grid from this one, since the static field still points
        // at the old grid showing 2.
        RecyclerView onlineGrid = AppListFragment.recyclerView;
        // Cleared again so the offline start rebuilds the list only from the table.
        Popular_Start.appList = new ArrayList<>();
        goOffline();
        start();
        waitUntil(() -> AppListFragment.recyclerView != onlineGrid && shown() == 2);

        assertEquals("Bob's Frames", title(1));
        // Over both starts no POST was sent, so the offline rows came from the table alone.
        assertFalse(server.requestMethods().contains("POST"));
    }

    @Test
    public void withAnEmptyTableTheListIsPostedForAndItsAcmeAppsShow() {
        // Offline with an empty table the screen still asks for the list by POST, and one entry
        // comes back.
        goOffline();
        start();
        waitUntil(() -> shown() == 1);

        assertEquals("Acme Collage", title(0));
        assertTrue(server.requestMethods().contains("POST"));
    }

    @Test
    public void tappingAnAppOpensItsLinkAndReportsTheClick() {
        cacheRow("Stale App", STORE + "stale.app");
        Popular_Start activity = start();
        waitUntil(() -> shown() == 2);

        // Called only for its layout, so the holder at position 0 exists.
        title(0);
        AppListFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.down_lay).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link holds a percent-encoded query, taken as it is.
        assertEquals(STORE + "northwind.stars&referrer=utm_source%3Dneon", view.getDataString());
        // The click report is sent off the main thread; the test waits until the server has
        // received it.
        waitUntil(() -> server.clickReports().size() == 1);
        String report = server.clickReports().get(0);
        assertTrue(report, report.contains("\"Status\":\"click\""));
        assertTrue(report, report.contains("\"AppPackageName\":\"" + app.getPackageName() + "\""));
        assertTrue(report, report.contains("northwind.stars"));
    }

    @Test
    public void backAsksToExitAndItsButtonsRateCloseOrOpenTheMainScreen() {
        cacheRow("Stale App", STORE + "stale.app");
        goOffline();
        Popular_Start activity = start();

        // Back opens an exit dialog; rate opens the app's own store link and leaves the screen
        // open.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate).performClick();
        assertEquals(STORE + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        // "no" opens the main screen and finishes this one.
        dialog.findViewById(R.id.no).performClick();
        assertEquals(Popular_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new start, since the first activity is finishing; "yes" finishes it without starting
        // anything.
        Popular_Start again = start();
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theBackArrowOpensTheMainScreenAndClosesTheStartScreen() {
        cacheRow("Stale App", STORE + "stale.app");
        goOffline();
        Activity activity = start();

        activity.findViewById(R.id.back).performClick();

        assertEquals(Popular_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decryptStringPadsOrCutsTheKeyToSixteenBytesAndUsesItAsIv() throws Exception {
        // Exactly 16 bytes; decryptString is given a longer key and must cut it to these bytes,
        // used as both key and IV.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        String text = Base64.getEncoder().encodeToString(cipher.doFinal("plain words".getBytes(StandardCharsets.UTF_8)));
        assertEquals("plain words", AppConfigCrypto.decryptString(text, "0123456789abcdef and more"));

        // "key" followed by 13 zero bytes, the padding decryptString must apply to a short key.
        byte[] shortKey = new byte[16];
        System.arraycopy("key".getBytes(StandardCharsets.UTF_8), 0, shortKey, 0, 3);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(shortKey, "AES"), new IvParameterSpec(shortKey));
        text = Base64.getEncoder().encodeToString(cipher.doFinal("padded".getBytes(StandardCharsets.UTF_8)));
        assertEquals("padded", AppConfigCrypto.decryptString(text, "key"));
    }
}
