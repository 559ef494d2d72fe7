package brinetia.neonphotoeffect.textart.solidmask;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers MediaStore.Images.Media.getBitmap with a blank 100 x 100 bitmap; this shadow
 * decodes the photo that the uri names, as Android does, so the editor's tests see its real size.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
