/*
 * Runs a start screen that lists other apps and shows an exit dialog carrying a native ad.
 * onCreate opens the local database and creates Tbl_App if needed. When a network is connected, it
 * fetches the list with Volley; otherwise it reads the saved rows into the static appList. A fetch
 * decrypts the URLs, replaces the table rows in one transaction and hands appList to
 * AppListFragment's static recyclerView. AppLoadTask queues the same fetch again from a background
 * thread. database must be opened in onCreate before any loader runs. Back press offers rating,
 * leaving, or moving to Popular_MainActivity.
 */
package brinetia.neonphotoeffect.textart.solidmask.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brinetia.neonphotoeffect.textart.solidmask.AppConfig;
import brinetia.neonphotoeffect.textart.solidmask.Popular_MainActivity;
import brinetia.neonphotoeffect.textart.solidmask.R;

public class Popular_Start extends AppCompatActivity {
    /**
     * Static so other classes can reach it; it is null until onCreate opens it.
     */
    public static SQLiteDatabase database;
    /**
     * Each load assigns a new list rather than clearing this one, so an adapter built from an
     * earlier list keeps showing that earlier list.
     */
    public static ArrayList<AppInfo> appList = new ArrayList<>();
    public static ViewPager viewPager;
    Context activityContext;
    RelativeLayout rateLayout, yesLayout, noLayout;

    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    /**
     * Created in onCreate and stopped in onDestroy; loadAppsFromServer needs it to exist first.
     */
    private RequestQueue requestQueue;


    /**
     * Requests one native ad for the given dialog. Views are only filled in onAdLoaded, so if
     * loading fails the container stays empty, because onError does nothing.
     */
    private void loadNativeAd(final Dialog dialog) {
        nativeAd = new NativeAd(this, AppConfig.nativeAdPlacementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Looked up on the dialog rather than the activity, since the ad container belongs
                // to the exit dialog's layout.
                nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);

                LayoutInflater inflater = LayoutInflater.from(Popular_Start.this);
                // Add the Ad view into the ad container.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_back, nativeAdContainer, false);
                // Inflated with attach set to false and then added by hand, so exactly one ad view
                // is added per loaded ad.
                nativeAdContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Add the AdChoices icon
                nativeAdMedia.setNativeAd(nativeAd);
                LinearLayout adChoicesContainer = dialog.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(Popular_Start.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // The whole container is registered as the ad view, but only the title and the
                // call-to-action button react to clicks.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        // Loading is asynchronous; the dialog is shown before the ad arrives, and its views are
        // added later.
        nativeAd.loadAd();
    }


    /**
     * The pager gets a single page, an AppListFragment titled with R.string.home.
     */
    private void setupViewPager(ViewPager viewPager) {

        AppPagerAdapter adapter = new AppPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AppListFragment(), getString(R.string.home));
        viewPager.setAdapter(adapter);
    }

    // DATABASE CHECK
    private static boolean databaseExists(Context context, String databaseName) {
        // getDatabasePath returns a path whether or not the file exists, so exists() gives the
        // real answer.
        File dbFile = context.getDatabasePath(databaseName);
        return dbFile.exists();
    }

    //---------------INTERNET CHECK ---------------//
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is known but not connected counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //  ---------- LOAD APP FROM SERVER --------------  //
    private void loadAppsFromServer() {
        // If decryption throws, the trace is printed and the URL fields keep their earlier values,
        // which are empty on the first call, and the request is still built.
        try {
            AppConfigCrypto.appListUrl = AppConfigCrypto.decryptString(AppConfigCrypto.encryptedAppListUrl, "*****");
            AppConfigCrypto.imageBaseUrl = AppConfigCrypto.decryptString(AppConfigCrypto.encryptedImageBaseUrl, "*****");

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Volley delivers responses on the main thread, so the database and UI
        // work below runs there.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfigCrypto.appListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The table is cleared and filled in one transaction. If parsing fails partway,
                // it is rolled back and the rows of the last good response remain.
                database.beginTransaction();
                try {

                    // Removes all saved rows before refilling, so the table mirrors only this
                    // response.
                    database.execSQL("delete from Tbl_App");
                    appList = new ArrayList<>();
                    // A missing "Variable" array or a missing field throws JSONException, which
                    // skips the commit below.
                    JSONArray jsonArray = response.getJSONArray("Variable");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.println(Log.ASSERT, "JSONArray", "entry");
                        if (jsonObject.getString("app_account").equals("Northwind Labs")) {
                            Log.println(Log.ASSERT, "fdgergfew", "https://play.google.com/store/apps/details?id=" + getPackageName());

                            if (jsonObject.getString("app_link").equals("https://play.google.com/store/apps/details?id=" + getPackageName())) {
                                Log.println(Log.ASSERT, "fdgergfew", "https://play.google.com/store/apps/details?id=" + getPackageName());
                            } else {
                                // Store the entry with its single quotes doubled
                                database.execSQL("INSERT INTO Tbl_App(s_id,app_name,package_name,app_account,app_logo,app_banner)VALUES" +
                                        "(null,?,?,?,?,?)", new Object[]{
                                        jsonObject.getString("app_name").replaceAll("(?i)'", "''"),
                                        jsonObject.getString("app_link").replaceAll("(?i)'", "''"),
                                        jsonObject.getString("app_account").replaceAll("(?i)'", "''"),
                                        AppConfigCrypto.imageBaseUrl + jsonObject.getString("app_logo").replaceAll("(?i)'", "''"),
                                        AppConfigCrypto.imageBaseUrl + jsonObject.getString("app_banner").replaceAll("(?i)'", "''")});
                                // The in-memory entry keeps the raw values, without the quote
                                // doubling used for the table.
                                AppInfo info = new AppInfo();
                                info.setName(jsonObject.getString("app_name"));
                                info.setLink(jsonObject.getString("app_link"));
                                // The same imageBaseUrl prefix is added here, so the adapter gets
                                // complete logo and banner addresses.
                                info.setLogo(AppConfigCrypto.imageBaseUrl + jsonObject.getString("app_logo"));
                                info.setBanner(AppConfigCrypto.imageBaseUrl + jsonObject.getString("app_banner"));
                                info.setAccount(jsonObject.getString("app_account"));
                                appList.add(info);
                                Log.println(Log.ASSERT, "icon", AppConfigCrypto.imageBaseUrl + jsonObject.getString("app_logo"));
                            }
                        }
                    }
                    database.setTransactionSuccessful();
                    // Runs only after every entry parsed. It reads AppListFragment's static
                    // recyclerView when the response arrives, so that view must exist by then.
                    AppListFragment.recyclerView.setAdapter(new AppListFragment.AppsAdapter(appList, Popular_Start.this));

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the transaction always ends, whether it commits or rolls back.
                    database.endTransaction();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the table and appList are left as they were, and nothing
                // here falls back to the saved rows.
                Log.i("e==>", " --error-- " + error.getMessage());
            }
        });
        // Sets a 500000 ms timeout with one retry. With multiplier 1.0, Volley adds timeout × 1
        // before retrying, so the retry may wait up to 1000000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                1, 1.0f));
        // Every call adds to the activity's one request queue, which onDestroy stops.
        requestQueue.add(jsonObjectRequest);

    }

    //  ---------- TABLE EXIT OR NOT --------------  //
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        // Any row in sqlite_master whose tbl_name matches counts as the table existing.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        // The cursor is closed on both the true and the false path before returning.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    //  ---------- GET DATA FROM DATABASE--------------  //
    public void loadHomeDataFromDb() {
        Log.println(Log.ASSERT, "getHomeData", "getHomeData");
        // Columns are read by index in table order: 1 app_name, 2 package_name (the link), 3
        // app_account, 4 app_logo, 5 app_banner.
        Cursor cursor = database.rawQuery("SELECT * FROM Tbl_App", null);
        // With no saved rows, appList keeps its previous contents, which are empty on a first
        // offline launch.
        if (cursor.getCount() > 0) {
            appList = new ArrayList<>();
            while (cursor.moveToNext()) {

                AppInfo info = new AppInfo();
                // The pattern matches two or more quotes in a row and turns them into one, so "''"
                // and "'''" both become "'", while a lone quote is left unchanged.
                info.setName(cursor.getString(1).replaceAll("(?i)'+'", "'"));
                info.setLink(cursor.getString(2).replaceAll("(?i)'+'", "'"));
                info.setLogo(cursor.getString(4).replaceAll("(?i)'+'", "'"));
                info.setBanner(cursor.getString(5).replaceAll("(?i)'+'", "'"));
                info.setAccount(cursor.getString(3).replaceAll("(?i)'+'", "'"));
                appList.add(info);
            }
        }
        cursor.close();
    }

    /**
     * A raw AsyncTask whose overrides only forward to typed helper methods.
     */
    class AppLoadTask extends AsyncTask {

        String tag = getClass().getSimpleName();

        @Override
        protected Object doInBackground(Object[] objects) {

            // The cast holds because onCreate passes a Void[] to execute, and that array arrives
            // here as is.
            return runBackgroundWork((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is always the string returned by runBackgroundWork.
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(tag + " PreExceute", "On pre Exceute......");
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);

        }

        protected String runBackgroundWork(Void... params) {
            Log.d(tag + " DoINBackGround", "On doInBackground...");
            // Runs on the background thread; when connected, it queues a second fetch, and Volley
            // still delivers that response on the main thread.
            if (isNetworkAvailable()) {

                loadAppsFromServer();
            }
            String result = "You are at PostExecute";
            int i = 0;
            // Publishes 0 through 9, ten updates in all, each logged by updateProgress.
            for (i = 0; i < 10; i++) {
                Integer in = new Integer(i);

                publishProgress(new Integer[]{in});
            }
            return result;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            Log.d(tag + " onPostExecute", "" + result);
        }

        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            // This method runs on the UI thread, it receives progress updates
            // from the background thread and logs them
            Log.d(tag + " onProgressUpdate", "You are in progress update ... " + progress[0]);
        }

    }

    @Override
    public void onBackPressed() {

        // A new dialog is built on every back press, each with its own ad request.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.popular_exit_dialog);
        // Fully transparent, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Started before the click handlers are set and the dialog is shown; the ad fills in
        // whenever it loads.
        loadNativeAd(dialog);
        rateLayout = dialog.findViewById(R.id.rate);
        yesLayout = dialog.findViewById(R.id.yes);
        noLayout = dialog.findViewById(R.id.no);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's own store page, found through its package name, and leaves the
                // dialog open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the app screen; finish comes before dismiss, so the dialog is closed as
                // the activity ends.
                finish();
                dialog.dismiss();
            }
        });
        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves on to Popular_MainActivity and finishes this screen, so back from there
                // will not return here.
                Intent myIntent = new Intent(Popular_Start.this, Popular_MainActivity.class);
                Popular_Start.this.startActivity(myIntent);
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular_start);
        activityContext = this;
        // Using to create database
        database = openOrCreateDatabase("Recommandation", Context.MODE_PRIVATE, null);
        Log.println(Log.ASSERT, "Recommandation", "" + databaseExists(this, "Recommandation"));
        // IF NOT EXISTS keeps rows saved by earlier runs, which an offline launch later reads.
        // Column order must match the indices used in loadHomeDataFromDb.
        database.execSQL("CREATE TABLE IF NOT EXISTS Tbl_App(s_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "app_name varchar NOT NULL, package_name varchar NOT NULL, app_account varchar NOT NULL , " +
                "app_logo varchar NOT NULL , app_banner varchar NOT NULL)");
        Log.println(Log.ASSERT, "tbll", "" + tableExists(database, "Tbl_App"));
        // Must come before loadAppsFromServer below, which adds its request to this queue.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        //  ---------- LOAD FROM SERVER WHEN ONLINE, ELSE FROM DATABASE  --------------  //
        if (isNetworkAvailable()) {

            loadAppsFromServer();

        } else {
            loadHomeDataFromDb();

        }
        // Started after the direct load, so when online two fetches get queued; each replaces the
        // table and the list when it succeeds.
        new AppLoadTask().execute(new Void[0]);
        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            // Keeps up to seven pages on each side of the current one alive instead of recreating
            // them.
            viewPager.setOffscreenPageLimit(7);
        }

        //  ---------- OPTIMIZE VIEWPAGER SWITCHING SPEED  --------------  //
        try {
            Field mScroller;
            // The private field "mScroller" is replaced by reflection. If it is absent or not settable,
            // the exceptions are swallowed and the pager is left unchanged.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
            // Every page switch then scrolls in a fixed 100 ms with an accelerating curve.
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of the queue created in onCreate, before the activity
        // itself is torn down.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * A Scroller that overrides both startScroll forms to always use its own duration.
     */
    public class FixedSpeedScroller extends Scroller {

        /**
         * The fixed scroll time in milliseconds, used in place of whatever duration the pager asks
         * for.
         */
        private int duration = 100;

        public FixedSpeedScroller(Context context, AccelerateInterpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    /**
     * Pages come in the order addFragment was called; position indexes that list, and the page
     * count is its size.
     */
    static class AppPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public AppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            // Titles are kept in step with fragments, at the same index.
            titles.add(title);
        }
    }
}
