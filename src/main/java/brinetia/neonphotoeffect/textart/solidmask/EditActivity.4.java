package brinetia.neonphotoeffect.textart.solidmask;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Editing screen: pinch and drag redraw the overlay shape for currentMode, and the seek bars start
 * background renders guarded by busy.
 */
public class EditActivity extends AppCompatActivity {

    public int opacity;
    public int colorValueB;
    public int colorValue2;
    public int effectId;
    public int colorStep;
    public int binaryLevel;
    public int blurRadius;
    public int blurLevel;
    /**
     * Starts below 1, so the first pinch in a listed mode is pinned to 1 unless it adds enough to
     * pass that.
     */
    public float previewScale = 0.25F;
    public int blendMode;
    public int outlineSize;
    public int innerSize;
    public int cornersValue;
    public int cornerRadiusValue;
    public int colorValue;
    public int gradient;
    public int levels;
    public int fractureValue;
    public Bitmap sourceBitmap;
    public Bitmap originalBitmap;
    public Bitmap blendedBitmap;
    public Bitmap resultBitmap;
    public Bitmap intermediateBitmap;
    public int offsetX = 0;
    public int offsetY = 0;
    public int effectAlpha = 0;
    public Boolean flagA = false;
    public Boolean flagB = false;
    public Boolean autoReset = false;
    public int sizeValue = 125;
    public int indexValue = 0;
    /**
     * 91 matches no case in either gesture listener, so nothing redraws until currentMode changes.
     */
    public int currentMode = 91;
    public int colorIndex;
    public Boolean isTracking;
    public Boolean busy;
    public int filterSize;
    public Boolean dragged;
    public int savedJValue;
    public int savedBrightness;
    public String textValue;
    public int cutoff;
    protected Button dosisMediumFontButton;
    protected Button button1;
    protected Button button4;
    protected Button button6;
    private Typeface typeface;

    private Animation fadeAnimation;

    protected ImageView pictureImage;
    protected ImageView pictureOverlayImage;
    protected ImageButton imageToolButton20;

    /**
     * This renders the gradient overlay on a background thread, reusing the cached desaturated
     * bitmap when one exists.
     */
    private class ApplyColorTask extends AsyncTask<Void, Void, Void> {

        /**
         * This reuses intermediateBitmap once it exists, so a later blurLevel change has no effect
         * here. MaskBlendTask always rebuilds it from sourceBitmap.
         */
        protected Void renderBlendCached(Void... params) {
            if (intermediateBitmap == null) {
                intermediateBitmap = MaskBitmapFactory.desaturate(sourceBitmap, blurLevel);
            }
            blendedBitmap = MaskBitmapFactory.applyGradientOverlay(intermediateBitmap, blendMode, colorValue2, colorValueB, flagA, colorStep);
            applyEffect();
            return null;
        }

        protected void onBlendCachedFinished(Void result) {
            super.onPostExecute(result);
            // If any stage returned null, settings are opened. The overlay is still set (possibly
            // to null) and the spinner is still cleared below.
            if ((intermediateBitmap == null) || (blendedBitmap == null) || (resultBitmap == null)) {
                openSettings();
            }
            pictureOverlayImage.setImageBitmap(resultBitmap);
            imageToolButton20.clearAnimation();
            // 8 is View.GONE. The 0 used in onPreExecute is View.VISIBLE.
            imageToolButton20.setVisibility(8);
            // Clearing both flags here re-enables the seek bars and lets the next stop event start
            // a render.
            isTracking = false;
            busy = false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            imageToolButton20.setVisibility(0);
            imageToolButton20.startAnimation(fadeAnimation);
            // autoReset survives only when flagA is true and flagB is false.
            if (!flagA || flagB) {
                autoReset = false;
            }
            dragged = false;
        }

        protected Void doInBackground(Void... params) {
            return renderBlendCached(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onBlendCachedFinished(result);
        }
    }

    /**
     * This re-renders the base picture from sourceBitmap using binaryLevel.
     */
    private class BaseMaskTask extends AsyncTask<Void, Void, Void> {

        protected Void renderMask(Void... params) {
            // This is built from sourceBitmap each time, so repeated changes to binaryLevel do not
            // compound.
            originalBitmap = MaskBitmapFactory.adjustBrightness(sourceBitmap, binaryLevel);
            return null;
        }

        protected void onRenderFinished(Void result) {
            super.onPostExecute(result);
            if (originalBitmap == null) {
                openSettings();
            }
            pictureImage.setImageBitmap(originalBitmap);
            imageToolButton20.clearAnimation();
            imageToolButton20.setVisibility(8);
            isTracking = false;
            busy = false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            imageToolButton20.setVisibility(0);
            imageToolButton20.startAnimation(fadeAnimation);
            dragged = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return renderMask(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onRenderFinished(result);
        }
    }

    /**
     * This fully re-renders the overlay: desaturate, gradient, then applyEffect.
     */
    private class MaskBlendTask extends AsyncTask<Void, Void, Void> {

        protected Void renderBlend(Void... params) {
            // The desaturated base is always rebuilt here, so a changed blurLevel takes effect.
            // ApplyColorTask, by contrast, keeps an existing one.
            intermediateBitmap = MaskBitmapFactory.desaturate(sourceBitmap, blurLevel);
            blendedBitmap = MaskBitmapFactory.applyGradientOverlay(intermediateBitmap, blendMode, colorValue2, colorValueB, flagA, colorStep);
            applyEffect();
            return null;
        }

        protected void onBlendFinished(Void result) {
            super.onPostExecute(result);
            if ((intermediateBitmap == null) || (blendedBitmap == null) || (resultBitmap == null)) {
                openSettings();
            }
            pictureOverlayImage.setImageBitmap(resultBitmap);
            imageToolButton20.clearAnimation();
            imageToolButton20.setVisibility(8);
            isTracking = false;
            busy = false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            imageToolButton20.setVisibility(0);
            imageToolButton20.startAnimation(fadeAnimation);
            dragged = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return renderBlend(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onBlendFinished(result);
        }
    }

    /**
     * Pinch handling maps previewScale onto a size field per mode and redraws the overlay
     * synchronously on the UI thread.
     */
    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector) {

            // Each scale event shifts previewScale by (factor - 1) * 1000, so a factor of 1.05
            // adds 50 and one of 0.98 takes off 20. The value is shared by all modes, so switching
            // mode keeps the last scale.
            previewScale += (scaleDetector.getScaleFactor() - 1) * 1000;

            switch (currentMode) {
                case 0:
                    // The size changes only while the scale is strictly inside the range. At
                    // either bound the scale is pinned and the size keeps its last in-range value,
                    // but the bitmap is still redrawn.
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        outlineSize = Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(effectId, effectAlpha, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, colorValue));
                    break;
                case 1:
                    if (previewScale > 1.0F && previewScale < 3000F) {
                        // This divides by 10, so the range 1..3000 gives sizes up to 300. A scale
                        // of 1250 gives the default 125.
                        sizeValue = Math.round(previewScale / 10F);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 3000F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createLinePattern(effectId, effectAlpha, sizeValue, levels, colorValue));
                    break;
                case 4:
                    if (previewScale > 1.0F && previewScale < 900F) {
                        // This divides by 30, so the range 1..900 gives sizes from 0 up to 30.
                        sizeValue = Math.round(previewScale / 30F);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 900F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRandomCurve(effectId, effectAlpha, sizeValue, colorIndex, cutoff, fractureValue, dragged));
                    break;
                case 5:
                    if (previewScale > 1.0F && previewScale < 3000F) {
                        sizeValue = Math.round(previewScale / 10F);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 3000F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRepeatedLines(effectId, effectAlpha, offsetX, offsetY, sizeValue, levels, filterSize, gradient));
                    break;
                case 6:
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        outlineSize = Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createTextBitmap(effectId, effectAlpha, textValue, offsetX, offsetY, outlineSize, typeface, savedJValue, colorValue, savedBrightness));
                    break;
                case 7:
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        outlineSize = Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartOutline(effectId, effectAlpha, offsetX, offsetY, sizeValue, outlineSize, colorValue));
                    break;
                case 8:
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        // The + 1 keeps this at 1 or more: a scale of 2 gives 1, and 1499 gives
                        // 151. The other drawing arguments are fixed at 0.
                        outlineSize = Math.round(previewScale / 10F) + 1;
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(effectId, effectAlpha, 0, 0, outlineSize, 0, 0, 0, 0, 0));
                    break;
                case 9:
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        outlineSize = Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartShape(effectId, effectAlpha, offsetX, offsetY, sizeValue, outlineSize, colorValue));
                    break;
                // This mode works in reverse: outlineSize = 500 - scale, so spreading the fingers
                // shrinks it. A scale of 100 gives 400, and a scale near 499 gives 1.
                case 10:
                    if (previewScale > 1.0F && previewScale < 500F) {
                        outlineSize = 500 - Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRotatedRect(effectId, effectAlpha, offsetX, offsetY, sizeValue, outlineSize, colorValue));
                    break;
                case 89:
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        outlineSize = Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createCircleDot(effectId, effectAlpha, offsetX, offsetY, outlineSize));
                    break;
                // Modes not listed still build up previewScale with no clamping. That unclamped
                // value carries into the next listed mode until its own bounds pin it.
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }

    }

    private class DragGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent startEvent, MotionEvent currentEvent, float distX, float distY) {

            // Drags are ignored in modes 1, 3, 4, 8 and 10 and when indexValue is 3. Otherwise
            // indexValue 0 moves both axes, 1 moves only Y and 2 moves only X.
            if ((currentMode != 1) && (currentMode != 3) && (currentMode != 4) && (currentMode != 8) && (currentMode != 10) && (indexValue != 3)) {
                if (indexValue == 0 || indexValue == 2) {
                    // GestureDetector reports distance as previous minus current position, so
                    // subtracting it makes the shape follow the finger.
                    offsetX = offsetX - Math.round(distX);
                }

                if (indexValue == 0 || indexValue == 1) {
                    offsetY = offsetY - Math.round(distY);
                }

                switch (currentMode) {
                    case 0:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(effectId, effectAlpha, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, colorValue));
                        break;
                    case 2:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createCutShape(effectId, effectAlpha, colorIndex, offsetX, offsetY));
                        break;
                    case 5:
                        if (levels == 1 || levels == 3) {
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRepeatedLines(effectId, effectAlpha, offsetX, offsetY, sizeValue, levels, filterSize, gradient));
                            break;
                        }
                        // other line layouts fall through to the text layer
                    case 6:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createTextBitmap(effectId, effectAlpha, textValue, offsetX, offsetY, outlineSize, typeface, savedJValue, colorValue, savedBrightness));
                        break;
                    case 7:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartOutline(effectId, effectAlpha, offsetX, offsetY, sizeValue, outlineSize, colorValue));
                        break;
                    case 9:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartShape(effectId, effectAlpha, offsetX, offsetY, sizeValue, outlineSize, colorValue));
                        break;
                    case 89:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createCircleDot(effectId, effectAlpha, offsetX, offsetY, outlineSize));
                        break;
                    default:
                        break;
                }

                return true;
            }

            // The scroll is consumed even when the mode ignores drags.
            return true;
        }
    }

    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes are dropped while a render runs, and the stop handler does not
            // start a new one while busy. A value moved during a render is therefore not applied.
            if (!busy) {
                opacity = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                // busy is set here before execute, not only in onPreExecute, so a second stop
                // event cannot queue another task.
                busy = true;
                new MaskBlendTask().execute();
            }
        }
    }

    class ExposureSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                binaryLevel = progress;

                // The threshold is strict, so above 30 gives black and 30 or less gives white.
                // paintColor is a static field on MaskBitmapFactory, so every later drawing that
                // reads it is affected.
                if (binaryLevel>30) {
                    MaskBitmapFactory.paintColor = 0xFF000000;
                }
                else {
                    MaskBitmapFactory.paintColor = 0xFFFFFFFF;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                busy = true;
                new BaseMaskTask().execute();
            }
        }
    }

    class GlowSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                blurRadius = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                busy = true;
                new MaskBlendTask().execute();
            }
        }
    }

    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                blurLevel = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                busy = true;
                new MaskBlendTask().execute();
            }
        }
    }

    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }

    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // This only shows the keyboard on gaining focus. Losing focus does not hide it.
            if (hasFocus) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

}
