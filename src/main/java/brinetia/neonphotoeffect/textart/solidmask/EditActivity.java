package brinetia.neonphotoeffect.textart.solidmask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputFilter;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.d.a.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the editing state for the mask effects. Fields are read by applyEffect according to
 * currentMode, and rendering runs through the task classes.
 */
public class EditActivity extends android.support.v7.app.c {

    private com.facebook.ads.g interstitialAd;
    public int delayMillis = 1500;
    protected LayoutInflater layoutInflater;
    public float previewScale = 0.25F;
    protected LinearLayout contentLayout;
    public Bitmap backgroundBitmap;
    public Bitmap sourceBitmap;
    public Bitmap resultBitmap;
    public Bitmap overlayBitmap;
    public Bitmap intermediateBitmap;
    public int offsetX = 0;
    public int offsetY = 0;
    public int effectAlpha = 0;
    private final String appTag = "neon_plus";
    protected ImageView pictureImage;
    protected ImageView pictureOverlayImage;
    protected Button editTextButton, button1, invertTextButton, button3, button4, invertButton, optionButton07, button5, button6, optionButton09, optionButton10, optionButton11, optionButton12;
    protected Button boldFontButton, franksFontButton, licenseFontButton, monumentValleyFontButton, parkLaneFontButton, lightFontButton, ampadFontButton, grandHotelFontButton, insomniaFontButton, insideOutFontButton, doubleFeatureFontButton, americanaFontButton, lcdFontButton, graffitiFontButton, bukhariFontButton, beonFontButton, kaijuFontButton, blackFontButton, newRockerFontButton, cloisterFontButton, ninjaFontButton, markerFontButton, distantGalaxyFontButton, dosisMediumFontButton, dosisBoldFontButton, labelText07;
    protected Button labelText08, labelText13, labelText15, labelText16, labelText17, labelText18;

    public SparseArray<a_2> detectedFaces;
    public Boolean isLocked = false;

    protected LinearLayout panelLayout08;
    protected SeekBar colorSeek, contrastSeek, cornersSeek, linesSeek, exposureSeek, fractureSeek, intervalSeek, fractLengthSeek, partNumberSeek, maskRotationSeek, maskStrokeSeek, alignSeek, glowSeek, depthSeek, seekBar15, seekBar17, saturationSeek;
    public String currentLabel = "";
    public Boolean hasChanges = false, isSaved = false, isPanelShown = false, autoReset = false;

    public Uri imageUri;
    public int sizeValue = 125;
    public Boolean isMaskMode = false;
    public int indexValue = 0;
    public int promoStep = 0, resolutionIndex = 0, shapeVariant = 0, colorIndex = 0, colorStep = 0;
    public Boolean isTracking = false;
    public Boolean busy = false;
    public int savedJValue = 0, savedBrightness = 1, opacity = 255, primaryColor = Color.BLUE, secondaryColor = Color.RED, cornerRadiusValue = 0, cornersValue = 0, binaryLevel = 25, cutoff = 0, fractureValue = 0, blurRadius = 150, gradient = 2;
    public Boolean isGlow = false;
    public int levels = 13, filterSize = 1;
    public int styleIndex = 0;
    public int partNumberValue = 50;

    public Boolean dragged = true;
    public int colorValue = 0, blurLevel = 5;
    public int outlineSize = 250, innerSize = 0;

    public String textValue = "";
    private Typeface typeface = Typeface.create("sans-serif", Typeface.BOLD);
    public Boolean faceDetectionDisabled = false;
    public int effectId = 0;
    /**
     * Starts in mode 91, the plain effect.
     */
    public int currentMode = 91;
    protected ImageView effectToggleImage, maskToggleImage, colorToggleImage, filterToggleImage, adjustIcon, cropIcon, selectedPreviewImage;
    protected LinearLayout filterLayout1, filterLayout2, filterLayout3, filterLayout4, filterLayout5, filterLayout6, filterLayout7;
    protected View dividerView02, dividerView03, dividerView04, dividerView05, colorPanel, adjustPanel;
    protected HorizontalScrollView filterScrollView, maskScrollView;
    public Boolean isReady = false;
    protected ImageButton invertBtn, invertTxtBtn, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5, filterButton6, filterButton7, imageToolButton14, imageToolButton15, imageToolButton16, imageToolButton17, imageToolButton18, imageToolButton20, imageToolButton21, imageToolButton22, imageToolButton23, imageToolButton24, gestureMoveButton, gestureResizeButton, imageToolButton25, imageToolButton26, imageToolButton27, imageToolButton28, imageToolButton29, imageToolButton30, imageToolButton31, color1Button, color2Button, color3Button, color4Button, color5Button, color6Button, color11Button, color12Button, color13Button, color14Button;
    protected TextView cornerRadiusLabel, alignLabel, cornersLabel, fractLengthLabel, fractureLabel, gestureMoveLabel, gestureResizeLabel, intervalLabel, label8, label9, label10, label11, label13, label12, label15, label16, label17, label18, label19, label20;
    /**
     * 999 matches no mode or variant, so the first comparison in resetEffects always differs.
     */
    public int lastEffectValue = 999;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Animation fadeAnimation;
    private SharedPreferences preferences;
    public int lastEditState = 999;


    /**
     * Replaces the content area with the given view and hides the secondary panel. Only one
     * preview image is highlighted at a time: the previous one is reset to transparent.
     */
    private void showPreviewPanel(View view, ImageView previewImage) {
        panelLayout08.removeAllViews();
        panelLayout08.setVisibility(View.GONE);
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        if (selectedPreviewImage != null) {
            selectedPreviewImage.setBackgroundColor(0);
        }
        selectedPreviewImage = previewImage;
        previewImage.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorGreyLight, null));
    }


    /**
     * Writes the bitmap as "<barcodeValue>.jpeg" under a "Neon" folder in external storage. A file
     * with the same name there is replaced.
     */
    private void saveBitmapToGallery(String barcodeValue, Bitmap bitmapToShare) throws IOException {
        File exportDir = new File(Environment.getExternalStorageDirectory() + "/Neon");
        exportDir.mkdirs();
        FileOutputStream fileOutputStream = new FileOutputStream(new File(exportDir, barcodeValue + ".jpeg"));
        String exportImagePath = exportDir.getAbsolutePath() + "/" + barcodeValue + ".jpeg";
        // The share URI is set before the image is written, so it points at this path even when
        // the write below fails.
        AppConfig.shareImageUri = Uri.parse("file://" + new File(exportImagePath).getAbsolutePath());
        try {
            // JPEG at quality 95. The stream is flushed and closed before the scan so the scanner
            // reads a complete file.
            bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{exportImagePath}, null, new EditActivity.MediaScanListener());
        } catch (Exception e) {
            // Any failure, including one from compress or the scan request, reaches the caller as
            // a plain IOException.
            throw new IOException();
        }
    }


    /**
     * Renders the effect selected by currentMode into resultBitmap.
     */
    private void applyEffect() {
        // Only the listed modes render. Any other value of currentMode leaves resultBitmap as it
        // was, so new modes need a case here.
        switch (currentMode) {
            case 0:
                resultBitmap = MaskBitmapFactory.drawShapeEffect(sourceBitmap, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, colorValue, isGlow, blurRadius, opacity);
                break;
            case 1:
                resultBitmap = MaskBitmapFactory.drawLevelsEffect(sourceBitmap, sizeValue, levels, colorValue, isGlow, blurRadius, opacity);
                break;
            case 2:
                resultBitmap = MaskBitmapFactory.drawOffsetEffect(sourceBitmap, colorIndex, offsetX, offsetY, blurRadius, opacity);
                break;
            case 3:
                resultBitmap = MaskBitmapFactory.drawColorEffect(sourceBitmap, colorIndex, dragged, blurRadius, opacity);
                break;
            case 4:
                resultBitmap = MaskBitmapFactory.drawFractureEffect(sourceBitmap, sizeValue, colorIndex, cutoff, fractureValue, dragged, blurRadius, opacity);
                break;
            case 5:
                resultBitmap = MaskBitmapFactory.drawGradientEffect(sourceBitmap, offsetX, offsetY, sizeValue, levels, filterSize, gradient, isGlow, blurRadius, opacity);
                break;
            case 6:
                resultBitmap = MaskBitmapFactory.drawTextEffect(sourceBitmap, textValue, offsetX, offsetY, outlineSize, typeface, savedJValue, colorValue, savedBrightness, isGlow, blurRadius, opacity);
                break;
            case 7:
                resultBitmap = MaskBitmapFactory.drawOutlineEffect(sourceBitmap, offsetX, offsetY, sizeValue, outlineSize, colorValue, isGlow, blurRadius, opacity);
                break;
            case 8:
                resultBitmap = MaskBitmapFactory.drawPartsEffect(sourceBitmap, outlineSize, partNumberValue, opacity);
                break;
            case 9:
                resultBitmap = MaskBitmapFactory.drawFaceEffect(sourceBitmap, offsetX, offsetY, sizeValue, outlineSize, colorValue, isGlow, blurRadius, opacity, detectedFaces, faceDetectionDisabled);
                break;
            case 10:
                resultBitmap = MaskBitmapFactory.drawFilledEffect(sourceBitmap, offsetX, offsetY, sizeValue, outlineSize, colorValue, isGlow, blurRadius, opacity);
                break;
            case 89:
                resultBitmap = MaskBitmapFactory.drawFrameEffect(sourceBitmap, offsetX, offsetY, opacity, outlineSize, isGlow);
                break;
            case 91:
                resultBitmap = MaskBitmapFactory.drawPlainEffect(sourceBitmap, opacity);
                break;
            // Modes 92 and 93 read overlayBitmap and mode 95 reads backgroundBitmap, so those
            // bitmaps must be set before switching to these modes.
            case 92:
                resultBitmap = MaskBitmapFactory.blendOverlay(overlayBitmap, sourceBitmap, isGlow, opacity);
                break;
            case 93:
                resultBitmap = MaskBitmapFactory.maskOverlay(overlayBitmap, sourceBitmap, isGlow, opacity);
                break;
            case 94:
                resultBitmap = MaskBitmapFactory.drawSecondaryEffect(sourceBitmap, opacity);
                break;
            case 95:
                resultBitmap = MaskBitmapFactory.blendBackground(sourceBitmap, backgroundBitmap, opacity, colorIndex);
                break;
            case 96:
                resultBitmap = MaskBitmapFactory.drawTintEffect(sourceBitmap, opacity, colorIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Flips glow and renders again with the new setting.
     */
    private void toggleGlowAndRender() {
        if (isGlow) {
            isGlow = false;
        } else {
            isGlow = true;
        }
        new EffectTask().execute(new Void[0]);
    }

    /**
     * Besides hiding the per-mode controls, this restores the move label colour and re-enables the
     * rotation seek bar, so a mode that changed them does not carry that over.
     */
    private void hideEffectControls() {
        button3.setVisibility(View.GONE);
        button1.setVisibility(View.GONE);
        partNumberSeek.setVisibility(View.GONE);
        maskStrokeSeek.setVisibility(View.GONE);
        maskRotationSeek.setVisibility(View.GONE);
        cornersSeek.setVisibility(View.GONE);
        depthSeek.setVisibility(View.GONE);
        contrastSeek.setVisibility(View.GONE);
        fractureSeek.setVisibility(View.GONE);
        exposureSeek.setVisibility(View.GONE);
        fractLengthSeek.setVisibility(View.GONE);
        alignSeek.setVisibility(View.GONE);
        label8.setVisibility(View.GONE);
        label10.setVisibility(View.GONE);
        label9.setVisibility(View.GONE);
        cornersLabel.setVisibility(View.GONE);
        label12.setVisibility(View.GONE);
        alignLabel.setVisibility(View.GONE);
        fractureLabel.setVisibility(View.GONE);
        fractLengthLabel.setVisibility(View.GONE);
        intervalLabel.setVisibility(View.GONE);
        label11.setVisibility(View.GONE);
        button5.setVisibility(View.GONE);
        gestureMoveLabel.setVisibility(View.GONE);
        gestureResizeLabel.setVisibility(View.GONE);
        gestureMoveButton.setVisibility(View.GONE);
        gestureResizeButton.setVisibility(View.GONE);
        gestureMoveLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhiteDark, null));
        maskRotationSeek.setEnabled(true);
    }

    /**
     * Resets all applied effects to their defaults and renders again
     */
    private void resetEffects() {
        autoReset = false;

        currentMode = 0;
        shapeVariant = 0;
        outlineSize = 250;
        sizeValue = 125;
        colorValue = 0;
        cornersValue = 0;
        innerSize = 0;
        cornerRadiusValue = 0;
        offsetX = 0;
        offsetY = 0;

        // previewScale is kept equal to outlineSize whenever outlineSize is reset here.
        previewScale = outlineSize;
        maskStrokeSeek.setProgress(sizeValue);

        // lastEditState and lastEffectValue start at 999, which matches no mode, so the first
        // reset always hides the controls. After that they are hidden only when the recorded state
        // differs from mode 0, variant 0.
        if (lastEditState != currentMode || lastEffectValue != shapeVariant) {
            hideEffectControls();
        }

        new EffectTask().execute(new Void[0]);
    }

    /**
     * Restores position, size, colour and style for text mode and selects mode 6. textValue itself
     * is left unchanged.
     */
    private void resetTextDefaults() {
        offsetX = 0;
        offsetY = 0;
        outlineSize = 250;
        previewScale = outlineSize;
        colorValue = 0;
        savedBrightness = 1;
        savedJValue = 0;
        currentMode = 6;
    }

    private void showTextInputDialog() {
        EditText inputEditText = new EditText(this);
        inputEditText.setGravity(1);
        if (textValue != null) {
            inputEditText.setText(textValue);
        }
        // 131072 is the multi-line text flag. 1073741824 below is the no-enter-action IME flag, so
        // Enter inserts a line break.
        inputEditText.setInputType(131072);
        inputEditText.setOnFocusChangeListener(new EditActivity.FocusChangeListener());
        // The text is capped at 99 characters.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(99)});
        inputEditText.setLines(1);
        inputEditText.setSingleLine(false);
        inputEditText.setImeOptions(1073741824);
        inputEditText.setLayoutParams(new LinearLayout.LayoutParams(100, -1));
        new android.support.v7.app.b.a(this).a(getString(R.string.text)).a(false).b(inputEditText).a(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // When an interstitial is ready, applying the text is deferred to its callback
                // below. Otherwise the same steps run at once. Both branches must stay identical.
                if (interstitialAd.c()) {
                    interstitialAd.a(new com.facebook.ads.i() {
                        public void a(com.facebook.ads.a_2 ad) {

                        }

                        public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {

                        }

                        public void b(com.facebook.ads.a_2 ad) {

                        }

                        public void c(com.facebook.ads.a_2 ad) {

                        }

                        public void d(com.facebook.ads.a_2 ad) {

                        }

                        // Only this callback applies the text. The other callbacks do nothing, so
                        // the text is applied only when e() is called.
                        public void e(com.facebook.ads.a_2 ad) {
                            interstitialAd.a();
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                            // Empty input is ignored. The previous text stays and nothing is
                            // rendered again.
                            if (!"".equals(inputEditText.getText().toString())) {
                                textValue = inputEditText.getText().toString();
                                // Defaults are reset only when entering text mode from another
                                // mode, so editing the text again keeps its current position and
                                // styling.
                                if (currentMode != 6) {
                                    resetTextDefaults();
                                }
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.d();
                } else {
                    ((InputMethodManager) EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    if (!"".equals(inputEditText.getText().toString())) {
                        textValue = inputEditText.getText().toString();
                        if (currentMode != 6) {
                            resetTextDefaults();
                        }
                        new EffectTask().execute(new Void[0]);
                    }
                }
            }
        }).b(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel clears busy so that seek bar releases can start rendering again.
                busy = false;
                ((InputMethodManager) EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        }).c();
    }

    /**
     * Shows a hint and then closes this editor, so Back from settings does not return here.
     */
    private void openSettings() {
        Intent intent = new Intent(this, Popular_SettingActivity.class);
        Toast.makeText(getApplicationContext(), getString(R.string.reduce_image), Toast.LENGTH_SHORT).show();
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it requests it with
     * request code 1 and returns false, and the answer arrives later, outside this method.
     */
    private boolean checkStoragePermission() {
        boolean flag = true;
        int result = android.support.v4.a.b.a(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        List<String> listPermissionsNeeded = new ArrayList();
        // A nonzero result is treated as not granted.
        if (result != 0) {
            listPermissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (listPermissionsNeeded.isEmpty()) {
            return flag;
        }
        android.support.v4.app.a.a(this, (String[]) listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        return false;
    }

    /**
     * Back asks for confirmation first. "No" only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new android.support.v7.app.b.a(this).b(getString(R.string.close_editor)).a(false).a(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).b(getString(R.string.no), null).c();
    }

    /**
     * Sets blurRadius while dragging, but only renders when the drag ends. Changes made while busy
     * are dropped.
     */
    class GlowSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                blurRadius = progress;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                // busy is set before the task starts, so another release during rendering does not
                // start a second task.
                busy = true;
                new MaskBlendTask().execute(new Void[0]);
            }
        }
    }

    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }

    /**
     * Despite its name, this listener sets opacity, with the same busy rules as the glow listener.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                opacity = progress;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                busy = true;
                new MaskBlendTask().execute(new Void[0]);
            }
        }
    }

    /**
     * Sets blurLevel, with the same busy rules as the other seek listeners.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                blurLevel = progress;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                busy = true;
                new MaskBlendTask().execute(new Void[0]);
            }
        }
    }

    /**
     * Forces the soft keyboard open when the text field gains focus. The dialog buttons hide it
     * again.
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
            }
        }
    }


}
