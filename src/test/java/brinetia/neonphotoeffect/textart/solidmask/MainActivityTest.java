/*
 * Robolectric tests of Popular_MainActivity. One checks the pick-photo round trip: the GET_CONTENT
 * intent, a faked RESULT_OK and the EditActivity launch with the picked Uri. The other writes
 * files into AppConfig.folderName on external storage. It then checks the listed row's size label
 * and that tapping the row opens, shares and deletes the file.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aPickedPhotoOpensInTheEditor() throws Exception {
        Popular_MainActivity activity = Robolectric.setupActivity(Popular_MainActivity.class);
        activity.findViewById(R.id.b_pickPhoto).performClick();

        // Captures the GET_CONTENT request; receiveResult then feeds RESULT_OK back into
        // onActivityResult.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri photo = TestSupport.photo(40, 30, 0xFF336699);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The picked Uri must arrive unchanged as the imageUri extra.
        assertEquals(photo, edit.getParcelableExtra("imageUri"));
    }

    @Test
    public void savedCreationsAreListedWithTheirSizeAndCanBeOpenedSharedAndDeleted() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        folder.mkdirs();
        File creation = new File(folder, "NEON_20261216_101010.jpeg");
        try (FileOutputStream out = new FileOutputStream(creation)) {
            // 2047 + 1024 = 3071 bytes, and the expected label "2 KB" implies whole kilobytes
            // rounded down: 3071 / 1024 is about 2.99.
            out.write(new byte[2047 + 1024]);
        }
        // The text file fails the image-extension match, so the list holds one item.
        new File(folder, "notes.txt").createNewFile();

        Popular_MainActivity activity = Robolectric.setupActivity(Popular_MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_creations);
        // Measure and layout are needed for the RecyclerView to bind rows, so that
        // findViewHolderForAdapterPosition returns a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2 KB", ((TextView) row.findViewById(R.id.img_size)).getText().toString());

        row.findViewById(R.id.iv_creationimage).performClick();
        // Tapping the image opens the share screen and sets AppConfig.shareImageUri to the file's
        // Uri.
        assertEquals(Popular_ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Uri.fromFile(creation), AppConfig.shareImageUri);

        row.findViewById(R.id.imgShare).performClick();
        // The started intent is the chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        assertEquals(Uri.fromFile(creation), send.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.imgDelete).performClick();
        // Delete removes the file from disk and the row from the adapter.
        assertFalse(creation.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
