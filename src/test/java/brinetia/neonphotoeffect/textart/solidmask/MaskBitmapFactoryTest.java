/*
 * Unit tests of MaskBitmapFactory's static bitmap functions, run on solid-colour bitmaps. They
 * cover shape masks and their invert flag, alpha masking, the heart fallback without faces,
 * scaleToFit, adjustBrightness and applyGradientOverlay. Each test asserts single pixel channels
 * or output sizes.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaskBitmapFactoryTest {

    /**
     * An ARGB_8888 bitmap filled with one colour, so any change at a pixel comes from the function
     * under test.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void aMaskKeepsTheLayerInsideItsShapeAndItsInvertFlagSwapsTheTwo() {
        Bitmap layer = solid(200, 200, Color.RED);

        // With offsets 0 and 0 the shape is centred: the centre pixel at (100, 100) keeps red, and
        // the corner pixel at (10, 10) becomes fully transparent.
        Bitmap circle = MaskBitmapFactory.applyStarMask(layer, 0, 0, 50, 0, 0, 0, 0, 0, false, 0, 255);
        assertEquals(Color.RED, circle.getPixel(100, 100));
        assertEquals(0, Color.alpha(circle.getPixel(10, 10)));

        // The invert flag swaps the result: the centre becomes clear and the corner keeps red.
        Bitmap inverted = MaskBitmapFactory.applyStarMask(layer, 0, 0, 50, 0, 0, 0, 0, 0, true, 0, 255);
        assertEquals(0, Color.alpha(inverted.getPixel(100, 100)));
        assertEquals(Color.RED, inverted.getPixel(10, 10));

        // Moved by (60, 0), the shape leaves the centre.
        Bitmap moved = MaskBitmapFactory.applyStarMask(layer, 60, 0, 30, 0, 0, 0, 0, 0, false, 0, 255);
        assertEquals(0, Color.alpha(moved.getPixel(100, 100)));
        assertEquals(Color.RED, moved.getPixel(160, 100));

        // Half opacity keeps half the alpha inside the shape.
        Bitmap faded = MaskBitmapFactory.applyAlphaMask(layer, 128);
        // Opacity 128 of 255 is expected to leave alpha 128, within 1.
        assertEquals(128, Color.alpha(faded.getPixel(100, 100)), 1);
    }

    @Test
    public void theFaceHeartFallsBackToThePlainHeartWithoutFaces() {
        Bitmap layer = solid(200, 200, Color.RED);
        // Both a null and an empty SparseArray must produce pixels identical to the plain heart.
        Bitmap plain = MaskBitmapFactory.applyHeartMask(layer, 0, 0, 0, 80, 0, false, 0, 255);

        assertTrue(plain.sameAs(MaskBitmapFactory.applyLandmarkHeartMask(layer, 0, 0, 0, 80, 0, false, 0, 255, null, false)));
        assertTrue(plain.sameAs(MaskBitmapFactory.applyLandmarkHeartMask(layer, 0, 0, 0, 80, 0, false, 0, 255,
                new android.util.SparseArray<>(), false)));
    }

    @Test
    public void scaleToFitShrinksTheLongerSideToTheTargetAndLeavesSmallerPhotos() {
        // 400x300 scaled to 100 uses factor 0.25 and gives 100x75; the tall case swaps the sides
        // and the square gives 100.
        Bitmap wide = MaskBitmapFactory.scaleToFit(solid(400, 300, Color.GRAY), 100);
        assertEquals(100, wide.getWidth());
        assertEquals(75, wide.getHeight());

        Bitmap tall = MaskBitmapFactory.scaleToFit(solid(300, 400, Color.GRAY), 100);
        assertEquals(75, tall.getWidth());
        assertEquals(100, tall.getHeight());

        Bitmap square = MaskBitmapFactory.scaleToFit(solid(300, 300, Color.GRAY), 100);
        assertEquals(100, square.getWidth());

        Bitmap small = solid(80, 60, Color.GRAY);
        // A bitmap already within the target comes back as the same instance, and null returns
        // null.
        assertSame(small, MaskBitmapFactory.scaleToFit(small, 100));
        assertNull(MaskBitmapFactory.scaleToFit(null, 100));
    }

    @Test
    public void adjustBrightnessShiftsEachChannelByTenAStepAroundTwentyFive() {
        // Grey 100 with alpha 200. Level 25 gives 95 and level 30 gives 145, both within 1. Level
        // 0 reaches 0 and level 51 reaches 255.
        Bitmap grey = solid(4, 4, Color.argb(200, 100, 100, 100));

        assertEquals(95, Color.red(MaskBitmapFactory.adjustBrightness(grey, 25).getPixel(1, 1)), 1);
        assertEquals(145, Color.green(MaskBitmapFactory.adjustBrightness(grey, 30).getPixel(1, 1)), 1);
        assertEquals(0, Color.blue(MaskBitmapFactory.adjustBrightness(grey, 0).getPixel(1, 1)));
        assertEquals(255, Color.red(MaskBitmapFactory.adjustBrightness(grey, 51).getPixel(1, 1)));
    }

    @Test
    public void applyGradientOverlayBlendsOneColourOrAGradientOfTwo() {
        Bitmap black = solid(100, 100, Color.BLACK);
        // Without a gradient, mode 0 over black and mode 1 over white both give plain blue at the
        // centre.
        assertEquals(Color.BLUE, MaskBitmapFactory.applyGradientOverlay(black, 0, Color.BLUE, Color.RED, false, 0).getPixel(50, 50));
        Bitmap white = solid(100, 100, Color.WHITE);
        assertEquals(Color.BLUE, MaskBitmapFactory.applyGradientOverlay(white, 1, Color.BLUE, Color.RED, false, 0).getPixel(50, 50));

        // Direction 0 runs from the first colour at the top to the second at the bottom.
        Bitmap gradient = MaskBitmapFactory.applyGradientOverlay(black, 0, Color.BLUE, Color.RED, true, 0);
        assertTrue(Color.blue(gradient.getPixel(50, 0)) > 240 && Color.red(gradient.getPixel(50, 0)) < 15);
        assertTrue(Color.red(gradient.getPixel(50, 99)) > 240 && Color.blue(gradient.getPixel(50, 99)) < 15);
        // Direction 6 runs from left to right.
        gradient = MaskBitmapFactory.applyGradientOverlay(black, 0, Color.BLUE, Color.RED, true, 6);
        assertTrue(Color.blue(gradient.getPixel(0, 50)) > 240);
        assertTrue(Color.red(gradient.getPixel(99, 50)) > 240);
    }
}
