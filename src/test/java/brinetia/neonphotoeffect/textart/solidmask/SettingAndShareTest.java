/*
 * Checks the settings screen and the share screen under Robolectric, through their views and
 * listeners, and what each leaves behind in preferences, static fields and started intents. The
 * first test moves the image-size bar through its five steps and turns on the switch. It then
 * reads the default shared preferences and opens the editor, to show that both choices are stored
 * and then applied. The second test sets the shared image uri and registers one installed package
 * able to receive an image/png send. It then clicks each button of the share screen and reads the
 * toast, the next started intent and whether the activity is finishing.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.openEditor;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingAndShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSizeStepsAndFaceSwitchAreKeptAndUsedByTheEditor() throws Exception {
        Popular_SettingActivity settings = Robolectric.setupActivity(Popular_SettingActivity.class);
        TextView size = settings.findViewById(R.id.tv_imageSize);
        SeekBar bar = settings.findViewById(R.id.seekImageSize);
        // A fresh screen starts at step 2 of 0..4, which the label shows as 1500.
        assertEquals(2, bar.getProgress());
        assertTrue(size.getText().toString().endsWith(app.getString(R.string.image_size) + "1500"));

        // The steps are 210 pixels apart: size = 1080 + 210 * step, so step 4 gives 1080 + 840 =
        // 1920.
        int[] pixels = {1080, 1290, 1500, 1710, 1920};
        for (int step = 0; step < pixels.length; step++) {
            bar.setProgress(step);
            assertTrue(size.getText().toString().endsWith(app.getString(R.string.image_size) + pixels[step]));
        }
        // Once the bar has moved, the label also starts with the reload prompt before the size.
        assertTrue(size.getText().toString().startsWith(app.getString(R.string.reload_image)));
        // Ends the drag through the bar's own listener, as a released touch would, before the
        // stored value is read.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ((Switch) settings.findViewById(R.id.sw_glasses)).setChecked(true);

        // The stored value is the step index left by the loop (4), not the pixel size.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("resolution", -1));
        // Turning the switch on stores false under "face", so checked means face detection off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("face", true));
        // A 2000 x 1000 photo is wider than the chosen 1920, so the editor's bitmap must come out
        // scaled to the step's width.
        EditActivity editor = openEditor(photo(2000, 1000, Color.GRAY));
        assertEquals(1920, editor.sourceBitmap.getWidth());
        assertTrue(editor.faceDetectionDisabled);
    }

    @Test
    public void theShareScreenShowsTheImageAndSendsItWhereItCan() throws Exception {
        // The share screen reads this static uri when it is created, so it must be set before
        // setupActivity.
        AppConfig.shareImageUri = photo(60, 40, Color.MAGENTA);
        // Builds an activity of an installed package and registers it as the resolver's answer to
        // an image/png ACTION_SEND, so the share screen finds a target for that button; no package
        // is registered for the other named button.
        ActivityInfo whatsapp = new ActivityInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.name = "com.whatsapp.ContactPicker";
        whatsapp.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.whatsapp";
        installed.applicationInfo = whatsapp.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = whatsapp;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), target);

        Popular_ShareActivity share = Robolectric.setupActivity(Popular_ShareActivity.class);
        assertNotNull(((ImageView) share.findViewById(R.id.ivBackImage)).getDrawable());

        share.findViewById(R.id.rlFacebook).performClick();
        // With no such package, the click only shows a toast and starts nothing.
        assertEquals("Facebook application is not installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.rlWhatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        // The send is addressed to the resolved activity by class and carries the same uri as its
        // stream extra.
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        assertEquals(AppConfig.shareImageUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.rlMore).performClick();
        // The generic button wraps the send in a system chooser instead of naming a target.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());

        share.findViewById(R.id.llHomeBtn).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(Popular_MainActivity.class.getName(), home.getComponent().getClassName());
        // Going home clears the back stack above the main screen and finishes this screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());

        // A new instance, because the first is already finishing.
        Popular_ShareActivity again = Robolectric.setupActivity(Popular_ShareActivity.class);
        again.findViewById(R.id.llBackBtn).performClick();
        assertTrue(again.isFinishing());
    }
}
