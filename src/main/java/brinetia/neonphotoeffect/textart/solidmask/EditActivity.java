/*
 * Runs a picture editor that loads one image, builds a mask, text or filter effect over it with
 * MaskBitmapFactory, and saves the merged result as a JPEG. onCreate binds six option panels,
 * starts LoadImageTask and wires the controls; most handlers edit shared fields such as
 * currentMode, offsetX or primaryColor and then start an AsyncTask. EffectTask caches
 * intermediateBitmap and blendedBitmap and calls applyEffect, which turns blendedBitmap into
 * resultBitmap; its onPostExecute shows the result and reveals the mode's controls. Most handlers
 * act only while busy and isTracking are false and set busy first, and the finishing task clears
 * both.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.pavelsikun.vintagechroma.ChromaDialog;
import com.pavelsikun.vintagechroma.IndicatorMode;
import com.pavelsikun.vintagechroma.OnColorSelectedListener;
import com.pavelsikun.vintagechroma.colormode.ColorMode;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the whole editor state in fields rather than passing it along. Handlers write the fields
 * on the main thread, and EffectTask, ApplyColorTask, MaskBlendTask and BaseMaskTask read them
 * from doInBackground. busy is set before each of those tasks starts and cleared in its
 * onPostExecute. The handlers test busy before writing, so the settings stay fixed while a render
 * is running.
 */
public class EditActivity extends AppCompatActivity {
    /**
     * Font buttons b_tf1 to b_tf34 of the text panel. onCreate draws each label in its own
     * typeface. A click stores that typeface in the typeface field and renders the current effect
     * again, so the text mode picks it up.
     */
    protected Button dosisBoldFontButton;
    protected Button doubleFeatureFontButton;
    protected Button franksFontButton;
    protected Button graffitiFontButton;
    protected Button grandHotelFontButton;
    protected Button insideOutFontButton;
    protected Button insomniaFontButton;
    protected Button kaijuFontButton;
    protected Button lcdFontButton;
    protected Button lightFontButton;
    protected Button licenseFontButton;
    protected Button markerFontButton;
    protected Button monumentValleyFontButton;
    protected Button parkLaneFontButton;
    protected Button snicklesFontButton;
    protected Button superBrothersFontButton;
    protected Button underwoodFontButton;
    protected Button vaguelyFatalFontButton;
    protected Button varianeScriptFontButton;
    protected Button yesteryearFontButton;
    protected Button regularFontButton;
    protected Button ampadFontButton;
    protected Button bukhariFontButton;
    protected Button newRockerFontButton;
    protected Button ninjaFontButton;
    protected Button rideTheFaderFontButton;
    /**
     * Swatch buttons of the colour panel. Each click sets primaryColor to a fixed value, turns
     * gradientEnabled off, puts the second colour button back to its plain label and runs
     * ApplyColorTask.
     */
    protected ImageButton color15Button;
    protected ImageButton color16Button;
    protected ImageButton color2Button;
    protected ImageButton color3Button;
    protected ImageButton color4Button;
    protected ImageButton color5Button;
    protected ImageButton color6Button;
    protected ImageView effectToggleImage;
    protected ImageView filterToggleImage;
    /**
     * Filter buttons. Each matches the filter layout of the same number, and both set the same
     * mode: 1 gives 91, 2 gives 92, 3 gives 93, 4 gives 94, 5 gives 95, 6 gives 96 and 7 gives 89.
     */
    protected ImageButton filterButton1;
    protected ImageButton filterButton2;
    protected ImageButton filterButton3;
    protected ImageButton filterButton4;
    protected ImageButton filterButton5;
    protected ImageButton filterButton6;
    protected ImageButton filterButton7;
    protected ImageButton gestureMoveButton;
    protected ImageButton gestureResizeButton;
    protected ImageButton gradient1Button;
    protected ImageButton gradient2Button;
    protected ImageButton gradient3Button;
    /**
     * Spinner for running work. Each task's onPreExecute starts rotateAnimation on it, and its
     * onPostExecute clears the animation and hides it again.
     */
    protected ImageButton loadingButton;
    protected ImageView maskToggleImage;
    protected ImageButton framePresetButton;
    protected ImageButton glassesPresetButton;
    protected ImageButton halfPresetButton;
    protected Button boldFontButton;
    protected Button blackFontButton;
    protected Button americanaFontButton;
    protected Button beonFontButton;
    protected Button cloisterFontButton;
    protected Button distantGalaxyFontButton;
    /**
     * Base picture under the effect layer. It starts as sourceBitmap and is later rebuilt from
     * sourceBitmap and exposureLevel by BaseMaskTask. pictureImage shows it, modes 92 and 93 read
     * it, and saving merges resultBitmap over it.
     */
    public Bitmap originalBitmap;
    /**
     * Loaded picture, scaled by scaleToFit so its longer side fits imageSize. The intermediate,
     * blended and base bitmaps are all rebuilt from it, and nothing here writes it after
     * LoadImageTask.
     */
    public Bitmap sourceBitmap;
    /**
     * Effect layer made by applyEffect and shown in pictureOverlayImage above pictureImage. It is
     * null until the first render, and the save button ignores clicks until then.
     */
    public Bitmap resultBitmap;
    /**
     * Coloured layer built from intermediateBitmap with blendMode, both colours, gradientEnabled
     * and colorStep. EffectTask rebuilds it only when it is null, while ApplyColorTask and
     * MaskBlendTask rebuild it on every run.
     */
    public Bitmap blendedBitmap;
    /**
     * Faces found by the glasses preset. The search runs only while this is null, and later
     * presses reuse the result. An empty result turns face detection off for mode 9.
     */
    public SparseArray<Face> detectedFaces;
    protected HorizontalScrollView filterScrollView;
    protected HorizontalScrollView maskScrollView;
    protected ImageView colorToggleImage;
    protected ImageButton color1Button;
    protected ImageButton color11Button;
    protected ImageButton color12Button;
    protected ImageButton color13Button;
    protected ImageButton color14Button;
    protected LinearLayout filterLayout1;
    protected LinearLayout filterLayout2;
    protected LinearLayout filterLayout3;
    protected LinearLayout filterLayout4;
    protected LinearLayout filterLayout5;
    protected LinearLayout filterLayout6;
    protected LinearLayout filterLayout7;
    protected LinearLayout welcomeLayout;
    protected SeekBar alignSeek;
    protected SeekBar cornerRadiusSeek;
    protected SeekBar cornersSeek;
    protected SeekBar exposureSeek;
    protected SeekBar fractLengthSeek;
    protected SeekBar fractureSeek;
    protected ImageButton heartPresetButton;
    protected ImageButton linePresetButton;
    protected ImageButton particlePresetButton;
    protected ImageButton ringPresetButton;
    protected ImageButton squarePresetButton;
    protected ImageButton starPresetButton;
    protected ImageButton trianglePresetButton;
    protected ImageButton wavePresetButton;
    protected ImageButton zPresetButton;
    protected ImageButton zebraPresetButton;
    protected ImageView saveIcon;
    protected ImageView adjustIcon;
    /**
     * Option panels, each inflated from its own layout without a parent. showPreviewPanel places
     * one at a time in contentLayout, so the views bound to them stay valid and keep their values
     * while detached.
     */
    protected View colorPanel;
    protected View effectsPanel;
    protected View filterPanel;
    protected View maskPanel;
    protected View savePanel;
    protected View adjustPanel;
    protected LayoutInflater layoutInflater;
    /**
     * pictureImage shows the base picture. pictureOverlayImage sits above it and shows either
     * resultBitmap or the quick preview drawn during a drag, pinch or seek.
     */
    protected ImageView pictureImage;
    protected ImageView pictureOverlayImage;
    protected LinearLayout contentLayout;
    protected TextView alignLabel;
    protected TextView cornerRadiusLabel;
    protected TextView cornersLabel;
    protected TextView fractLengthLabel;
    protected TextView fractureLabel;
    protected TextView gestureMoveLabel;
    protected TextView gestureResizeLabel;
    protected TextView intervalLabel;
    protected TextView linesLabel;
    protected TextView maskRotationLabel;
    protected TextView maskStrokeLabel;
    protected TextView partNumberLabel;
    protected TextView savingLabel;
    protected TextView starSizeLabel;
    protected TextView textRotationLabel;
    protected TextView welcomeColorLabel;
    protected SeekBar glowSeek;
    protected SeekBar intervalSeek;
    protected SeekBar linesSeek;
    protected SeekBar maskRotationSeek;
    protected SeekBar maskStrokeSeek;
    protected SeekBar partNumberSeek;
    protected SeekBar saturationSeek;
    protected SeekBar starSizeSeek;
    protected SeekBar textRotationSeek;
    protected SeekBar textStrokeSeek;
    protected SeekBar transparencySeek;
    protected TextView welcomeEffectsLabel;
    protected TextView welcomeFilterLabel;
    protected TextView welcomeShapesLabel;
    protected TextView welcomeTextLabel;
    /**
     * Picture to edit. It is the EXTRA_STREAM of a share intent when present, otherwise the
     * "imageUri" extra. LoadImageTask decodes it through the content resolver.
     */
    public Uri imageUri;
    /**
     * Interstitial ad, loaded in onCreate. Many buttons show it when it is loaded and run their
     * action from onInterstitialDismissed, and that callback also loads the next ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Spin animation played on loadingButton while any task runs.
     */
    private Animation rotateAnimation;
    /**
     * Both gesture detectors are fed only from onTouchEvent. That happens in modes up to 90 other
     * than 3, and only while neither busy nor isTracking is set.
     */
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    protected Button editTextButton;
    protected Button generateButton;
    protected Button invertFilterButton;
    protected Button invertMaskButton;
    protected Button invertTextButton;
    protected Button modeButton;
    protected Button rotateColorButton;
    protected Button rotateMaskButton;
    protected Button rotateTextButton;
    protected Button selectColorButton;
    protected Button selectSecondColorButton;
    protected Button thinFontButton;
    protected Button dosisMediumFontButton;
    /**
     * Running pinch value. PinchZoomListener adds (scale factor − 1) × 1000 per step and maps the
     * total to outlineSize or sizeValue depending on the mode. Presets seed it from the value it
     * controls. For example, the line preset sets sizeValue 150 and previewScale 1500, and 1500 /
     * 10 gives back 150 on the next pinch.
     */
    public float previewScale = 0.25F;
    /**
     * Offsets handed to the mask and text builders. Drags add to them, and presets, filters and
     * the center action set them to 0. When both are 0 again after a render, the center menu item
     * is hidden.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int imageHeight = 0;
    /**
     * Name given to the last save, also used as its file name.
     */
    public String currentLabel = "";
    /**
     * When true, the colour layer uses both primaryColor and secondaryColor, oriented by
     * colorStep. Single-colour swatches turn it off. The gradient swatches, the second colour
     * picker and the rotate colour button turn it on.
     */
    public Boolean gradientEnabled = false;
    /**
     * While true, the panel toggles, welcome labels, the adjust and colour icons and save all
     * ignore clicks. The wave, z and particle presets, the last five fonts, filters 89 and 94 and
     * a non-zero corner radius set it. Most other presets, fonts, filters, resetEffects and
     * ApplyColorTask without a gradient clear it.
     */
    public Boolean autoReset = false;
    /**
     * Mask size or stroke value. maskStrokeSeek writes its raw progress here, and the pinch writes
     * previewScale / 10 in modes 1 and 5 or previewScale / 30 in mode 4.
     */
    public int sizeValue = 125;
    /**
     * Effect selector read by applyEffect and by every preview switch. Values 0 to 10 are mask
     * modes, with 6 as text, and 89 and 91 to 96 are filter modes. It starts at 91. A value of 90
     * or more makes the mask icon start from a fresh ring mask.
     */
    public int currentMode = 91;
    /**
     * Variant of mode 0: 0 ring, 1 triangle, 2 square, 3 star. It decides how the rotate button
     * alternates the angle and which mode-0 controls EffectTask shows.
     */
    public int shapeVariant = 0;
    /**
     * Variant index that the buttons cycle. Modes 2 and 96 step 0 to 7, mode 3 steps 0 to 3, mode
     * 4 toggles between 0 and 1, and mode 95 steps 1 to 4.
     */
    public int colorIndex = 0;
    /**
     * Gradient orientation from 0 to 7, passed to applyGradientOverlay. The rotate colour button
     * advances it and wraps 7 back to 0, and the gradient swatches reset it to 0.
     */
    public int colorStep = 0;
    /**
     * Set when a seek bar drag starts, and cleared only by the onPostExecute of the next render or
     * blend task. While it is set, buttons, menu actions and touches are ignored.
     */
    public Boolean isTracking = false;
    /**
     * Set before a render task starts and cleared when it finishes. Seek bar listeners skip their
     * field updates while it is set. That lets handlers set busy and then move seek bars in code
     * without the listeners writing values back or drawing previews.
     */
    public Boolean busy = false;
    /**
     * Progress of textStrokeSeek, the bar looked up as R.id.seekTextStroke. It is passed to
     * createTextBitmap.
     */
    public int textStroke = 0;
    /**
     * alignSeek progress passed to createTextBitmap. It starts at 1 and resetTextDefaults puts it
     * back to 1.
     */
    public int textAlignment = 1;
    /**
     * Main colour of the colour layer. A change takes effect through ApplyColorTask or
     * MaskBlendTask, which rebuild blendedBitmap; EffectTask alone would keep the cached layer.
     */
    public int primaryColor = Color.BLUE;
    public int secondaryColor = Color.RED;
    /**
     * cornerRadiusSeek progress for mode 0. Releasing the bar at a non-zero value sets autoReset.
     */
    public int cornerRadiusValue = 0;
    /**
     * Corner count for mode 0. It is 0 for the ring default, otherwise the seek progress + 2, so
     * progress 1 gives 3 corners and progress 3 gives 5.
     */
    public int cornersValue = 0;
    /**
     * fractLengthSeek progress + 10, used by mode 4. The z preset sets 20, which the bar shows as
     * progress 10.
     */
    public int cutoff = 0;
    /**
     * fractureSeek progress + 1, used by mode 4. The z preset sets 50, which the bar shows as
     * progress 49.
     */
    public int fractureValue = 0;
    /**
     * intervalSeek progress, passed to createRepeatedLines and applyRepeatedLinesMask in mode 5.
     * The zebra preset sets it to 10.
     */
    public int gradient = 2;
    /**
     * Flag passed to most apply methods. The invert buttons flip it. Filter 93 sets it true, while
     * filters 89 and 92, the filter icon and the mask and adjust icons set it false.
     */
    public Boolean isGlow = false;
    /**
     * Line layout code. In mode 1 the lines seek maps progress 0, 1, 2, 3 to 0, 13, 134, 1234, and
     * the rotate button steps 0 to 3 and swaps 13 with 24 and 123 with 134. In mode 5 the rotate
     * button steps 0 to 3.
     */
    public int levels = 13;
    /**
     * Lines setting. In mode 1 it holds the raw lines seek progress 0 to 3. In mode 5 it holds an
     * odd line count, 2 × progress + 1.
     */
    public int filterSize = 1;
    /**
     * Blend choice, either 0 or 1. The mode button toggles it, and applyGradientOverlay receives
     * it.
     */
    public int blendMode;
    /**
     * partNumberSeek progress + 5, used by mode 8. The particle preset sets 50, which the bar
     * shows as progress 45.
     */
    public int partNumberValue = 50;
    /**
     * Passed to the curve builders of modes 3 and 4. Generate, the rotate button and the wave and
     * z presets set it true before rendering. A touch down and the start of a fracture seek drag
     * set it false, and so do the onPreExecute methods of ApplyColorTask, MaskBlendTask and
     * BaseMaskTask.
     */
    public Boolean dragged = true;
    /**
     * Angle shared by the masks and the text. The two rotation seeks, the rotate buttons and the
     * presets all write it, so a mode switch without a preset keeps the last angle.
     */
    public int rotation = 0;
    /**
     * Main size of masks, text, particles and filter 89. Presets and the pinch set it: 250 for the
     * mode-0 presets, 125 for heart and frame, 200 for glasses, 25 for particles and 500 for
     * filter 89.
     */
    public int outlineSize = 250;
    /**
     * starSizeSeek progress for mode 0. The star preset sets it to 100 and the other mode-0
     * presets to 0.
     */
    public int innerSize = 0;
    /**
     * Text entered in the dialog. If it is null, empty or a single space, the adjust icon opens
     * the dialog before rendering.
     */
    public String textValue = "";
    /**
     * Typeface for text mode. The font buttons replace it. Its starting value matches
     * boldFontButton, bold sans-serif.
     */
    private Typeface typeface = Typeface.create("sans-serif", Typeface.BOLD);
    /**
     * Set from the "face" preference. It also becomes true when no face is found, when the
     * detector is not operational, or when a mode-9 mask is rotated or moved by hand.
     */
    public Boolean faceDetectionDisabled = false;
    public int imageWidth = 0;
    /**
     * Alternation flag for the rotate button in mode 0. The triangle and square presets set it to
     * false before their first press.
     */
    public Boolean rotationToggled;
    /**
     * Mode and variant that the mask controls were last laid out for. EffectTask.onPostExecute
     * redoes the layout only when the current pair differs.
     */
    public int lastMaskMode = 999;
    public int lastShapeVariant = 999;
    // Longest image side in pixels, chosen from the "resolution" preference
    public int imageSize = 1500;
    /**
     * Copy of sourceBitmap made by desaturate with saturationLevel. EffectTask and ApplyColorTask
     * reuse it once it exists, while MaskBlendTask rebuilds it every time.
     */
    public Bitmap intermediateBitmap;
    private SharedPreferences preferences;
    /**
     * When true, the onPreExecute of EffectTask and ApplyColorTask clears autoReset whatever its
     * value.
     */
    public Boolean flagB = false;
    public Boolean moved = false;
    public int moveLock = 0;
    /**
     * resolutionIndex comes from the "resolution" preference. LoadImageTask maps 0 to 4 to an
     * imageSize of 1080 to 1920 in steps of 210.
     */
    public int promoStep = 0, resolutionIndex = 0;
    /**
     * Values from the effects panel seeks. opacity and blurRadius go to applyEffect, exposureLevel
     * goes to BaseMaskTask, and saturationLevel goes to desaturate.
     */
    public int opacity = 255, exposureLevel = 25, blurRadius = 150, saturationLevel = 5;
    /**
     * Toolbar icon currently highlighted by showPreviewPanel. Its background goes back to
     * transparent when another icon is picked.
     */
    protected ImageView selectedPreviewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular_editor);


        // The ad is loaded up front so that it may be ready by the first button that shows one.
        // Each dismissal loads the next ad.
        interstitialAd = new InterstitialAd(this, AppConfig.interstitialAdPlacementId);
        interstitialAd.loadAd();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        ImageView arcImage = findViewById(R.id.toolbar_title);
        arcImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Panels are inflated once with no parent and kept in fields, so their seek bars keep
        // their progress across panel switches.
        layoutInflater = LayoutInflater.from(this);
        adjustPanel = layoutInflater.inflate(R.layout.popular_window_text, null, false);
        maskPanel = layoutInflater.inflate(R.layout.popular_window_mask, null, false);
        filterPanel = layoutInflater.inflate(R.layout.popular_window_filter, null, false);
        effectsPanel = layoutInflater.inflate(R.layout.popular_window_effects, null, false);
        colorPanel = layoutInflater.inflate(R.layout.popular_window_color, null, false);
        savePanel = layoutInflater.inflate(R.layout.popular_window_save, null, false);


        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        // The welcome list stays hidden until LoadImageTask has a picture to show.
        welcomeLayout = findViewById(R.id.ll_welcome);
        welcomeLayout.setVisibility(View.GONE);

        contentLayout = findViewById(R.id.ll_content);

        pictureImage = findViewById(R.id.iv_picture);
        pictureOverlayImage = findViewById(R.id.iv_pictureOver);


        adjustIcon = findViewById(R.id.ib_text);
        maskToggleImage = findViewById(R.id.ib_mask);
        filterToggleImage = findViewById(R.id.ib_filter);
        colorToggleImage = findViewById(R.id.ib_color);
        effectToggleImage = findViewById(R.id.ib_effect);
        saveIcon = findViewById(R.id.ib_save);


        welcomeTextLabel = findViewById(R.id.tx_welcomeText);
        welcomeShapesLabel = findViewById(R.id.tx_welcomeShapes);
        welcomeFilterLabel = findViewById(R.id.tx_welcomeFilter);
        welcomeEffectsLabel = findViewById(R.id.tx_welcomeEffects);
        welcomeColorLabel = findViewById(R.id.tx_welcomeColor);

        loadingButton = findViewById(R.id.ib_loading);
        loadingButton.setVisibility(View.GONE);

        // The toolbar icons stay disabled until LoadImageTask.onPostExecute enables them, so no
        // effect can start before sourceBitmap exists.
        adjustIcon.setEnabled(false);
        maskToggleImage.setEnabled(false);
        filterToggleImage.setEnabled(false);
        effectToggleImage.setEnabled(false);
        colorToggleImage.setEnabled(false);
        saveIcon.setEnabled(false);


        // Controls inside the panels are looked up on each inflated panel rather than on the
        // activity, because the panels are not attached yet.
        editTextButton = adjustPanel.findViewById(R.id.b_editText);
        textStrokeSeek = adjustPanel.findViewById(R.id.seekTextStroke);
        textRotationLabel = adjustPanel.findViewById(R.id.tv_textRotation);
        textRotationSeek = adjustPanel.findViewById(R.id.seekTextRotation);
        alignLabel = adjustPanel.findViewById(R.id.tv_align);
        alignSeek = adjustPanel.findViewById(R.id.seekAlign);

        thinFontButton = adjustPanel.findViewById(R.id.b_tf1);
        lightFontButton = adjustPanel.findViewById(R.id.b_tf2);
        regularFontButton = adjustPanel.findViewById(R.id.b_tf3);
        boldFontButton = adjustPanel.findViewById(R.id.b_tf4);
        blackFontButton = adjustPanel.findViewById(R.id.b_tf5);

        americanaFontButton = adjustPanel.findViewById(R.id.b_tf6);
        beonFontButton = adjustPanel.findViewById(R.id.b_tf7);
        cloisterFontButton = adjustPanel.findViewById(R.id.b_tf8);
        distantGalaxyFontButton = adjustPanel.findViewById(R.id.b_tf9);
        dosisMediumFontButton = adjustPanel.findViewById(R.id.b_tf10);
        dosisBoldFontButton = adjustPanel.findViewById(R.id.b_tf11);
        doubleFeatureFontButton = adjustPanel.findViewById(R.id.b_tf12);
        franksFontButton = adjustPanel.findViewById(R.id.b_tf13);
        graffitiFontButton = adjustPanel.findViewById(R.id.b_tf14);
        grandHotelFontButton = adjustPanel.findViewById(R.id.b_tf15);
        insideOutFontButton = adjustPanel.findViewById(R.id.b_tf16);
        insomniaFontButton = adjustPanel.findViewById(R.id.b_tf17);
        kaijuFontButton = adjustPanel.findViewById(R.id.b_tf18);
        lcdFontButton = adjustPanel.findViewById(R.id.b_tf19);
        licenseFontButton = adjustPanel.findViewById(R.id.b_tf20);
        markerFontButton = adjustPanel.findViewById(R.id.b_tf21);
        monumentValleyFontButton = adjustPanel.findViewById(R.id.b_tf22);
        parkLaneFontButton = adjustPanel.findViewById(R.id.b_tf23);
        snicklesFontButton = adjustPanel.findViewById(R.id.b_tf24);
        superBrothersFontButton = adjustPanel.findViewById(R.id.b_tf25);
        underwoodFontButton = adjustPanel.findViewById(R.id.b_tf26);
        vaguelyFatalFontButton = adjustPanel.findViewById(R.id.b_tf27);
        varianeScriptFontButton = adjustPanel.findViewById(R.id.b_tf28);
        yesteryearFontButton = adjustPanel.findViewById(R.id.b_tf29);
        ampadFontButton = adjustPanel.findViewById(R.id.b_tf30);
        bukhariFontButton = adjustPanel.findViewById(R.id.b_tf31);
        newRockerFontButton = adjustPanel.findViewById(R.id.b_tf32);
        ninjaFontButton = adjustPanel.findViewById(R.id.b_tf33);
        rideTheFaderFontButton = adjustPanel.findViewById(R.id.b_tf34);

        invertTextButton = adjustPanel.findViewById(R.id.b_invertText);
        rotateTextButton = adjustPanel.findViewById(R.id.b_rotateText);

        // Each font button shows its own typeface. The same typeface names and asset paths are
        // repeated in the click handlers further down, so a font change has to be made in both
        // places.
        thinFontButton.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        lightFontButton.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        regularFontButton.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        boldFontButton.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        blackFontButton.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
        americanaFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/air_americana.ttf"));
        beonFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/beon.ttf"));
        cloisterFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cloister.ttf"));
        distantGalaxyFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/distant_galaxy.ttf"));
        dosisMediumFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dosis_medium.ttf"));
        dosisBoldFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dosis_bold.ttf"));
        doubleFeatureFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/double_feature.ttf"));
        franksFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/franks.ttf"));
        graffitiFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/graffiti.ttf"));
        grandHotelFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/grand_hotel.ttf"));
        insideOutFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/inside_out.otf"));
        insomniaFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/insomnia.ttf"));
        kaijuFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kaiju_monster.ttf"));
        lcdFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/lcd_solid.ttf"));
        licenseFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/license.ttf"));
        markerFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/marker.ttf"));
        monumentValleyFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/monument_valley.otf"));
        parkLaneFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/park_lane.ttf"));
        snicklesFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/snickles.ttf"));
        superBrothersFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/super_brothers.ttf"));
        underwoodFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/underwood.ttf"));
        vaguelyFatalFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/vaguely_fatal.ttf"));
        varianeScriptFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/variane_script.ttf"));
        yesteryearFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/yesteryear.ttf"));
        ampadFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ampad_solid.ttf"));
        bukhariFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/bukhari.ttf"));
        newRockerFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/new_rocker.ttf"));
        ninjaFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ninja.ttf"));
        rideTheFaderFontButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ride_the_fader.ttf"));

        // Scroll bars of the two preset strips are hidden. The seeks and labels found here are
        // shown or hidden per mode by hideEffectControls and EffectTask.onPostExecute.
        maskScrollView = maskPanel.findViewById(R.id.hsv_mask);
        maskScrollView.setHorizontalScrollBarEnabled(false);
        maskStrokeSeek = maskPanel.findViewById(R.id.seekMaskStroke);
        cornersSeek = maskPanel.findViewById(R.id.seekCorners);
        starSizeSeek = maskPanel.findViewById(R.id.seekStarSize);
        cornerRadiusSeek = maskPanel.findViewById(R.id.seekCornerRadius);
        maskRotationSeek = maskPanel.findViewById(R.id.seekMaskRotation);
        linesSeek = maskPanel.findViewById(R.id.seekLines);
        fractureSeek = maskPanel.findViewById(R.id.seekFracture);
        fractLengthSeek = maskPanel.findViewById(R.id.seekFractLength);
        intervalSeek = maskPanel.findViewById(R.id.seekInterval);
        partNumberSeek = maskPanel.findViewById(R.id.seekPartNumber);

        maskStrokeLabel = maskPanel.findViewById(R.id.tx_maskStroke);
        maskRotationLabel = maskPanel.findViewById(R.id.tx_maskRotation);
        cornersLabel = maskPanel.findViewById(R.id.tx_corners);
        starSizeLabel = maskPanel.findViewById(R.id.tx_starSize);
        cornerRadiusLabel = maskPanel.findViewById(R.id.tx_cornerRadius);
        linesLabel = maskPanel.findViewById(R.id.tx_lines);
        fractureLabel = maskPanel.findViewById(R.id.tx_fracture);
        fractLengthLabel = maskPanel.findViewById(R.id.tx_fractLength);
        intervalLabel = maskPanel.findViewById(R.id.tx_interval);
        partNumberLabel = maskPanel.findViewById(R.id.tx_partNumber);

        ringPresetButton = maskPanel.findViewById(R.id.ib_presetRing);
        trianglePresetButton = maskPanel.findViewById(R.id.ib_presetTri);
        squarePresetButton = maskPanel.findViewById(R.id.ib_presetSquare);
        starPresetButton = maskPanel.findViewById(R.id.ib_presetStar);
        framePresetButton = maskPanel.findViewById(R.id.ib_presetFrame);
        glassesPresetButton = maskPanel.findViewById(R.id.ib_presetGlasses);
        heartPresetButton = maskPanel.findViewById(R.id.ib_presetHeart);
        zebraPresetButton = maskPanel.findViewById(R.id.ib_presetZebra);
        halfPresetButton = maskPanel.findViewById(R.id.ib_presetHalf);
        linePresetButton = maskPanel.findViewById(R.id.ib_presetLine);
        wavePresetButton = maskPanel.findViewById(R.id.ib_presetWave);
        zPresetButton = maskPanel.findViewById(R.id.ib_presetZ);
        particlePresetButton = maskPanel.findViewById(R.id.ib_presetParticle);

        rotateMaskButton = maskPanel.findViewById(R.id.b_rotateMask);
        generateButton = maskPanel.findViewById(R.id.b_generate);

        gestureMoveLabel = maskPanel.findViewById(R.id.tx_gestMove);
        gestureResizeLabel = maskPanel.findViewById(R.id.tx_gestResize);
        gestureMoveButton = maskPanel.findViewById(R.id.ib_gestMove);
        gestureResizeButton = maskPanel.findViewById(R.id.ib_gestResize);
        invertMaskButton = maskPanel.findViewById(R.id.b_invertMask);


        filterScrollView = filterPanel.findViewById(R.id.hsv_filter);
        filterScrollView.setHorizontalScrollBarEnabled(false);

        filterButton1 = filterPanel.findViewById(R.id.ib_filter1);
        filterButton2 = filterPanel.findViewById(R.id.ib_filter2);
        filterButton3 = filterPanel.findViewById(R.id.ib_filter3);
        filterButton4 = filterPanel.findViewById(R.id.ib_filter4);
        filterButton5 = filterPanel.findViewById(R.id.ib_filter5);
        filterButton6 = filterPanel.findViewById(R.id.ib_filter6);
        filterButton7 = filterPanel.findViewById(R.id.ib_filter7);

        filterLayout1 = filterPanel.findViewById(R.id.ll_filter1);
        filterLayout2 = filterPanel.findViewById(R.id.ll_filter2);
        filterLayout3 = filterPanel.findViewById(R.id.ll_filter3);
        filterLayout4 = filterPanel.findViewById(R.id.ll_filter4);
        filterLayout5 = filterPanel.findViewById(R.id.ll_filter5);
        filterLayout6 = filterPanel.findViewById(R.id.ll_filter6);
        filterLayout7 = filterPanel.findViewById(R.id.ll_filter7);


        // The filter panel's invert button starts hidden. EffectTask.onPostExecute shows it for
        // modes 89, 92 and 93 labelled invert, and for 95 and 96 labelled rotate.
        invertFilterButton = filterPanel.findViewById(R.id.b_invertFilter);
        invertFilterButton.setVisibility(View.GONE);


        saturationSeek = effectsPanel.findViewById(R.id.seekSaturation);
        transparencySeek = effectsPanel.findViewById(R.id.seekTransparency);
        glowSeek = effectsPanel.findViewById(R.id.seekGlow);
        exposureSeek = effectsPanel.findViewById(R.id.seekExposure);

        modeButton = effectsPanel.findViewById(R.id.b_mode);

        color1Button = colorPanel.findViewById(R.id.ib_color1);
        color2Button = colorPanel.findViewById(R.id.ib_color2);
        color3Button = colorPanel.findViewById(R.id.ib_color3);
        color4Button = colorPanel.findViewById(R.id.ib_color4);
        color5Button = colorPanel.findViewById(R.id.ib_color5);
        color6Button = colorPanel.findViewById(R.id.ib_color6);
        color11Button = colorPanel.findViewById(R.id.ib_color11);
        color12Button = colorPanel.findViewById(R.id.ib_color12);
        color13Button = colorPanel.findViewById(R.id.ib_color13);
        color14Button = colorPanel.findViewById(R.id.ib_color14);
        color15Button = colorPanel.findViewById(R.id.ib_color15);
        color16Button = colorPanel.findViewById(R.id.ib_color16);
        selectColorButton = colorPanel.findViewById(R.id.b_selectColor);
        selectSecondColorButton = colorPanel.findViewById(R.id.b_selectColor2);
        rotateColorButton = colorPanel.findViewById(R.id.b_rotateColor);
        gradient1Button = colorPanel.findViewById(R.id.ib_gradient1);
        gradient2Button = colorPanel.findViewById(R.id.ib_gradient2);
        gradient3Button = colorPanel.findViewById(R.id.ib_gradient3);

        savingLabel = savePanel.findViewById(R.id.tx_saving);

        // A picture shared to the app arrives as EXTRA_STREAM. Otherwise the calling screen passes
        // it as the "imageUri" extra.
        Intent receivedIntent = getIntent();
        Uri sharedUri = receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (sharedUri != null) { imageUri = sharedUri; } else { imageUri = receivedIntent.getParcelableExtra("imageUri"); }
        // Without write permission the request is made and the activity finishes straight away, so
        // the picture is loaded only when the permission is already granted.
        if (checkStoragePermission()) {
            new LoadImageTask().execute(new Void[0]);
        } else { finish(); }
        // The pinch listener changes sizes and the drag listener changes offsets. Both only draw
        // previews; onTouchEvent renders on release.
        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener());


        gestureDetector = new GestureDetector(this, new DragGestureListener());

        // The four effects-panel seeks only store their value while dragging. Releasing one starts
        // MaskBlendTask, or BaseMaskTask for exposure.
        saturationSeek.setOnSeekBarChangeListener(new SaturationSeekListener());
        transparencySeek.setOnSeekBarChangeListener(new TransparencySeekListener());
        glowSeek.setOnSeekBarChangeListener(new GlowSeekListener());
        exposureSeek.setOnSeekBarChangeListener(new ExposureSeekListener());
        // The text seeks redraw only the text preview while dragging, and their release runs the
        // full render.
        textStrokeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The value is stored only when idle. EffectTask.onPostExecute moves this bar in
                // mode 6 while busy is still set, so that move neither rewrites textStroke nor
                // redraws.
                if (!busy) {

                    textStroke = i;
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createTextBitmap(imageWidth, imageHeight, textValue, offsetX, offsetY, outlineSize, typeface, textStroke, rotation, textAlignment));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks a drag in progress, so buttons and touches are ignored until a render
                // finishes.
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release during a running render starts nothing. That render's onPostExecute
                // clears isTracking, and values dragged meanwhile were not stored, because
                // onProgressChanged skipped them while busy.
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        textRotationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label changes even while busy, so rotateTextButton's setProgress shows the
                // new angle on it without writing rotation again.
                textRotationLabel.setText(getString(R.string.rotation) + i);
                if (!busy) {

                    rotation = i;
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createTextBitmap(imageWidth, imageHeight, textValue, offsetX, offsetY, outlineSize, typeface, textStroke, rotation, textAlignment));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        alignSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The align label is reset to its plain text each time, with no number appended.
                alignLabel.setText(getString(R.string.align));
                if (!busy) {

                    // Progress is passed to createTextBitmap as it is. The default of 1 comes back
                    // through resetTextDefaults.
                    textAlignment = progress;
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createTextBitmap(imageWidth, imageHeight, textValue, offsetX, offsetY, outlineSize, typeface, textStroke, rotation, textAlignment));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        maskStrokeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!busy) {

                    // Preview for each mode. Modes 2, 3, 6 and 8 draw nothing here, but the new
                    // sizeValue still reaches their render on release.
                    sizeValue = progress;
                    switch (currentMode) {
                        case 0:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(imageWidth, imageHeight, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, rotation));
                            break;
                        case 1:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createLinePattern(imageWidth, imageHeight, sizeValue, levels, rotation));
                            break;
                        case 4:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRandomCurve(imageWidth, imageHeight, sizeValue, colorIndex, cutoff, fractureValue, dragged.booleanValue()));
                            break;
                        case 5:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRepeatedLines(imageWidth, imageHeight, offsetX, offsetY, sizeValue, levels, filterSize, gradient));
                            break;
                        case 7:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartOutline(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                            break;
                        case 9:
                            // The stroke preview of mode 9 passes detectedFaces and
                            // faceDetectionDisabled. Its rotation and drag previews call
                            // createHeartShape with the offsets instead.
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createLandmarkHeart(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation, detectedFaces, faceDetectionDisabled.booleanValue()));
                            break;
                        case 10:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRotatedRect(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {
                    busy = Boolean.valueOf(true);
                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        maskRotationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label follows the bar even while busy, so preset setProgress calls refresh
                // it without changing rotation.
                maskRotationLabel.setText(getString(R.string.rotation) + progress);
                if (!busy) {

                    rotation = progress;
                    // Mode 6 is handled here as well, so a mask rotation seek left at a value
                    // still previews text after a switch to text mode.
                    switch (currentMode) {
                        case 0:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(imageWidth, imageHeight, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, rotation));
                            break;
                        case 1:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createLinePattern(imageWidth, imageHeight, sizeValue, levels, rotation));
                            break;
                        case 6:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createTextBitmap(imageWidth, imageHeight, textValue, offsetX, offsetY, outlineSize, typeface, textStroke, rotation, textAlignment));
                            break;
                        case 7:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartOutline(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                            break;
                        case 9:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartShape(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                            break;
                        case 10:
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRotatedRect(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);
                    // Releasing the rotation of a mode-9 mask switches face detection off once,
                    // with a toast. It stays off until the glasses preset finds faces again.
                    if (currentMode == 9 && !faceDetectionDisabled.booleanValue()) {

                        faceDetectionDisabled = Boolean.valueOf(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.face_detection_disabled), Toast.LENGTH_SHORT).show();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });


        cornersSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 means no corners, and other positions start at 3. For example,
                // progress 2 gives 4 corners, which matches the square preset's setProgress(4 −
                // 2).
                if (progress != 0) { progress += 2; }
                cornersLabel.setText(getString(R.string.corners) + progress);
                if (!busy) {

                    cornersValue = progress;
                    // Corners exist only in mode 0, so the preview is always the star polygon.
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(imageWidth, imageHeight, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, rotation));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });


        starSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!busy) {

                    // Star inner size. The star preset sets it to 100 through setProgress while
                    // busy.
                    innerSize = progress;
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(imageWidth, imageHeight, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, rotation));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        cornerRadiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!busy) {

                    cornerRadiusValue = progress;
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(imageWidth, imageHeight, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, rotation));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);
                    // A non-zero corner radius sets autoReset, which blocks the panel toggles and
                    // save until a preset, font or filter clears it.
                    if (cornerRadiusValue == 0) { autoReset = false; } else {
                        autoReset = true;
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });


        linesSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The lines bar means different things per mode: in mode 1 its progress picks a
                // layout code, and in mode 5 it picks an odd line count.
                if (!busy) {
                    switch (currentMode) {
                        case 1:
                            filterSize = progress;
                            linesLabel.setText(getString(R.string.lines) + (progress + 1));
                            // Progress 0 gives layout 0, the only one that re-enables the rotation
                            // seek. Progress 1 to 3 give 13, 134 and 1234, with rotation locked.
                            switch (filterSize) {
                                case 0:
                                    levels = 0;
                                    maskRotationSeek.setEnabled(true);
                                    break;
                                case 1:
                                    levels = 13;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                                case 2:
                                    levels = 134;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                                case 3:
                                    levels = 1234;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                            }
                            // A layout change resets rotation to 0. busy is false here, so this
                            // setProgress re-enters the rotation listener, which stores 0 and
                            // draws its own preview before the one below.
                            rotation = 0;
                            maskRotationSeek.setProgress(rotation);
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createLinePattern(imageWidth, imageHeight, sizeValue, levels, rotation));
                            break;
                        case 5:
                            // Progress p gives 2p + 1 lines: 0 gives 1, 1 gives 3, 2 gives 5 and 3
                            // gives 7. The zebra preset's 3 lines therefore sit at progress 1.
                            if (progress == 0) { filterSize = 1; }
                            if (progress == 1) { filterSize = 3; } else {
                                filterSize = progress * 2 + 1;
                            }
                            linesLabel.setText(getString(R.string.lines) + filterSize);
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRepeatedLines(imageWidth, imageHeight, offsetX, offsetY, sizeValue, levels, filterSize, gradient));
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        fractureSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!busy) {

                    // Fracture value is progress + 1, so progress 0 still passes 1 to
                    // createRandomCurve.
                    fractureValue = progress + 1;
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRandomCurve(imageWidth, imageHeight, sizeValue, colorIndex, cutoff, fractureValue, dragged.booleanValue()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
                // Starting a fracture drag clears dragged, so both the preview and the release
                // render receive false.
                dragged = Boolean.valueOf(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });


        fractLengthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!busy) {

                    // Length is progress + 10, so the builders never receive less than 10 from
                    // this bar.
                    cutoff = progress + 10;
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRandomCurve(imageWidth, imageHeight, sizeValue, colorIndex, cutoff, fractureValue, dragged.booleanValue()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
                dragged = Boolean.valueOf(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });


        intervalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!busy) {
                    // Interval for mode 5, passed to the repeated-lines builders as gradient.
                    gradient = progress;
                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRepeatedLines(imageWidth, imageHeight, offsetX, offsetY, sizeValue, levels, filterSize, gradient));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        partNumberSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!busy) {

                    // No preview is drawn for the particle count; the value is used only by the
                    // render on release.
                    partNumberValue = progress + 5;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = Boolean.valueOf(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!busy) {

                    busy = Boolean.valueOf(true);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        filterToggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the plain filter, mode 91, with glow off and the offsets centred.
                // autoReset, busy and isTracking block it, as they do the other panel toggles.
                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    isGlow = false;
                    currentMode = 91;

                    showPreviewPanel(filterPanel, filterToggleImage);
                    offsetX = 0;
                    offsetY = 0;

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        welcomeFilterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the toolbar icon, this label leaves isGlow and the offsets as they are.
                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    currentMode = 91;

                    showPreviewPanel(filterPanel, filterToggleImage);

                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        // When an interstitial is loaded it is shown first and the action runs once it is dismissed.
        maskToggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // The next ad is loaded before acting, so a later press can show one
                            // again.
                            interstitialAd.loadAd();
                            if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {
                                if (currentMode == 6 || currentMode >= 90) {

                                    busy = Boolean.valueOf(true);
                                    isGlow = false;

                                    resetEffects();

                                    showPreviewPanel(maskPanel, maskToggleImage);
                                } else {

                                    showPreviewPanel(maskPanel, maskToggleImage);
                                }
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {
                    // From text mode or a filter mode of 90 or above, the panel opens on a fresh
                    // ring mask through resetEffects. Mode 89 and the mask modes keep their shape
                    // and only show the panel.
                    if (currentMode == 6 || currentMode >= 90) {

                        busy = Boolean.valueOf(true);
                        isGlow = false;

                        resetEffects();

                        showPreviewPanel(maskPanel, maskToggleImage);
                    } else {

                        showPreviewPanel(maskPanel, maskToggleImage);
                    }
                }
            }
        });

        welcomeShapesLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This label always resets to the ring mask, even when a mask is already active.
                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    resetEffects();

                    showPreviewPanel(maskPanel, maskToggleImage);
                }
            }
        });

        adjustIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {
                    // In text mode the panel is only shown. Otherwise the stored text is laid out
                    // with reset position, size and rotation and rendered, or the dialog asks for
                    // text first. busy stays set while the dialog is open, and its buttons release
                    // it.
                    if (currentMode == 6) {

                        showPreviewPanel(adjustPanel, adjustIcon);
                    } else {

                        busy = Boolean.valueOf(true);
                        isGlow = false;
                        // Null, an empty string or a single space count as no text.
                        if (textValue == null || textValue.equals(" ") || textValue.equals("")) {

                            showTextInputDialog();
                        } else {

                            resetTextDefaults();

                            new EffectTask().execute(new Void[0]);
                        }
                    }
                }
            }
        });

        welcomeTextLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    // busy is held through the dialog. OK either renders or clears it, and Cancel
                    // clears it.
                    busy = Boolean.valueOf(true);

                    showTextInputDialog();
                }
            }
        });

        effectToggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    // The effects panel needs no render, because its seeks act only on release.
                    showPreviewPanel(effectsPanel, effectToggleImage);
                }
            }
        });

        welcomeEffectsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    showPreviewPanel(effectsPanel, effectToggleImage);
                }
            }
        });

        colorToggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            // The guard is checked after the ad closes, so a render started in the
                            // meantime keeps the panel closed.
                            if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                                showPreviewPanel(colorPanel, colorToggleImage);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    showPreviewPanel(colorPanel, colorToggleImage);
                }
            }
        });

        welcomeColorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    showPreviewPanel(colorPanel, colorToggleImage);
                }
            }
        });

        invertTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Invert flips isGlow and renders again. Text and masks share the same flag,
                    // so the setting carries over between them.
                    toggleGlowAndRender();
                }
            }
        });
        invertMaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    toggleGlowAndRender();
                }
            }
        });
        invertFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // In modes 95 and 96 this button reads "rotate" and steps colorIndex, 1 → 2 →
                    // 3 → 4 → 1 for 95 and 0 → … → 7 → 0 for 96. Other filter modes flip isGlow.
                    if (currentMode == 95) {
                        switch (colorIndex) {
                            case 1:
                                colorIndex = 2;
                                break;
                            case 2:
                                colorIndex = 3;
                                break;
                            case 3:
                                colorIndex = 4;
                                break;
                            case 4:
                                colorIndex = 1;
                                break;
                        }
                        new EffectTask().execute(new Void[0]);
                    } else if (currentMode == 96) {
                        switch (colorIndex) {
                            case 0:
                                colorIndex = 1;
                                break;
                            case 1:
                                colorIndex = 2;
                                break;
                            case 2:
                                colorIndex = 3;
                                break;
                            case 3:
                                colorIndex = 4;
                                break;
                            case 4:
                                colorIndex = 5;
                                break;
                            case 5:
                                colorIndex = 6;
                                break;
                            case 6:
                                colorIndex = 7;
                                break;
                            case 7:
                                colorIndex = 0;
                                break;
                        }
                        new EffectTask().execute(new Void[0]);
                    } else {
                        toggleGlowAndRender();
                    }
                }
            }
        });
        rotateMaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Each mode cycles its own setting. In mode 0 the triangle (variant 1)
                    // alternates between 90 and 30 degrees, and the other variants alternate
                    // between 0 and 45, starting from the preset's angle.
                    switch (currentMode) {
                        case 0:
                            if (shapeVariant != 1) {
                                if (!rotationToggled) {
                                    rotation = 0;
                                    rotationToggled = true;
                                    break;
                                }
                                rotation = 45;
                                rotationToggled = false;
                                break;
                            }
                            if (!rotationToggled) {
                                rotation = 90;
                                rotationToggled = true;
                                break;
                            }
                            rotation = 30;
                            rotationToggled = false;
                            break;
                        case 1:
                            // Layouts step 0 → 1 → 2 → 3 → 0, and 13 swaps with 24 and 123 with
                            // 134. Only the steps that land on 2 or 0 re-enable the rotation seek.
                            // Any other value, such as 1234, locks rotation and returns without
                            // rendering, releasing busy.
                            switch (levels) {
                                case 0:
                                    levels = 1;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                                case 1:
                                    levels = 2;
                                    maskRotationSeek.setEnabled(true);
                                    break;
                                case 2:
                                    levels = 3;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                                case 3:
                                    levels = 0;
                                    maskRotationSeek.setEnabled(true);
                                    break;
                                case 13:
                                    levels = 24;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                                case 24:
                                    levels = 13;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                                case 123:
                                    levels = 134;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                                case 134:
                                    levels = 123;
                                    maskRotationSeek.setEnabled(false);
                                    break;
                                default:
                                    maskRotationSeek.setEnabled(false);
                                    busy = false;
                                    return;
                            }
                            // Every new mode-1 layout starts at rotation 0.
                            rotation = 0;
                            break;
                        case 2:
                            // The half shape steps through eight variants, 0 to 7, and also clears
                            // autoReset and re-centres.
                            if (colorIndex != 7) {
                                colorIndex++;
                            } else {
                                colorIndex = 0;
                            }
                            autoReset = false;
                            offsetX = 0;
                            offsetY = 0;
                            break;
                        case 3:
                            // The wave curve steps through variants 0 to 3 with dragged set.
                            if (colorIndex != 3) {
                                colorIndex++;
                            } else {
                                colorIndex = 0;
                            }
                            dragged = true;
                            break;
                        case 4:
                            // The z curve toggles between variants 0 and 1 with dragged set.
                            if (colorIndex == 0) {
                                colorIndex++;
                            } else {
                                colorIndex = 0;
                            }
                            dragged = true;
                            break;
                        case 5:
                            // Zebra layouts step 0 → 1 → 2 → 3 → 0 and re-centre, so a drag offset
                            // never carries into the next layout.
                            switch (levels) {
                                case 0:
                                    levels = 1;
                                    break;
                                case 1:
                                    levels = 2;
                                    break;
                                case 2:
                                    levels = 3;
                                    break;
                                case 3:
                                    levels = 0;
                                    break;
                                default:
                                    return;
                            }
                            offsetX = 0;
                            offsetY = 0;
                            break;
                    }
                    // Only modes 0 and 2 push rotation back to the rotation seek. With busy
                    // true, that move changes only its label.
                    if (currentMode == 0 || currentMode == 2) {
                        maskRotationSeek.setProgress(rotation);
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Generate renders again with dragged set in the random modes 3 and 4 and the
                    // particle mode 8.
                    if (currentMode == 3 || currentMode == 4 || currentMode == 8) {
                        dragged = true;
                        new EffectTask().execute(new Void[0]);
                    }
                }
            }
        });
        ringPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ring preset: resetEffects gives mode 0, variant 0 with stroke 125 and renders.
                // Both paths need an idle editor, and the ad path checks that only after
                // dismissal.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                resetEffects();
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    resetEffects();
                }
            }
        });
        trianglePresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                currentMode = 0;
                                shapeVariant = 1;
                                rotationToggled = false;
                                outlineSize = 250;
                                sizeValue = 0;
                                rotation = 30;
                                cornersValue = 3;
                                cornerRadiusValue = 0;
                                innerSize = 0;
                                offsetX = 0;
                                offsetY = 0;
                                previewScale = outlineSize;
                                maskStrokeSeek.setProgress(sizeValue);
                                maskRotationSeek.setProgress(rotation);
                                cornersSeek.setProgress(cornersValue - 2);
                                cornerRadiusSeek.setProgress(cornerRadiusValue);
                                if (lastMaskMode != currentMode || lastShapeVariant != shapeVariant) {
                                    hideEffectControls();
                                }
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Triangle: mode 0, variant 1, three corners at 30 degrees, stroke 0.
                    // cornersSeek receives 3 − 2 = 1, which its listener labels as 3. busy is
                    // already set, so these setProgress calls only refresh labels.
                    autoReset = false;
                    currentMode = 0;
                    shapeVariant = 1;
                    rotationToggled = false;
                    outlineSize = 250;
                    sizeValue = 0;
                    rotation = 30;
                    cornersValue = 3;
                    cornerRadiusValue = 0;
                    innerSize = 0;
                    offsetX = 0;
                    offsetY = 0;
                    previewScale = outlineSize;
                    maskStrokeSeek.setProgress(sizeValue);
                    maskRotationSeek.setProgress(rotation);
                    cornersSeek.setProgress(cornersValue - 2);
                    cornerRadiusSeek.setProgress(cornerRadiusValue);
                    // Controls are hidden only when the mode or variant changes, because
                    // EffectTask.onPostExecute re-shows them only then. Picking the same preset
                    // again keeps the layout.
                    if (lastMaskMode != currentMode || lastShapeVariant != shapeVariant) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        squarePresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    currentMode = 0;
                    shapeVariant = 2;
                    rotationToggled = false;
                    outlineSize = 250;
                    // Square: sizeValue 100 and four corners at 45 degrees. The rotate button then
                    // alternates between 0 and 45.
                    sizeValue = 100;
                    rotation = 45;
                    cornersValue = 4;
                    cornerRadiusValue = 0;
                    innerSize = 0;
                    offsetX = 0;
                    offsetY = 0;
                    previewScale = outlineSize;
                    maskStrokeSeek.setProgress(sizeValue);
                    maskRotationSeek.setProgress(rotation);
                    cornersSeek.setProgress(cornersValue - 2);
                    cornerRadiusSeek.setProgress(cornerRadiusValue);
                    if (lastMaskMode != currentMode || lastShapeVariant != shapeVariant) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        starPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    currentMode = 0;
                    shapeVariant = 3;
                    outlineSize = 250;
                    offsetX = 0;
                    offsetY = 0;
                    previewScale = outlineSize;
                    sizeValue = 0;
                    // Star: five corners, which is progress 3, at 270 degrees with innerSize 100.
                    // Its stroke starts at 0 like the triangle's.
                    rotation = 270;
                    cornersValue = 5;
                    cornerRadiusValue = 0;
                    innerSize = 100;
                    maskStrokeSeek.setProgress(sizeValue);
                    maskRotationSeek.setProgress(rotation);
                    cornersSeek.setProgress(cornersValue - 2);
                    starSizeSeek.setProgress(innerSize);
                    cornerRadiusSeek.setProgress(0);
                    if (lastMaskMode != currentMode || lastShapeVariant != shapeVariant) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        heartPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                currentMode = 7;
                                outlineSize = 125;
                                offsetX = 0;
                                offsetY = 0;
                                previewScale = outlineSize;
                                sizeValue = 0;
                                rotation = 0;
                                maskStrokeSeek.setProgress(sizeValue);
                                maskRotationSeek.setProgress(rotation);
                                if (lastMaskMode != currentMode) {
                                    hideEffectControls();
                                }
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Heart: mode 7 with outlineSize 125. Only lastMaskMode is compared here,
                    // because this preset does not change shapeVariant.
                    currentMode = 7;
                    outlineSize = 125;
                    offsetX = 0;
                    offsetY = 0;
                    previewScale = outlineSize;
                    sizeValue = 0;
                    rotation = 0;
                    maskStrokeSeek.setProgress(sizeValue);
                    maskRotationSeek.setProgress(rotation);
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        framePresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Frame: mode 10 with outlineSize 125 and sizeValue 50. In this mode a pinch
                    // maps inversely through 500 − previewScale.
                    currentMode = 10;
                    outlineSize = 125;
                    sizeValue = 50;
                    offsetX = 0;
                    offsetY = 0;
                    previewScale = outlineSize;
                    rotation = 0;
                    maskStrokeSeek.setProgress(sizeValue);
                    maskRotationSeek.setProgress(rotation);
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        glassesPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Faces are searched only once, on blendedBitmap with all landmarks, and the
                    // detector is released on both paths. Later presses reuse detectedFaces and
                    // re-enable detection only if a face was found.
                    if (detectedFaces == null) {
                        FaceDetector faceDetector = new FaceDetector.Builder(getApplicationContext())
                                .setTrackingEnabled(false).setLandmarkType(FaceDetector.ALL_LANDMARKS).build();
                        if (faceDetector.isOperational()) {
                            Frame frame = new Frame.Builder().setBitmap(blendedBitmap).build();
                            detectedFaces = faceDetector.detect(frame);
                            faceDetector.release();
                            if (detectedFaces.size() == 0) {
                                faceDetectionDisabled = true;
                            }
                        } else {
                            faceDetector.release();
                            faceDetectionDisabled = true;
                        }
                    } else if (detectedFaces.size() != 0) {
                        faceDetectionDisabled = false;
                    }
                    // If the current colour is Color.BLUE, the value color1Button sets, it is
                    // swapped for Color.GREEN, the value color2Button sets. blendedBitmap is cleared
                    // with it, so the coloured layer is built again in the new colour.
                    if (primaryColor == Color.BLUE) {
                        primaryColor = Color.GREEN;
                        blendedBitmap = null;
                    }
                    // Glasses: mode 9 with outlineSize 200, zero stroke and rotation, and centred
                    // offsets.
                    currentMode = 9;
                    outlineSize = 200;
                    offsetX = 0;
                    offsetY = 0;
                    previewScale = outlineSize;
                    sizeValue = 0;
                    rotation = 0;
                    maskStrokeSeek.setProgress(sizeValue);
                    maskRotationSeek.setProgress(rotation);
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        zebraPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Zebra: mode 5, layout 3, three lines and interval 10. Three lines is
                    // progress 1 in mode 5's 2p + 1 mapping, hence filterSize − 2. The label is
                    // written directly because the seek listener skips it while busy.
                    currentMode = 5;
                    sizeValue = 150;
                    levels = 3;
                    filterSize = 3;
                    gradient = 10;
                    offsetX = 0;
                    offsetY = 0;
                    // previewScale 1500 lets a pinch resume from sizeValue 150 through the / 10
                    // mapping.
                    previewScale = sizeValue * 10;
                    linesLabel.setText(getString(R.string.lines) + "3");
                    linesSeek.setProgress(filterSize - 2);
                    intervalSeek.setProgress(gradient);
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        halfPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Half: mode 2 from variant 0, centred. The drag moves its cut through offsetX
                    // and offsetY.
                    currentMode = 2;
                    colorIndex = 0;
                    offsetX = 0;
                    offsetY = 0;
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        linePresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                currentMode = 1;
                                sizeValue = 150;
                                filterSize = 2;
                                levels = 13;
                                rotation = 0;
                                previewScale = sizeValue * 10;
                                offsetX = 0;
                                offsetY = 0;
                                linesLabel.setText(getString(R.string.lines) + "2");
                                linesSeek.setProgress(filterSize - 1);
                                maskRotationSeek.setProgress(rotation);
                                if (lastMaskMode != currentMode) {
                                    hideEffectControls();
                                }
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Line: mode 1, layout 13, two lines shown as progress 1, rotation 0, with
                    // previewScale 1500 matching sizeValue 150.
                    currentMode = 1;
                    sizeValue = 150;
                    filterSize = 2;
                    levels = 13;
                    rotation = 0;
                    previewScale = sizeValue * 10;
                    offsetX = 0;
                    offsetY = 0;
                    linesLabel.setText(getString(R.string.lines) + "2");
                    linesSeek.setProgress(filterSize - 1);
                    maskRotationSeek.setProgress(rotation);
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        wavePresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Wave: mode 3 with autoReset set, so the panel toggles and save stay blocked
                    // until another choice clears it. Drags are ignored in this mode.
                    autoReset = true;
                    currentMode = 3;
                    colorIndex = 0;
                    offsetX = 0;
                    offsetY = 0;
                    dragged = true;
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        zPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Z: mode 4, sizeValue 10 with previewScale 300, which gives 10 again through
                    // / 30.
                    autoReset = true;
                    currentMode = 4;
                    colorIndex = 0;
                    fractureValue = 50;
                    cutoff = 20;
                    dragged = true;
                    sizeValue = 10;
                    previewScale = sizeValue * 30;
                    offsetX = 0;
                    offsetY = 0;
                    fractureSeek.setProgress(fractureValue - 1);
                    fractLengthSeek.setProgress(cutoff - 10);
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        particlePresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Particles: mode 8, outlineSize 25, count 50. previewScale is 250, so the
                    // next pinch step works from about 25 through / 10 + 1.
                    autoReset = true;
                    currentMode = 8;
                    outlineSize = 25;
                    partNumberValue = 50;
                    previewScale = outlineSize * 10;
                    offsetX = 0;
                    offsetY = 0;
                    partNumberSeek.setProgress(partNumberValue - 5);
                    if (lastMaskMode != currentMode) {
                        hideEffectControls();
                    }
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        rotateTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Steps through quarter turns: 90 → 180 → 270 → 0. Any other angle, including
                    // one from the rotation seek such as 45, jumps to 90.
                    switch (rotation) {
                        case 90:
                            rotation = 180;
                            break;
                        case 180:
                            rotation = 270;
                            break;
                        case 270:
                            rotation = 0;
                            break;
                        default:
                            rotation = 90;
                            break;
                    }
                    // With busy set, this moves only the bar and its label, and rotation keeps the
                    // value chosen above.
                    textRotationSeek.setProgress(rotation);
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        editTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    showTextInputDialog();
                }
            }
        });

        thinFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // A font choice keeps the current mode and renders it again. Of applyEffect's
                    // cases, only mode 6 reads typeface.
                    typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        lightFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        regularFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        boldFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                typeface = Typeface.create("sans-serif", Typeface.BOLD);
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.create("sans-serif", Typeface.BOLD);
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        blackFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.create("sans-serif-black", Typeface.NORMAL);
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        americanaFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/air_americana.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        beonFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/beon.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        cloisterFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                typeface = Typeface.createFromAsset(getAssets(), "fonts/cloister.ttf");
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/cloister.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        distantGalaxyFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/distant_galaxy.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        dosisMediumFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/dosis_medium.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        dosisBoldFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/dosis_bold.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        doubleFeatureFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {
                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/double_feature.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        franksFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                typeface = Typeface.createFromAsset(getAssets(), "fonts/franks.ttf");
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/franks.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        graffitiFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {
                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/graffiti.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        grandHotelFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/grand_hotel.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        insideOutFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/inside_out.otf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        insomniaFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/insomnia.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        kaijuFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/kaiju_monster.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        lcdFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/lcd_solid.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        licenseFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/license.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        markerFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/marker.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        monumentValleyFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/monument_valley.otf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        parkLaneFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/park_lane.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        snicklesFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/snickles.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        superBrothersFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/super_brothers.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        underwoodFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {
                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/underwood.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        vaguelyFatalFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/vaguely_fatal.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        varianeScriptFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/variane_script.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        yesteryearFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/yesteryear.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        ampadFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // The last five fonts set autoReset instead of clearing it, so the panel
                    // toggles and save stay blocked after choosing one.
                    autoReset = true;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/ampad_solid.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        bukhariFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = true;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/bukhari.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        newRockerFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = true;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/new_rocker.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        ninjaFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = true;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/ninja.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        rideTheFaderFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = true;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/ride_the_fader.ttf");
                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        filterButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Plain filter, mode 91: applyAlphaMask with opacity only, so isGlow and the
                    // mask fields are ignored.
                    currentMode = 91;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Mode 96 starts at colorIndex 0. Its rotate button then steps through 0 to 7.
                    currentMode = 96;
                    colorIndex = 0;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Mode 95 starts at colorIndex 1, the first value of its 1 to 4 cycle, and
                    // also reads sourceBitmap.
                    currentMode = 95;
                    colorIndex = 1;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    // Mode 92 starts with isGlow false. The invert button on this panel then
                    // toggles it.
                    currentMode = 92;
                    isGlow = false;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {
                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    currentMode = 93;
                    // Mode 93 starts with isGlow true, the opposite of mode 92.
                    isGlow = true;
                    offsetX = 0;
                    offsetY = 0;

                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {
                    busy = Boolean.valueOf(true);
                    autoReset = true;
                    // Mode 89 is a positioned glow with outlineSize 500 and a matching
                    // previewScale, so both pinch and drag apply to it.
                    currentMode = 89;
                    isGlow = false;
                    outlineSize = 500;
                    offsetX = 0;
                    offsetY = 0;

                    previewScale = outlineSize;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = true;
                    // Mode 94 sets autoReset, which blocks the panel toggles and save until
                    // another choice clears it.
                    currentMode = 94;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        // Each filter layout repeats the action of the filter button with the same number.
        filterLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                currentMode = 91;
                                offsetX = 0;
                                offsetY = 0;
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    currentMode = 91;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    currentMode = 96;
                    colorIndex = 0;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    currentMode = 95;
                    colorIndex = 1;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = false;
                                currentMode = 92;
                                offsetX = 0;
                                offsetY = 0;
                                isGlow = false;
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    currentMode = 92;
                    offsetX = 0;
                    offsetY = 0;
                    isGlow = false;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = false;
                    currentMode = 93;
                    offsetX = 0;
                    offsetY = 0;
                    isGlow = true;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {
                    busy = Boolean.valueOf(true);
                    autoReset = true;
                    currentMode = 89;
                    isGlow = false;
                    outlineSize = 500;
                    offsetX = 0;
                    offsetY = 0;

                    previewScale = outlineSize;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });
        filterLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                autoReset = true;
                                currentMode = 94;
                                offsetX = 0;
                                offsetY = 0;
                                new EffectTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    autoReset = true;
                    currentMode = 94;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                }
            }
        });

        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // blendMode toggles between 0 and 1. MaskBlendTask rebuilds both cached
                    // bitmaps, whereas EffectTask would keep the old blendedBitmap.
                    if (blendMode == 0) {
                        blendMode = 1;
                    } else {
                        blendMode = 0;
                    }
                    new MaskBlendTask().execute(new Void[0]);
                }
            }
        });

        color1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                // A solid swatch turns the gradient off and puts the second colour
                                // button back to its plain label.
                                gradientEnabled = false;
                                selectSecondColorButton.setText(getString(R.string.select_second_color));
                                primaryColor = Color.BLUE;

                                new ApplyColorTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Without a loaded ad the swatch applies at once under the same idle check.
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.BLUE;
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.GREEN;

                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                gradientEnabled = false;
                                selectSecondColorButton.setText(getString(R.string.select_second_color));
                                primaryColor = Color.RED;
                                new ApplyColorTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.RED;
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#009bff");

                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                gradientEnabled = false;
                                selectSecondColorButton.setText(getString(R.string.select_second_color));
                                primaryColor = Color.parseColor("#00ff97");
                                new ApplyColorTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#00ff97");
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#ff0093");

                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {
                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#000082");
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                gradientEnabled = false;
                                selectSecondColorButton.setText(getString(R.string.select_second_color));
                                primaryColor = Color.parseColor("#008200");
                                new ApplyColorTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#008200");
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color13Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#820000");
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color14Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                gradientEnabled = false;
                                selectSecondColorButton.setText(getString(R.string.select_second_color));
                                primaryColor = Color.parseColor("#008282");
                                new ApplyColorTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#008282");
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#828200");
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        color16Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                gradientEnabled = false;
                                selectSecondColorButton.setText(getString(R.string.select_second_color));
                                primaryColor = Color.parseColor("#820082");
                                new ApplyColorTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = false;
                    selectSecondColorButton.setText(getString(R.string.select_second_color));
                    primaryColor = Color.parseColor("#820082");
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        selectColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    // The picker starts at the current colour. busy is set only when a colour is
                    // chosen, so closing the picker leaves the editor idle.
                    new ChromaDialog.Builder().initialColor(primaryColor).colorMode(ColorMode.RGB).indicatorMode(IndicatorMode.DECIMAL).onColorSelected(new ChromaListener()).create().show(getSupportFragmentManager(), "ChromaDialog");
                }
            }

            class ChromaListener implements OnColorSelectedListener {
                @Override
                public void onColorSelected(int newColor) {
                    // The picker callback sets busy itself because onClick did not.
                    busy = Boolean.valueOf(true);
                    primaryColor = newColor;
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        selectSecondColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    new ChromaDialog.Builder().initialColor(secondaryColor).colorMode(ColorMode.RGB).indicatorMode(IndicatorMode.DECIMAL).onColorSelected(new SecondChromaListener()).create().show(getSupportFragmentManager(), "ChromaDialog");
                }
            }

            class SecondChromaListener implements OnColorSelectedListener {
                @Override
                public void onColorSelected(int newColor) {
                    busy = Boolean.valueOf(true);
                    // Choosing a second colour turns the gradient on, even after a solid swatch.
                    gradientEnabled = true;
                    secondaryColor = newColor;
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        rotateColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                gradientEnabled = true;

                                // colorStep runs from 0 to 7 and wraps. The label names the side
                                // for the next second colour: step 1 bottom, 2 left, 3 top, 4 and
                                // 5 keep top, 6 right, 7 and 0 bottom.
                                switch (colorStep) {
                                    case 0:
                                        colorStep++;
                                        selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                                        break;
                                    case 1:
                                        colorStep++;
                                        selectSecondColorButton.setText(getString(R.string.select_left_color));
                                        break;
                                    case 2:
                                        colorStep++;
                                        selectSecondColorButton.setText(getString(R.string.select_top_color));
                                        break;
                                    case 3:
                                        colorStep++;
                                        break;
                                    case 4:
                                        colorStep++;
                                        break;
                                    case 5:
                                        colorStep++;
                                        selectSecondColorButton.setText(getString(R.string.select_right_color));
                                        break;
                                    case 6:
                                        colorStep++;
                                        selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                                        break;
                                    case 7:
                                        colorStep = 0;
                                        selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                                        break;
                                }

                                new ApplyColorTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                }
                else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Rotating always turns the gradient on, even from a solid colour.
                    gradientEnabled = true;

                    switch (colorStep) {
                        case 0:
                            colorStep++;
                            selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                            break;
                        case 1:
                            colorStep++;
                            selectSecondColorButton.setText(getString(R.string.select_left_color));
                            break;
                        case 2:
                            colorStep++;
                            selectSecondColorButton.setText(getString(R.string.select_top_color));
                            break;
                        case 3:
                            colorStep++;
                            break;
                        case 4:
                            colorStep++;
                            break;
                        case 5:
                            colorStep++;
                            selectSecondColorButton.setText(getString(R.string.select_right_color));
                            break;
                        case 6:
                            colorStep++;
                            selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                            break;
                        case 7:
                            colorStep = 0;
                            selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                            break;
                    }
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        gradient1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Red over blue from step 0, with the label reset to bottom.
                    gradientEnabled = true;
                    colorStep = 0;
                    selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                    primaryColor = Color.RED;
                    secondaryColor = Color.BLUE;
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        gradient2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) { }

                        @Override
                        public void onError(Ad ad, AdError adError) { }

                        @Override
                        public void onAdClicked(Ad ad) { }

                        @Override
                        public void onLoggingImpression(Ad ad) { }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) { }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            if (!busy.booleanValue() && !isTracking.booleanValue()) {

                                busy = Boolean.valueOf(true);
                                gradientEnabled = true;
                                colorStep = 0;
                                selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                                primaryColor = Color.BLUE;
                                secondaryColor = Color.GREEN;
                                new ApplyColorTask().execute(new Void[0]);
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    gradientEnabled = true;
                    colorStep = 0;
                    selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                    primaryColor = Color.BLUE;
                    secondaryColor = Color.GREEN;
                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });
        gradient3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy.booleanValue() && !isTracking.booleanValue()) {

                    busy = Boolean.valueOf(true);
                    // Green over red from step 0.
                    gradientEnabled = true;
                    colorStep = 0;
                    selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                    primaryColor = Color.GREEN;
                    secondaryColor = Color.RED;

                    new ApplyColorTask().execute(new Void[0]);
                }
            }
        });

        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs the permission, a rendered resultBitmap and an idle editor, with
                // autoReset false as well.
                if (checkStoragePermission() && resultBitmap != null && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                    // The name is NEON_ plus the local time to the second. A second save within
                    // the same second reuses the name, and FileOutputStream replaces the earlier
                    // file.
                    final String label = "NEON_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                    currentLabel = label;
                    new AsyncTask<Void, Integer, Void>() {
                        // Runs on the background thread. It merges resultBitmap over
                        // originalBitmap and writes the file, and an IOException is only logged.
                        protected Void saveImage(Void... voids) {
                            try {
                                saveBitmapToGallery(label, MaskBitmapFactory.overlayBitmaps(originalBitmap, resultBitmap));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        // Opens the share screen only when saveBitmapToGallery has set
                        // AppConfig.shareImageUri. Before that it returns to the effects panel if
                        // the editor is idle.
                        protected void onSaveFinished(Void result) {
                            super.onPostExecute(result);
                            if (AppConfig.shareImageUri != null) {
                                loadingButton.clearAnimation();
                                loadingButton.setVisibility(View.GONE);
                                if (checkStoragePermission() && !autoReset.booleanValue() && !busy.booleanValue() && !isTracking.booleanValue()) {

                                    showPreviewPanel(effectsPanel, effectToggleImage);
                                }
                                startActivity(new Intent(EditActivity.this, Popular_ShareActivity.class));
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            return saveImage(voids);
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            onSaveFinished(result);
                        }

                        @Override
                        protected void onPreExecute() {
                            // Shows the save panel and starts the spinner before the write starts.
                            // busy is not set by this task.
                            super.onPreExecute();
                            savingLabel.setText(getString(R.string.saving));
                            showPreviewPanel(savePanel, saveIcon);
                            loadingButton.setVisibility(View.VISIBLE);
                            loadingButton.startAnimation(rotateAnimation);
                        }
                    }.execute();
                }
            }
        });
    }


    /**
     * Puts one panel in contentLayout and highlights its toolbar icon. It also empties the welcome
     * layout, and nothing here adds those labels back, so the welcome list does not return.
     */
    private void showPreviewPanel(View view, ImageView previewImage) {
        welcomeLayout.removeAllViews();
        welcomeLayout.setVisibility(View.GONE);
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        if (selectedPreviewImage != null) {
            selectedPreviewImage.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedPreviewImage = previewImage;
        previewImage.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorGreyLight, null));
    }


    private void saveBitmapToGallery(String barcodeValue, Bitmap bitmapToShare) throws IOException {
        File exportDir = new File(Environment.getExternalStorageDirectory() + "/Neon");
        exportDir.mkdirs();
        FileOutputStream fileOutputStream = new FileOutputStream(new File(exportDir, barcodeValue + ".jpeg"));
        String exportImagePath = exportDir.getAbsolutePath() + "/" + barcodeValue + ".jpeg";
        AppConfig.shareImageUri = Uri.parse("file://" + new File(exportImagePath).getAbsolutePath());
        try {
            bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{exportImagePath}, null, new EditActivity.MediaScanListener());
        } catch (Exception e) {
            // Any failure, including one from compress or the scan request, closes the file and
            // reaches the caller as a plain IOException.
            fileOutputStream.close();
            throw new IOException();
        }
    }


    /**
     * Renders the effect selected by currentMode into resultBitmap.
     */
    private void applyEffect() {
        switch (currentMode) {
            // Each case reads blendedBitmap, so it must exist first; EffectTask, ApplyColorTask
            // and MaskBlendTask build it before calling. Mask cases also pass isGlow, blurRadius
            // and opacity, except mode 8, which passes only size, count and opacity.
            case 0:
                resultBitmap = MaskBitmapFactory.applyStarMask(blendedBitmap, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, rotation, isGlow, blurRadius, opacity);
                break;
            case 1:
                resultBitmap = MaskBitmapFactory.applyCrossPattern(blendedBitmap, sizeValue, levels, rotation, isGlow, blurRadius, opacity);
                break;
            case 2:
                resultBitmap = MaskBitmapFactory.applyShapeShadow(blendedBitmap, colorIndex, offsetX, offsetY, blurRadius, opacity);
                break;
            case 3:
                resultBitmap = MaskBitmapFactory.applyRandomCubicMask(blendedBitmap, colorIndex, dragged, blurRadius, opacity);
                break;
            case 4:
                resultBitmap = MaskBitmapFactory.applyDiscreteCurveMask(blendedBitmap, sizeValue, colorIndex, cutoff, fractureValue, dragged, blurRadius, opacity);
                break;
            case 5:
                resultBitmap = MaskBitmapFactory.applyRepeatedLinesMask(blendedBitmap, offsetX, offsetY, sizeValue, levels, filterSize, gradient, isGlow, blurRadius, opacity);
                break;
            case 6:
                resultBitmap = MaskBitmapFactory.createTextOverlay(blendedBitmap, textValue, offsetX, offsetY, outlineSize, typeface, textStroke, rotation, textAlignment, isGlow, blurRadius, opacity);
                break;
            case 7:
                resultBitmap = MaskBitmapFactory.applyHeartShadow(blendedBitmap, offsetX, offsetY, sizeValue, outlineSize, rotation, isGlow, blurRadius, opacity);
                break;
            case 8:
                resultBitmap = MaskBitmapFactory.applyRandomDots(blendedBitmap, outlineSize, partNumberValue, opacity);
                break;
            case 9:
                resultBitmap = MaskBitmapFactory.applyLandmarkHeartMask(blendedBitmap, offsetX, offsetY, sizeValue, outlineSize, rotation, isGlow, blurRadius, opacity, detectedFaces, faceDetectionDisabled);
                break;
            case 10:
                resultBitmap = MaskBitmapFactory.applyRotatedRectMask(blendedBitmap, offsetX, offsetY, sizeValue, outlineSize, rotation, isGlow, blurRadius, opacity);
                break;
            case 89:
                resultBitmap = MaskBitmapFactory.applyRadialGlow(blendedBitmap, offsetX, offsetY, opacity, outlineSize, isGlow);
                break;
            case 91:
                resultBitmap = MaskBitmapFactory.applyAlphaMask(blendedBitmap, opacity);
                break;
            // Modes 92 and 93 read originalBitmap and mode 95 reads sourceBitmap, so those
            // bitmaps must be set before switching to these modes.
            case 92:
                resultBitmap = MaskBitmapFactory.applyColorKeyBlend(originalBitmap, blendedBitmap, isGlow, opacity);
                break;
            case 93:
                resultBitmap = MaskBitmapFactory.applyColorKeyMask(originalBitmap, blendedBitmap, isGlow, opacity);
                break;
            case 94:
                resultBitmap = MaskBitmapFactory.createRuledLines(blendedBitmap, opacity);
                break;
            case 95:
                resultBitmap = MaskBitmapFactory.applyColorSplit(blendedBitmap, sourceBitmap, opacity, colorIndex);
                break;
            case 96:
                resultBitmap = MaskBitmapFactory.applyLinearFade(blendedBitmap, opacity, colorIndex);
                break;
            // Mode 90 and any other value leave resultBitmap as it was.
            default:
                break;
        }
    }

    /**
     * Flips isGlow and renders. Callers set busy before calling.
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
     * Hides every mask-panel control before a mode change, because EffectTask.onPostExecute only
     * makes controls visible. It also restores the move label's colour and re-enables the rotation
     * seek that modes 1 and 5 disable.
     */
    private void hideEffectControls() {
        invertMaskButton.setVisibility(View.GONE);
        generateButton.setVisibility(View.GONE);
        partNumberSeek.setVisibility(View.GONE);
        maskStrokeSeek.setVisibility(View.GONE);
        maskRotationSeek.setVisibility(View.GONE);
        cornersSeek.setVisibility(View.GONE);
        starSizeSeek.setVisibility(View.GONE);
        cornerRadiusSeek.setVisibility(View.GONE);
        fractureSeek.setVisibility(View.GONE);
        linesSeek.setVisibility(View.GONE);
        fractLengthSeek.setVisibility(View.GONE);
        intervalSeek.setVisibility(View.GONE);
        linesLabel.setVisibility(View.GONE);
        maskStrokeLabel.setVisibility(View.GONE);
        maskRotationLabel.setVisibility(View.GONE);
        cornersLabel.setVisibility(View.GONE);
        starSizeLabel.setVisibility(View.GONE);
        cornerRadiusLabel.setVisibility(View.GONE);
        fractureLabel.setVisibility(View.GONE);
        fractLengthLabel.setVisibility(View.GONE);
        intervalLabel.setVisibility(View.GONE);
        partNumberLabel.setVisibility(View.GONE);
        rotateMaskButton.setVisibility(View.GONE);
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
        rotation = 0;
        cornersValue = 0;
        innerSize = 0;
        cornerRadiusValue = 0;
        offsetX = 0;
        offsetY = 0;

        previewScale = outlineSize;
        // Callers set busy first, so moving maskStrokeSeek to 125 does not feed back into
        // sizeValue or draw a preview.
        maskStrokeSeek.setProgress(sizeValue);

        // lastMaskMode and lastShapeVariant start at 999, which matches no mode, so the first
        // reset always hides the controls. After that they are hidden only when the recorded state
        // differs from mode 0, variant 0.
        if (lastMaskMode != currentMode || lastShapeVariant != shapeVariant) {
            hideEffectControls();
        }

        new EffectTask().execute(new Void[0]);
    }

    /**
     * Puts text back to zero offsets, outlineSize 250 (with previewScale to match), no rotation or
     * stroke and alignment 1, and selects mode 6. It does not render.
     */
    private void resetTextDefaults() {
        offsetX = 0;
        offsetY = 0;
        outlineSize = 250;
        previewScale = outlineSize;
        rotation = 0;
        textAlignment = 1;
        textStroke = 0;
        currentMode = 6;
    }

    /**
     * Asks for text in a dialog that cannot be cancelled. OK renders the text, after an ad when
     * one is loaded, and Cancel releases busy. The caller must set busy before calling.
     */
    private void showTextInputDialog() {
        EditText inputEditText = new EditText(this);
        inputEditText.setGravity(Gravity.CENTER_HORIZONTAL);
        if (textValue != null) {
            inputEditText.setText(textValue);
        }
        // The IME flag below takes the action off Enter, so Enter inserts a line break.
        inputEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEditText.setOnFocusChangeListener(new EditActivity.FocusChangeListener());
        // Input is capped at 99 characters.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(99)});
        inputEditText.setLines(1);
        inputEditText.setSingleLine(false);
        inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        inputEditText.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT));
        new AlertDialog.Builder(this).setTitle(getString(R.string.text)).setCancelable(false).setView(inputEditText).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onAdLoaded(Ad ad) {

                        }

                        public void onError(Ad ad, AdError error) {

                        }

                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        public void onAdClicked(Ad ad) {

                        }

                        public void onLoggingImpression(Ad ad) {

                        }

                        // Only this callback applies the text. The other callbacks do nothing, so
                        // the text is applied only when onInterstitialDismissed() is called.
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                            // Empty input is ignored. The previous text stays, nothing is
                            // rendered again and busy is released, as Cancel does.
                            if (!"".equals(inputEditText.getText().toString())) {
                                textValue = inputEditText.getText().toString();
                                if (currentMode != 6) {
                                    resetTextDefaults();
                                }
                                new EffectTask().execute(new Void[0]);
                            } else {
                                busy = false;
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    ((InputMethodManager) EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    if (!"".equals(inputEditText.getText().toString())) {
                        textValue = inputEditText.getText().toString();
                        if (currentMode != 6) {
                            // Text entered while already in mode 6 keeps its position, size and
                            // rotation. From another mode they are reset first.
                            resetTextDefaults();
                        }
                        new EffectTask().execute(new Void[0]);
                    } else {
                        busy = false;
                    }
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                busy = false;
                ((InputMethodManager) EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        }).show();
    }

    /**
     * Fallback when a bitmap could not be built. It shows the reduce_image message, opens settings
     * and closes the editor.
     */
    private void openSettings() {
        Intent intent = new Intent(this, Popular_SettingActivity.class);
        Toast.makeText(getApplicationContext(), getString(R.string.reduce_image), Toast.LENGTH_SHORT).show();
        startActivity(intent);
        finish();
    }

    /**
     * Returns true when write storage permission is granted. Otherwise it requests the permission
     * with code 1 and returns false, and the calling action does not run.
     */
    private boolean checkStoragePermission() {
        boolean flag = true;
        int result = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        List<String> listPermissionsNeeded = new ArrayList();
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (listPermissionsNeeded.isEmpty()) {
            return flag;
        }
        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation, and only Yes finishes the editor.
        new AlertDialog.Builder(this).setMessage(getString(R.string.close_editor)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton(getString(R.string.no), null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Item 0 appears only while moved is set, which means the effect has been moved off a zero
        // offset.
        if (moved) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }
        // moveLock cycles from 0 to 3 and picks the move icon. Because the menu is rebuilt after
        // each change, the move_locked toast for 3 shows every time the menu is rebuilt in that
        // state.
        switch (moveLock) {
            case 0:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_move_xy, null));
                break;
            case 1:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_move_y, null));
                break;
            case 2:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_move_x, null));
                break;
            case 3:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_move_z, null));
                Toast.makeText(getApplicationContext(), getString(R.string.move_locked), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the interstitial when the activity is destroyed.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Move steps moveLock 0 → 1 → 2 → 3 → 0 and rebuilds the menu so the icon matches.
            case R.id.action_move:
                moveLock += 1;
                if (moveLock == 4) {
                    moveLock = 0;
                }
                invalidateOptionsMenu();
                break;
            case R.id.action_center:
                // Center renders with zero offsets and hides item 0. It is skipped while busy or
                // tracking.
                if ((!busy) && (!isTracking)) {
                    busy = true;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                    moved = false;
                    invalidateOptionsMenu();
                }
                break;
            case R.id.action_settings:
                // Opens settings without finishing, unlike openSettings.
                Intent intent = new Intent(this, Popular_SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.action_more:
                // Opens an external store listing in a viewer app.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches shape the effect only in modes up to 90 other than 3, and only while idle. Drag
        // and pinch draw previews, and ACTION_UP renders the full effect. The event is reported as
        // handled in every case.
        if ((currentMode <= 90) && (currentMode != 3) && !busy && !isTracking) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new touch clears dragged before any render.
                dragged = false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // moved is set on the first release that leaves a non-zero offset. This shows menu
                // item 0 so the effect can be centered.
                if (!moved && ((offsetX != 0) || (offsetY != 0))) {
                    moved = true;
                    invalidateOptionsMenu();
                }
                // Moving a mode-9 mask by hand switches face detection off once, just as releasing
                // its rotation seek does.
                if ((currentMode == 9) && !faceDetectionDisabled) {
                    faceDetectionDisabled = true;
                    Toast.makeText(getApplicationContext(), getString(R.string.face_detection_disabled), Toast.LENGTH_SHORT).show();
                }
                new EffectTask().execute(new Void[0]);
            }
            // Both detectors see every event, so one gesture can change the offsets and the size
            // together.
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Main render task. It builds the cached colour layer when needed, runs applyEffect, shows the
     * result and lays out the mode's controls.
     */
    private class EffectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The intermediate and blended bitmaps are cached. Changes to saturationLevel, blendMode or
            // the colors take effect only after these fields are set back to null.
            if (blendedBitmap == null) {
                if (intermediateBitmap == null) {
                    intermediateBitmap = MaskBitmapFactory.desaturate(sourceBitmap, saturationLevel);
                }
                blendedBitmap = MaskBitmapFactory.applyGradientOverlay(intermediateBitmap, blendMode,
                        primaryColor, secondaryColor, gradientEnabled.booleanValue(), colorStep);
            }
            applyEffect();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A missing bitmap sends the user to settings.
            if (intermediateBitmap == null || blendedBitmap == null || resultBitmap == null) {
                openSettings();
            }
            // Controls are laid out only when the mode or variant has changed since the last
            // layout.
            boolean doMaskHandler = ((currentMode != lastMaskMode) || (shapeVariant != lastShapeVariant));
            if (doMaskHandler) {
                lastMaskMode = currentMode;
                lastShapeVariant = shapeVariant;
                // Set for modes that also show the shared mask and resize controls
                boolean showDefaultPanel = false;
                // Apart from invertFilterButton, this switch only makes controls visible. It never hides
                // the previous mode's controls.
                switch (currentMode) {
                    case 0:
                        switch (shapeVariant) {
                            case 0:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                maskStrokeSeek.setVisibility(View.VISIBLE);
                                maskStrokeLabel.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                            case 2:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                rotateMaskButton.setVisibility(View.VISIBLE);
                                maskStrokeLabel.setVisibility(View.VISIBLE);
                                maskStrokeSeek.setVisibility(View.VISIBLE);
                                maskRotationLabel.setVisibility(View.VISIBLE);
                                maskRotationSeek.setVisibility(View.VISIBLE);
                                cornerRadiusLabel.setVisibility(View.VISIBLE);
                                cornerRadiusSeek.setVisibility(View.VISIBLE);
                                cornersLabel.setVisibility(View.VISIBLE);
                                cornersSeek.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                maskStrokeLabel.setVisibility(View.VISIBLE);
                                maskStrokeSeek.setVisibility(View.VISIBLE);
                                maskRotationLabel.setVisibility(View.VISIBLE);
                                maskRotationSeek.setVisibility(View.VISIBLE);
                                cornerRadiusLabel.setVisibility(View.VISIBLE);
                                cornerRadiusSeek.setVisibility(View.VISIBLE);
                                starSizeLabel.setVisibility(View.VISIBLE);
                                starSizeSeek.setVisibility(View.VISIBLE);
                                cornersLabel.setVisibility(View.VISIBLE);
                                cornersSeek.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        gestureMoveLabel.setText(getString(R.string.move));
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureMoveLabel.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureMoveButton.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskRotationSeek.setEnabled(false);
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        linesLabel.setVisibility(View.VISIBLE);
                        linesSeek.setVisibility(View.VISIBLE);
                        maskRotationLabel.setVisibility(View.VISIBLE);
                        maskRotationSeek.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        gestureMoveLabel.setText(getString(R.string.bend));
                        gestureMoveLabel.setVisibility(View.VISIBLE);
                        gestureMoveButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        generateButton.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        generateButton.setVisibility(View.VISIBLE);
                        fractureLabel.setVisibility(View.VISIBLE);
                        fractureSeek.setVisibility(View.VISIBLE);
                        fractLengthLabel.setVisibility(View.VISIBLE);
                        fractLengthSeek.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setText(getString(R.string.stroke));
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskRotationSeek.setEnabled(false);
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        linesLabel.setVisibility(View.VISIBLE);
                        intervalSeek.setVisibility(View.VISIBLE);
                        intervalLabel.setVisibility(View.VISIBLE);
                        linesSeek.setVisibility(View.VISIBLE);
                        gestureMoveLabel.setText(getString(R.string.move));
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureMoveLabel.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureMoveButton.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        // Moves the text seeks to the stored values while busy is still set, so
                        // their listeners only refresh labels, then opens the text panel.
                        textStrokeSeek.setProgress(textStroke);
                        textRotationSeek.setProgress(rotation);
                        alignSeek.setProgress(textAlignment);
                        showPreviewPanel(adjustPanel, adjustIcon);
                        break;
                    case 7:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskStrokeLabel.setVisibility(View.VISIBLE);
                        maskStrokeSeek.setVisibility(View.VISIBLE);
                        maskRotationLabel.setVisibility(View.VISIBLE);
                        maskRotationSeek.setVisibility(View.VISIBLE);
                        gestureMoveLabel.setText(getString(R.string.move));
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureMoveLabel.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureMoveButton.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        generateButton.setVisibility(View.VISIBLE);
                        partNumberLabel.setVisibility(View.VISIBLE);
                        partNumberSeek.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskStrokeLabel.setVisibility(View.VISIBLE);
                        maskStrokeSeek.setVisibility(View.VISIBLE);
                        maskRotationLabel.setVisibility(View.VISIBLE);
                        maskRotationSeek.setVisibility(View.VISIBLE);
                        gestureMoveLabel.setText(getString(R.string.move));
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureMoveLabel.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureMoveButton.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        // When detectedFaces is known to be empty, a toast is shown and the shared
                        // block below is skipped. When no search has run yet or faces were found,
                        // the block is applied.
                        if ((detectedFaces != null) && (detectedFaces.size() == 0)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.could_not_detect_face), Toast.LENGTH_SHORT).show();
                        } else {
                            showDefaultPanel = true;
                        }
                        break;
                    case 10:
                        // The frame reuses only the shared mask controls.
                        showDefaultPanel = true;
                        break;
                    // Modes 89 to 96 change only invertFilterButton. Mode 90 has no case and changes
                    // nothing.
                    case 89:
                        invertFilterButton.setText(getString(R.string.invert));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 91:
                        invertFilterButton.setVisibility(View.GONE);
                        break;
                    case 92:
                        invertFilterButton.setText(getString(R.string.invert));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 93:
                        invertFilterButton.setText(getString(R.string.invert));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 94:
                        invertFilterButton.setVisibility(View.GONE);
                        break;
                    case 95:
                        invertFilterButton.setText(getString(R.string.rotate));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 96:
                        invertFilterButton.setText(getString(R.string.rotate));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                if (showDefaultPanel) {
                    invertMaskButton.setVisibility(View.VISIBLE);
                    maskStrokeLabel.setVisibility(View.VISIBLE);
                    maskStrokeSeek.setVisibility(View.VISIBLE);
                    maskRotationLabel.setVisibility(View.VISIBLE);
                    maskRotationSeek.setVisibility(View.VISIBLE);
                    gestureResizeLabel.setText(getString(R.string.resize));
                    gestureResizeLabel.setVisibility(View.VISIBLE);
                    gestureResizeButton.setVisibility(View.VISIBLE);
                }
            }
            pictureOverlayImage.setImageBitmap(resultBitmap);
            // Re-centring by a preset or by the center action also hides item 0 here.
            if (moved && (offsetX == 0) && (offsetY == 0)) {
                moved = false;
                invalidateOptionsMenu();
            }
            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);
            // Clearing isTracking here also ends a seek drag that started during the render.
            isTracking = false;
            busy = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // busy is set again here for callers that did not set it.
            busy = true;
            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(rotateAnimation);
            // autoReset is cleared here only when flagB is true; a false value stays false.
            if (!autoReset || flagB) {
                autoReset = false;
            }
        }
    }

    /**
     * Reads the preferences, decodes and scales the picture in the background, then enables the
     * editor.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The resolution preference defaults to 2, which gives 1500 px. Values 0 to 4 map to
            // 1080 to 1920 in steps of 210, and other values keep imageSize as it was.
            resolutionIndex = preferences.getInt("resolution", 2);
            promoStep = preferences.getInt("promo_step", 0);
            // The settings' face switch: "face" true (the default) keeps face detection on.
            faceDetectionDisabled = !preferences.getBoolean("face", true);
            switch (resolutionIndex) {
                case 0:
                    imageSize = 1080;
                    break;
                case 1:
                    imageSize = 1290;
                    break;
                case 2:
                    imageSize = 1500;
                    break;
                case 3:
                    imageSize = 1710;
                    break;
                case 4:
                    imageSize = 1920;
                    break;
                default:
                    break;
            }
            try {
                // getBitmap decodes the full image, and scaleToFit limits its longer side to
                // imageSize.
                sourceBitmap = MaskBitmapFactory.scaleToFit(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), imageSize);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
            sourceBitmap = MaskBitmapFactory.scaleToFit(sourceBitmap, imageSize);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Without a picture the editor goes to settings and stops here.
            if (sourceBitmap == null) {
                openSettings();
                return;
            }
            // originalBitmap starts as the same object as sourceBitmap, until BaseMaskTask
            // rebuilds it.
            originalBitmap = sourceBitmap;
            pictureImage.setImageBitmap(sourceBitmap);
            // imageWidth and imageHeight hold the scaled width and height.
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            // A picture whose longer side is at least three times its shorter side is refused. For
            // example, 1500 × 500 is refused and 1500 × 501 is accepted.
            if (imageWidth >= imageHeight * 3 || imageHeight >= imageWidth * 3) {
                Toast.makeText(getApplicationContext(), getString(R.string.aspect_ratio_not), Toast.LENGTH_SHORT).show();
                finish();
            }
            // Shows the welcome list and enables the toolbar icons that onCreate disabled.
            welcomeLayout.setVisibility(View.VISIBLE);
            adjustIcon.setEnabled(true);
            maskToggleImage.setEnabled(true);
            filterToggleImage.setEnabled(true);
            effectToggleImage.setEnabled(true);
            colorToggleImage.setEnabled(true);
            saveIcon.setEnabled(true);
            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(rotateAnimation);
        }
    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }

    class KeyboardFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 0);
            }
        }
    }

    /**
     * Colour change task. It rebuilds blendedBitmap with the current colours from the cached
     * intermediateBitmap and renders, without laying out the controls again.
     */
    private class ApplyColorTask extends AsyncTask<Void, Void, Void> {

        /**
         * This reuses intermediateBitmap once it exists, so a later saturationLevel change has no effect
         * here. MaskBlendTask always rebuilds it from sourceBitmap.
         */
        protected Void renderBlendCached(Void... params) {
            if (intermediateBitmap == null) {
                intermediateBitmap = MaskBitmapFactory.desaturate(sourceBitmap, saturationLevel);
            }
            blendedBitmap = MaskBitmapFactory.applyGradientOverlay(intermediateBitmap, blendMode, primaryColor, secondaryColor, gradientEnabled, colorStep);
            applyEffect();
            return null;
        }

        /**
         * Same ending as EffectTask, apart from the control layout, so a colour change keeps the
         * current panel as it is.
         */
        protected void onBlendCachedFinished(Void result) {
            super.onPostExecute(result);
            if ((intermediateBitmap == null) || (blendedBitmap == null) || (resultBitmap == null)) {
                openSettings();
            }
            pictureOverlayImage.setImageBitmap(resultBitmap);
            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);
            isTracking = false;
            busy = false;
        }

        /**
         * Sets busy again and shows the spinner. It also clears dragged so the random modes render
         * with false.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(rotateAnimation);
            // autoReset survives only when gradientEnabled is true and flagB is false.
            if (!gradientEnabled || flagB) {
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
     * This re-renders the base picture from sourceBitmap using exposureLevel.
     */
    private class BaseMaskTask extends AsyncTask<Void, Void, Void> {

        protected Void renderMask(Void... params) {
            // This is built from sourceBitmap each time, so repeated changes to exposureLevel do not
            // compound.
            originalBitmap = MaskBitmapFactory.adjustBrightness(sourceBitmap, exposureLevel);
            return null;
        }

        /**
         * Only pictureImage is refreshed and resultBitmap is not rendered again. Modes 92 and 93,
         * which read originalBitmap, pick up the new base at their next render.
         */
        protected void onRenderFinished(Void result) {
            super.onPostExecute(result);
            if (originalBitmap == null) {
                openSettings();
            }
            pictureImage.setImageBitmap(originalBitmap);
            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);
            isTracking = false;
            busy = false;
        }

        /**
         * Sets busy again, shows the spinner and clears dragged.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(rotateAnimation);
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
     * Runs after the opacity, glow, saturation and mode controls. It rebuilds both cached bitmaps
     * and renders.
     */
    private class MaskBlendTask extends AsyncTask<Void, Void, Void> {

        protected Void renderBlend(Void... params) {
            // The desaturated base is always rebuilt here, so a changed saturationLevel takes effect.
            // ApplyColorTask, by contrast, keeps an existing one.
            intermediateBitmap = MaskBitmapFactory.desaturate(sourceBitmap, saturationLevel);
            blendedBitmap = MaskBitmapFactory.applyGradientOverlay(intermediateBitmap, blendMode, primaryColor, secondaryColor, gradientEnabled, colorStep);
            applyEffect();
            return null;
        }

        /**
         * Shows the new layer, hides the spinner and releases busy and isTracking.
         */
        protected void onBlendFinished(Void result) {
            super.onPostExecute(result);
            if ((intermediateBitmap == null) || (blendedBitmap == null) || (resultBitmap == null)) {
                openSettings();
            }
            pictureOverlayImage.setImageBitmap(resultBitmap);
            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);
            isTracking = false;
            busy = false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(rotateAnimation);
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
     * Turns pinch steps into the mode's size field and redraws the preview. The full render
     * happens on ACTION_UP in onTouchEvent.
     */
    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector) {

            // For example, a step with scale factor 1.05 adds 50, and one with 0.98 subtracts 20.
            previewScale += (scaleDetector.getScaleFactor() - 1) * 1000;

            switch (currentMode) {
                case 0:
                    // Between 1 and 1500 the value becomes outlineSize. Outside that range
                    // previewScale is clamped and outlineSize keeps its last value.
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        outlineSize = Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(imageWidth, imageHeight, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, rotation));
                    break;
                case 1:
                    if (previewScale > 1.0F && previewScale < 3000F) {
                        // sizeValue is previewScale / 10, so 1500 gives 150, and the largest value
                        // is about 300.
                        sizeValue = Math.round(previewScale / 10F);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 3000F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createLinePattern(imageWidth, imageHeight, sizeValue, levels, rotation));
                    break;
                case 4:
                    if (previewScale > 1.0F && previewScale < 900F) {
                        // sizeValue is previewScale / 30, so 300 gives 10, the z preset's starting
                        // size.
                        sizeValue = Math.round(previewScale / 30F);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 900F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRandomCurve(imageWidth, imageHeight, sizeValue, colorIndex, cutoff, fractureValue, dragged));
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

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRepeatedLines(imageWidth, imageHeight, offsetX, offsetY, sizeValue, levels, filterSize, gradient));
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

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createTextBitmap(imageWidth, imageHeight, textValue, offsetX, offsetY, outlineSize, typeface, textStroke, rotation, textAlignment));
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

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartOutline(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                    break;
                case 8:
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        // outlineSize is previewScale / 10 + 1, so 250 gives 26. The preview is a
                        // plain polygon built from outlineSize alone.
                        outlineSize = Math.round(previewScale / 10F) + 1;
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(imageWidth, imageHeight, 0, 0, outlineSize, 0, 0, 0, 0, 0));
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

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartShape(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                    break;
                case 10:
                    if (previewScale > 1.0F && previewScale < 500F) {
                        // The mapping is inverted, so a larger pinch gives a smaller outlineSize.
                        // For example, previewScale 100 gives 400 and 400 gives 100.
                        outlineSize = 500 - Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRotatedRect(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                    break;
                case 89:
                    if (previewScale > 1.0F && previewScale < 1500F) {
                        // Filter 89 uses the same 1 to 1500 range as the masks, previewed as a dot
                        // at the offsets.
                        outlineSize = Math.round(previewScale);
                    }
                    else if (previewScale <= 1.0F){
                        previewScale = 1.0F;
                    }
                    else {
                        previewScale = 1500F;
                    }

                    pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createCircleDot(imageWidth, imageHeight, offsetX, offsetY, outlineSize));
                    break;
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

            // Drags are ignored in modes 1, 3, 4, 8 and 10 and when moveLock is 3. Otherwise
            // moveLock 0 moves both axes, 1 moves only Y and 2 moves only X.
            if ((currentMode != 1) && (currentMode != 3) && (currentMode != 4) && (currentMode != 8) && (currentMode != 10) && (moveLock != 3)) {
                if (moveLock == 0 || moveLock == 2) {
                    // distX is the previous X minus the current X. A finger moving right by 12 px
                    // gives −12, so offsetX grows by 12.
                    offsetX = offsetX - Math.round(distX);
                }

                if (moveLock == 0 || moveLock == 1) {
                    offsetY = offsetY - Math.round(distY);
                }

                // Preview for each mode; the release in onTouchEvent renders the full effect.
                switch (currentMode) {
                    case 0:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createStarPolygon(imageWidth, imageHeight, offsetX, offsetY, outlineSize, sizeValue, cornersValue, innerSize, cornerRadiusValue, rotation));
                        break;
                    case 2:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createCutShape(imageWidth, imageHeight, colorIndex, offsetX, offsetY));
                        break;
                    case 5:
                        // Only layouts 1 and 3 read the offsets; the others keep their pattern.
                        if (levels == 1 || levels == 3) {
                            pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createRepeatedLines(imageWidth, imageHeight, offsetX, offsetY, sizeValue, levels, filterSize, gradient));
                        }
                        break;
                    case 6:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createTextBitmap(imageWidth, imageHeight, textValue, offsetX, offsetY, outlineSize, typeface, textStroke, rotation, textAlignment));
                        break;
                    case 7:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartOutline(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                        break;
                    case 9:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createHeartShape(imageWidth, imageHeight, offsetX, offsetY, sizeValue, outlineSize, rotation));
                        break;
                    case 89:
                        pictureOverlayImage.setImageBitmap(MaskBitmapFactory.createCircleDot(imageWidth, imageHeight, offsetX, offsetY, outlineSize));
                        break;
                    default:
                        break;
                }

                return true;
            }

            return true;
        }
    }

    /**
     * Stores opacity while dragging, and the release runs MaskBlendTask.
     */
    class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                busy = true;
                new MaskBlendTask().execute();
            }
        }
    }

    class ExposureSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                exposureLevel = progress;

                // An exposure above 30 sets the static MaskBitmapFactory.paintColor to black, and
                // 30 or less sets it to white. The base picture is rebuilt only on release.
                if (exposureLevel>30) {
                    MaskBitmapFactory.paintColor = Color.BLACK;
                }
                else {
                    MaskBitmapFactory.paintColor = Color.WHITE;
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

    /**
     * Stores blurRadius while dragging, and the release runs MaskBlendTask.
     */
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

    /**
     * Stores saturationLevel while dragging. The release runs MaskBlendTask, the task that
     * rebuilds intermediateBitmap, so the new level is used.
     */
    class SaturationSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                saturationLevel = progress;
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

    /**
     * Logs the path and content Uri that the media scanner reports for a saved file.
     */
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }

    /**
     * Forces the soft keyboard open when the text dialog's field gains focus. The dialog buttons
     * hide it again.
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }
}
