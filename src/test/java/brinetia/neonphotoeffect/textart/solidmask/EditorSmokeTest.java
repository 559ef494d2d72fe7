package brinetia.neonphotoeffect.textart.solidmask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorSmokeTest {
    @Test
    public void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File f = new File(app.getCacheDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Intent i = new Intent(app, EditActivity.class).putExtra("imageUri", Uri.fromFile(f));
        EditActivity a = Robolectric.buildActivity(EditActivity.class, i).setup().get();
        for (int k = 0; k < 100 && a.sourceBitmap == null; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SRC " + a.sourceBitmap + " " + (a.sourceBitmap == null ? "" : a.sourceBitmap.getWidth() + "x" + a.sourceBitmap.getHeight()) + " finishing=" + a.isFinishing());
        a.findViewById(R.id.ib_mask).performClick();
        for (int k = 0; k < 100 && a.busy; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("MODE " + a.currentMode + " result=" + a.resultBitmap + " finishing=" + a.isFinishing());
    }
}
