/*
 * Robolectric tests of the editor's panels: mask presets, filters, effect bars, colours and
 * gradients. Each is checked through EditActivity fields after taps, slides, synthetic drags and
 * pinches. redraws expects a control to produce a new resultBitmap object. pinch builds two-finger
 * events by hand, and pick drives the colour picker fragment tagged ChromaDialog. Several checks
 * depend on the mode number, the variant and the bar visibility that each control sets.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.openEditor;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.photo;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.slide;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.tap;
import static brinetia.neonphotoeffect.textart.solidmask.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {

    /** Taps a control and checks that the overlay was drawn again. */
    private static void redraws(EditActivity editor, View control) {
        // assertNotSame compares object identity, so an identical-looking new bitmap passes, while
        // reusing the old object fails.
        Bitmap before = editor.resultBitmap;
        tap(editor, control);
        assertNotNull(editor.resultBitmap);
        assertNotSame(before, editor.resultBitmap);
    }

    /**
     * The first finger goes down at 200 - from / 2 and the second joins at step 0, then four moves
     * follow around x = 200, y = 150. For pinch(editor, 100, 300) the spans are 100, 150, 200, 250
     * and 300. No up events are sent.
     */
    private static void pinch(EditActivity editor, float from, float to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1 keep the two fingers distinct, since a new PointerProperties has id
        // 0.
        ids[1].id = 1;
        List<MotionEvent> events = new ArrayList<>();
        events.add(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200 - from / 2, 150, 0));
        for (int step = 0; step <= 4; step++) {
            float span = from + (to - from) * step / 4;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 200 - span / 2;
            at[0].y = 150;
            at[1].x = 200 + span / 2;
            at[1].y = 150;
            // The pointer index 1 is packed into the action bits so the down event names the
            // second finger.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Pointer count 2 with x and y precision 1 and all other fields 0; events are 20 ms
            // apart.
            events.add(MotionEvent.obtain(t, t + 20 * (step + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        for (MotionEvent event : events) {
            editor.onTouchEvent(event);
        }
    }

    @Test
    public void everyMaskPresetRendersWithItsControlsAndDragAndPinchMoveAndSizeIt() throws Exception {
        EditActivity editor = openEditor(photo(400, 300, Color.DKGRAY));
        tap(editor, editor.maskToggleImage);
        // Each row is a button, its expected mode and its expected shapeVariant. Only the mode 0
        // rows use the variant: ring 0, triangle 1, square 2 and star 3.
        Object[][] presets = {
                {editor.ringPresetButton, 0, 0}, {editor.trianglePresetButton, 0, 1}, {editor.squarePresetButton, 0, 2},
                {editor.starPresetButton, 0, 3}, {editor.framePresetButton, 10, 0}, {editor.glassesPresetButton, 9, 0},
                {editor.heartPresetButton, 7, 0}, {editor.zebraPresetButton, 5, 0}, {editor.halfPresetButton, 2, 0},
                {editor.linePresetButton, 1, 0}, {editor.wavePresetButton, 3, 0}, {editor.zPresetButton, 4, 0},
                {editor.particlePresetButton, 8, 0}};
        for (Object[] preset : presets) {
            redraws(editor, (View) preset[0]);
            // Boxed Integer is compared with boxed Integer, so the values must match exactly.
            assertEquals(preset[1], editor.currentMode);
            if ((int) preset[1] == 0) {
                assertEquals(preset[2], editor.shapeVariant);
            }
        }
        // Mode 8 shows the particle bar and the generate button, which draws new particles.
        assertEquals(View.VISIBLE, editor.partNumberSeek.getVisibility());
        slide(editor, editor.partNumberSeek, 20);
        // Bar progress 20 yields partNumberValue 25.
        assertEquals(25, editor.partNumberValue);
        redraws(editor, editor.generateButton);

        redraws(editor, editor.squarePresetButton);
        slide(editor, editor.maskStrokeSeek, 40);
        // For the square, the stroke bar's progress becomes sizeValue unchanged, and the rotation
        // bar's progress becomes rotation.
        assertEquals(40, editor.sizeValue);
        slide(editor, editor.maskRotationSeek, 10);
        assertEquals(10, editor.rotation);
        // The square turns between 0 and 45 degrees, starting at 0.
        redraws(editor, editor.rotateMaskButton);
        // From the slider value 10, the first press lands on 0 and the second on 45.
        assertEquals(0, editor.rotation);
        redraws(editor, editor.rotateMaskButton);
        assertEquals(45, editor.rotation);
        redraws(editor, editor.invertMaskButton);
        assertTrue(editor.isGlow);

        // outlineSize is recorded before a pinch that widens the span from 100 to 300.
        int size = editor.outlineSize;
        pinch(editor, 100, 300);
        assertTrue(editor.outlineSize > size);

        // The zebra's diagonal layout ignores a drag: its lines stay on show.
        tap(editor, editor.zebraPresetButton);
        // The rotate button switches the zebra to its diagonal layout before the drag.
        tap(editor, editor.rotateMaskButton);
        Drawable lines = editor.pictureOverlayImage.getDrawable();
        long t = SystemClock.uptimeMillis();
        editor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        editor.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 140, 130, 0));
        // assertSame checks that the drawable object is unchanged, which shows the drag caused no
        // redraw.
        assertSame(lines, editor.pictureOverlayImage.getDrawable());
    }

    @Test
    public void theCornersBarSkipsOneAndTwoCorners() throws Exception {
        EditActivity editor = openEditor(photo(100, 100, Color.DKGRAY));
        tap(editor, editor.maskToggleImage);
        tap(editor, editor.squarePresetButton);
        // Choosing the square puts the corners bar at progress 2.
        assertEquals(2, editor.cornersSeek.getProgress());

        slide(editor, editor.cornersSeek, 0);
        // Progress 0 gives 0 corners and progress 1 gives 3, so values 1 and 2 are never produced.
        assertEquals(0, editor.cornersValue);
        slide(editor, editor.cornersSeek, 1);
        assertEquals(3, editor.cornersValue);
        assertEquals(editor.getString(R.string.corners) + 3, editor.cornersLabel.getText().toString());
    }

    @Test
    public void aMaskPresetShowsOnlyItsOwnBarsAndLeavesTheOtherPanelsBars() throws Exception {
        EditActivity editor = openEditor(photo(100, 100, Color.DKGRAY));
        tap(editor, editor.maskToggleImage);
        // The line preset shows the lines bar and keeps the interval bar hidden.
        tap(editor, editor.linePresetButton);
        assertEquals(View.VISIBLE, editor.linesSeek.getVisibility());
        assertEquals(View.GONE, editor.intervalSeek.getVisibility());
        slide(editor, editor.linesSeek, 3);
        // Lines bar progress 3 is expected to give levels 1234.
        assertEquals(1234, editor.levels);
        tap(editor, editor.rotateMaskButton);

        // Switching to the zebra must redraw and show the interval bar.
        redraws(editor, editor.zebraPresetButton);
        assertEquals(View.VISIBLE, editor.intervalSeek.getVisibility());

        tap(editor, editor.starPresetButton);
        assertEquals(View.GONE, editor.linesSeek.getVisibility());
        assertEquals(View.GONE, editor.intervalSeek.getVisibility());
        // The star hides both line bars and shows the corner radius label; the heart then hides
        // that label again.
        assertEquals(View.VISIBLE, editor.cornerRadiusLabel.getVisibility());
        tap(editor, editor.heartPresetButton);
        assertEquals(View.GONE, editor.cornerRadiusLabel.getVisibility());
        assertEquals(View.VISIBLE, editor.exposureSeek.getVisibility());
        // The exposure and align bars stay visible after switching presets.
        assertEquals(View.VISIBLE, editor.alignSeek.getVisibility());
        assertEquals(View.VISIBLE, editor.alignLabel.getVisibility());
    }

    @Test
    public void theGlassesPresetRecoloursABlueLayerGreenAndKeepsThePhoto() throws Exception {
        EditActivity editor = openEditor(photo(100, 100, Color.BLACK));
        // Colour 1 is chosen before opening the mask panel; the glasses preset is then expected to
        // recolour the layer green.
        tap(editor, editor.color1Button);
        tap(editor, editor.maskToggleImage);
        Bitmap photo = editor.sourceBitmap;

        tap(editor, editor.glassesPresetButton);

        // The photo bitmap must stay the same instance while the blended layer turns green at its
        // centre.
        assertSame(photo, editor.sourceBitmap);
        assertEquals(Color.GREEN, editor.blendedBitmap.getPixel(50, 50));
        // The glasses preset also sets faceDetectionDisabled, and the editor must stay open.
        assertTrue(editor.faceDetectionDisabled);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void everyFilterRendersAndTheInvertButtonCyclesOrInverts() throws Exception {
        EditActivity editor = openEditor(photo(200, 150, Color.DKGRAY));
        tap(editor, editor.filterToggleImage);
        ImageButton[] filters = {editor.filterButton1, editor.filterButton2, editor.filterButton3, editor.filterButton4,
                editor.filterButton5, editor.filterButton6, editor.filterButton7};
        // Modes line up with the buttons by index; the seventh button gives 89.
        int[] modes = {91, 92, 93, 94, 95, 96, 89};
        for (int i = 0; i < filters.length; i++) {
            redraws(editor, filters[i]);
            assertEquals(modes[i], editor.currentMode);
        }
        // After the seventh filter, the invert button shows and flips isGlow.
        assertEquals(View.VISIBLE, editor.invertFilterButton.getVisibility());
        boolean glow = editor.isGlow;
        redraws(editor, editor.invertFilterButton);
        assertEquals(!glow, editor.isGlow);

        tap(editor, editor.filterButton6);
        redraws(editor, editor.invertFilterButton);
        // With filter 6, invert sets colorIndex to 1. With filter 5 it is then expected to be 2,
        // while isGlow stays the same.
        assertEquals(1, editor.colorIndex);
        tap(editor, editor.filterButton5);
        glow = editor.isGlow;
        redraws(editor, editor.invertFilterButton);
        assertEquals(2, editor.colorIndex);
        assertEquals(glow, editor.isGlow);
    }

    @Test
    public void theEffectBarsAndModeButtonRedraw() throws Exception {
        EditActivity editor = openEditor(photo(200, 150, Color.GRAY));
        tap(editor, editor.filterToggleImage);
        // The filter panel is opened before the effect panel.
        tap(editor, editor.effectToggleImage);

        Bitmap layer = editor.intermediateBitmap;
        slide(editor, editor.saturationSeek, 0);
        assertEquals(0, editor.saturationLevel);
        // A saturation change must replace intermediateBitmap.
        assertNotSame(layer, editor.intermediateBitmap);
        slide(editor, editor.transparencySeek, 100);
        assertEquals(100, editor.opacity);
        // Opacity 100 is expected as alpha 100 at the pixel, within 1.
        assertEquals(100, Color.alpha(editor.resultBitmap.getPixel(10, 10)), 1);
        slide(editor, editor.glowSeek, 20);
        assertEquals(20, editor.blurRadius);

        // The red channel of the grey photo is read before exposure changes, to compare against
        // afterwards.
        int grey = Color.red(editor.originalBitmap.getPixel(10, 10));
        slide(editor, editor.exposureSeek, 35);
        assertEquals(35, editor.exposureLevel);
        assertTrue(Color.red(editor.originalBitmap.getPixel(10, 10)) > grey);
        // Exposure 35 brightens the photo and leaves paintColor black; exposure 30 makes it white.
        assertEquals(0xFF000000, MaskBitmapFactory.paintColor);
        slide(editor, editor.exposureSeek, 30);
        assertEquals(0xFFFFFFFF, MaskBitmapFactory.paintColor);

        Bitmap blended = editor.blendedBitmap;
        redraws(editor, editor.modeButton);
        // The mode button sets blendMode to 1 and builds a new blendedBitmap.
        assertEquals(1, editor.blendMode);
        assertNotSame(blended, editor.blendedBitmap);
    }

    @Test
    public void coloursGradientsPickersAndTheGradientDirection() throws Exception {
        EditActivity editor = openEditor(photo(100, 100, Color.BLACK));
        tap(editor, editor.colorToggleImage);
        ImageButton[] colours = {editor.color1Button, editor.color2Button, editor.color3Button, editor.color4Button,
                editor.color5Button, editor.color6Button, editor.color11Button, editor.color12Button, editor.color13Button,
                editor.color14Button, editor.color15Button, editor.color16Button};
        // On a black photo, each swatch's primaryColor must appear unchanged at the centre of the
        // blended layer.
        for (ImageButton colour : colours) {
            tap(editor, colour);
            assertEquals(editor.primaryColor, editor.blendedBitmap.getPixel(50, 50));
        }
        // Gradient 1 sets red over blue: red at the top row and blue at the bottom row.
        tap(editor, editor.gradient1Button);
        assertTrue(editor.gradientEnabled);
        assertEquals(Color.RED, editor.primaryColor);
        assertEquals(Color.BLUE, editor.secondaryColor);
        assertTrue(Color.red(editor.blendedBitmap.getPixel(50, 0)) > 200);
        assertTrue(Color.blue(editor.blendedBitmap.getPixel(50, 99)) > 200);
        // Gradients 2 and 3 keep their own second colours, green and red.
        tap(editor, editor.gradient2Button);
        assertEquals(Color.GREEN, editor.secondaryColor);
        tap(editor, editor.gradient3Button);
        assertEquals(Color.RED, editor.secondaryColor);

        // Two presses move colorStep to 2 and relabel the second picker as the left colour.
        tap(editor, editor.rotateColorButton);
        tap(editor, editor.rotateColorButton);
        assertEquals(2, editor.colorStep);
        assertEquals(editor.getString(R.string.select_left_color), editor.selectSecondColorButton.getText().toString());
        // Step 2 runs the gradient from right to left: the first colour, green, on the right.
        assertTrue(Color.green(editor.blendedBitmap.getPixel(99, 50)) > 200);

        // The picker values are given in the order red, green, blue.
        pick(editor, editor.selectColorButton, 10, 20, 30);
        assertEquals(Color.rgb(10, 20, 30), editor.primaryColor);
        pick(editor, editor.selectSecondColorButton, 200, 0, 100);
        assertEquals(Color.rgb(200, 0, 100), editor.secondaryColor);
        // The second colour, 200, 0, 100, lands on the left at step 2, so the left edge keeps red
        // above 150.
        assertTrue(Color.red(editor.blendedBitmap.getPixel(0, 50)) > 150);
    }

    /** Opens a colour picker, sets its R, G and B bars and presses OK. */
    private static void pick(EditActivity editor, View button, int red, int green, int blue) {
        // Clicked directly because the dialog fragment appears later, which the next line waits
        // for.
        button.performClick();
        waitUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("ChromaDialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("ChromaDialog")).getDialog();
        // The bars are found as siblings of the first SeekBar and filled in child order.
        ViewGroup bars = (ViewGroup) TestSupport.find(dialog.getWindow().getDecorView(), SeekBar.class).getParent();
        int[] values = {red, green, blue};
        int next = 0;
        for (int i = 0; i < bars.getChildCount(); i++) {
            if (bars.getChildAt(i) instanceof SeekBar) {
                ((SeekBar) bars.getChildAt(i)).setProgress(values[next++]);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits until the fragment has gone and the redraw has finished.
        waitUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("ChromaDialog") == null && !editor.busy);
    }
}
