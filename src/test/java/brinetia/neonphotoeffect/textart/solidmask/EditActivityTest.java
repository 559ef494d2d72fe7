/*
 * Robolectric tests that drive EditActivity through its fields, touch events, menu items and
 * dialogs. The TestSupport helpers open the editor on a generated photo, tap, slide and wait. The
 * tests cover how a photo is loaded and scaled, the aspect-ratio refusal, the storage permission
 * request and the face setting. They also cover text editing, saving, the options menu and the
 * back confirmation. Most steps wait until editor.busy is false before asserting, so each check
 * reads the finished render.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.find;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.openEditor;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.photo;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.slide;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.tap;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fills the EditText of the latest AlertDialog and presses its positive button, so the dialog
     * must already be showing when this is called.
     */
    private static void type(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Sends down at (100, 100), a move halfway, a move to the end and up. For example,
     * drag(editor, 40, 30) ends at (140, 130). It then waits for the editor to go idle.
     */
    private static void drag(EditActivity editor, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        editor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        editor.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        editor.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        editor.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        waitUntil(() -> !editor.busy);
    }

    @Test
    public void aPhotoOpensScaledToTheSizeSettingFromImageUriOrAShare() throws Exception {
        // Resolution setting 0 expects a 1200x900 photo to become 1080x810: 1080 / 1200 = 0.9, and
        // 900 * 0.9 = 810.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("resolution", 0).commit();
        EditActivity editor = openEditor(photo(1200, 900, Color.GRAY));

        assertEquals(1080, editor.sourceBitmap.getWidth());
        assertEquals(810, editor.sourceBitmap.getHeight());
        assertEquals(View.VISIBLE, editor.welcomeLayout.getVisibility());
        assertTrue(editor.maskToggleImage.isEnabled());

        // A share intent delivers the photo through EXTRA_STREAM instead of the imageUri extra,
        // and a 300 px wide photo stays 300 px.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo(300, 400, Color.GRAY));
        EditActivity shared = Robolectric.buildActivity(EditActivity.class, share).setup().get();
        // The activity is built directly here, so the test waits for originalBitmap before reading
        // sizes.
        waitUntil(() -> shared.originalBitmap != null);
        assertEquals(300, shared.sourceBitmap.getWidth());
    }

    @Test
    public void aPhotoThreeTimesLongerThanWideIsRefused() throws Exception {
        // 900 / 300 is exactly 3 and is refused with a toast, while 899 just under it is accepted,
        // which pins the boundary.
        EditActivity editor = openEditor(photo(300, 900, Color.GRAY));

        assertEquals(app.getString(R.string.aspect_ratio_not), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        EditActivity accepted = openEditor(photo(300, 899, Color.GRAY));
        assertFalse(accepted.isFinishing());
    }

    @Test
    public void withoutStoragePermissionTheEditorAsksAndCloses() throws Exception {
        // Built without openEditor, and the test expects a request for WRITE_EXTERNAL_STORAGE with
        // request code 1 and then the editor finishing.
        Intent intent = new Intent(app, EditActivity.class).putExtra("imageUri", photo(40, 40, Color.GRAY));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();

        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theFaceSwitchOfTheSettingsReachesTheEditor() throws Exception {
        // The "face" preference maps inversely: false means faceDetectionDisabled is true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("face", false).commit();
        assertTrue(openEditor(photo(40, 40, Color.GRAY)).faceDetectionDisabled);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("face", true).commit();
        assertFalse(openEditor(photo(40, 40, Color.GRAY)).faceDetectionDisabled);
    }

    @Test
    public void textIsTypedStyledRotatedAndInverted() throws Exception {
        EditActivity editor = openEditor(photo(400, 300, Color.BLACK));
        // The adjust icon opens the text dialog; typed text switches the editor to mode 6 and
        // shows the align bar.
        editor.adjustIcon.performClick();
        type("Neon");
        waitUntil(() -> !editor.busy);
        assertEquals("Neon", editor.textValue);
        assertEquals(6, editor.currentMode);
        assertEquals(View.VISIBLE, editor.alignSeek.getVisibility());

        Bitmap before = editor.resultBitmap;
        // Each font is wrapped in a one-element array, and every tap must change the bitmap
        // compared to the one before it.
        for (Object[] font : new Object[][]{{editor.thinFontButton}, {editor.americanaFontButton}, {editor.rideTheFaderFontButton}}) {
            Bitmap previous = editor.resultBitmap;
            tap(editor, (View) font[0]);
            assertFalse(editor.resultBitmap.sameAs(previous));
        }
        slide(editor, editor.textStrokeSeek, 6);
        assertEquals(6, editor.textStroke);
        slide(editor, editor.textRotationSeek, 45);
        assertEquals(45, editor.rotation);
        // The label is the rotation string with the degree number appended, for example rotation
        // text followed by 45.
        assertEquals(app.getString(R.string.rotation) + 45, editor.textRotationLabel.getText().toString());
        slide(editor, editor.alignSeek, 0);
        assertEquals(0, editor.textAlignment);
        // With the slider at 45 the rotate button gives 90, and a later tap gives 180.
        tap(editor, editor.rotateTextButton);
        assertEquals(90, editor.rotation);
        tap(editor, editor.invertTextButton);
        assertTrue(editor.isGlow);
        assertFalse(editor.resultBitmap.sameAs(before));

        editor.editTextButton.performClick();
        // An empty entry keeps the previous text "Neon" instead of clearing it.
        type("");
        waitUntil(() -> !editor.busy);
        assertEquals("Neon", editor.textValue);
        tap(editor, editor.rotateTextButton);
        assertEquals(180, editor.rotation);
    }

    @Test
    public void saveWritesThePhotoWithTheEffectAndOpensTheShareScreen() throws Exception {
        EditActivity editor = openEditor(photo(800, 600, Color.BLACK));
        // The mask toggle puts the editor into mode 0, the default ring.
        tap(editor, editor.maskToggleImage);
        assertEquals(0, editor.currentMode);

        tap(editor, editor.saveIcon);
        // Saving finishes in the background, so the test waits until the share screen has been
        // started.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        // The saved file is Neon/<label>.jpeg, where the label is NEON_ followed by 8 digits, an
        // underscore and 6 digits.
        File saved = new File(Environment.getExternalStorageDirectory(), "Neon/" + editor.currentLabel + ".jpeg");
        assertTrue(editor.currentLabel.matches("NEON_\\d{8}_\\d{6}"));
        // Paths are compared rather than Uri objects.
        assertEquals(android.net.Uri.fromFile(saved).getPath(), AppConfig.shareImageUri.getPath());
        assertEquals(Popular_ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The saved image keeps the full 800 px photo width.
        assertEquals(800, image.getWidth());
        // The default ring: the blue effect at 250 px from the centre, the black photo inside it.
        assertTrue(Color.blue(image.getPixel(650, 300)) > 200);
        assertTrue(Color.blue(image.getPixel(400, 300)) < 50);
    }

    @Test
    public void theMenuMovesLocksCentresAndOpensSettingsAndMoreApps() throws Exception {
        EditActivity editor = openEditor(photo(400, 300, Color.BLACK));
        tap(editor, editor.maskToggleImage);

        drag(editor, 40, 30);
        // A drag of (40, 30) must give positive offsets and set moved; the centre item then puts
        // both offsets back to 0.
        assertTrue(editor.offsetX > 0 && editor.offsetY > 0);
        assertTrue(editor.moved);
        shadowOf(editor).clickMenuItem(R.id.action_center);
        waitUntil(() -> !editor.busy);
        assertEquals(0, editor.offsetX);
        assertEquals(0, editor.offsetY);

        // The move lock cycles both axes, Y only, X only, locked, and back.
        shadowOf(editor).clickMenuItem(R.id.action_move);
        // After one press only Y moves, so X stays at 0.
        drag(editor, 40, 30);
        assertEquals(0, editor.offsetX);
        assertTrue(editor.offsetY > 0);
        shadowOf(editor).clickMenuItem(R.id.action_move);
        // Y is stored so the X-only step can prove that Y did not change.
        int y = editor.offsetY;
        drag(editor, 40, 30);
        assertTrue(editor.offsetX > 0);
        assertEquals(y, editor.offsetY);
        shadowOf(editor).clickMenuItem(R.id.action_move);
        int x = editor.offsetX;
        drag(editor, 40, 30);
        assertEquals(x, editor.offsetX);
        assertEquals(y, editor.offsetY);
        // In the locked step neither offset changes, and the drag shows the move_locked toast.
        assertEquals(app.getString(R.string.move_locked), ShadowToast.getTextOfLatestToast());
        shadowOf(editor).clickMenuItem(R.id.action_move);
        // The fourth press returns moveLock to 0.
        assertEquals(0, editor.moveLock);

        shadowOf(editor).clickMenuItem(R.id.action_settings);
        assertEquals(Popular_SettingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        shadowOf(editor).clickMenuItem(R.id.action_more);
        // More apps starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(editor).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        EditActivity editor = openEditor(photo(40, 40, Color.GRAY));

        // The negative button only closes the dialog, so the editor must not be finishing.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button closes the editor, so the test waits until it reports finishing.
        waitUntil(editor::isFinishing);
    }
}
