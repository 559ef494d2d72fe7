package brinetia.neonphotoeffect.textart.solidmask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: waiting for the app's background work, and photos to open. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A PNG photo of one colour, of the given size, in the app's cache folder. */
    public static Uri photo(int width, int height, int color) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "photo_" + width + "x" + height + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The editor on a photo, with the storage permission granted, once the photo has loaded. */
    public static EditActivity openEditor(Uri photo) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Intent intent = new Intent(app, EditActivity.class).putExtra("imageUri", photo);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        waitUntil(() -> editor.isFinishing() || editor.originalBitmap != null);
        return editor;
    }

    /** Taps a control of the editor and waits for the render it starts. */
    public static void tap(EditActivity editor, View control) {
        assertTrue(control.performClick());
        waitUntil(() -> !editor.busy);
    }

    /** Drags a bar of the editor to a value and lets go, then waits for the render. */
    public static void slide(EditActivity editor, SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        waitUntil(() -> !editor.busy);
    }

    /** The first view of the given type below root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
