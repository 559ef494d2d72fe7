package brinetia.neonphotoeffect.textart.solidmask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.d.a.a_2;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EditActivity extends AppCompatActivity {
    protected Button button2;
    protected ImageView effectToggleImage;
    protected ImageView filterToggleImage;
    protected ImageButton gestureMoveButton;
    protected ImageButton gestureResizeButton;
    protected ImageButton imageToolButton20;
    protected ImageView maskToggleImage;
    public Bitmap originalBitmap;
    public Bitmap blendedBitmap;
    public Bitmap resultBitmap;
    public Bitmap sourceBitmap;
    public Bitmap intermediateBitmap;
    public SparseArray<a_2> detectedFaces;
    protected ImageView colorToggleImage;
    protected LinearLayout panelLayout08;
    protected SeekBar alignSeek;
    protected SeekBar cornersSeek;
    protected SeekBar contrastSeek;
    protected SeekBar fractLengthSeek;
    protected SeekBar fractureSeek;
    protected ImageView cropIcon;
    protected ImageView adjustIcon;
    protected View adjustPanel;
    protected ImageView pictureImage;
    protected ImageView pictureOverlayImage;
    protected TextView cornersLabel;
    protected TextView cornerRadiusLabel;
    protected TextView fractLengthLabel;
    protected TextView fractureLabel;
    protected TextView gestureMoveLabel;
    protected TextView gestureResizeLabel;
    protected TextView intervalLabel;
    protected TextView label8;
    protected TextView label9;
    protected TextView label10;
    protected TextView label11;
    protected TextView label12;
    protected SeekBar linesSeek;
    protected SeekBar intervalSeek;
    protected SeekBar maskRotationSeek;
    protected SeekBar maskStrokeSeek;
    protected SeekBar partNumberSeek;
    protected SeekBar depthSeek;
    protected SeekBar seekBar15;
    protected SeekBar colorSeek;
    public Uri imageUri;
    private com.facebook.ads.g interstitialAd;
    private Animation fadeAnimation;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private SharedPreferences preferences;
    protected Button button1;
    protected Button invertButton;
    protected Button button3;
    protected Button button4;
    protected Button button5;
    protected Button button6;
    // Longest image side in pixels, chosen from the "resolution" preference
    public int delayMillis = 1500;
    public int offsetX = 0;
    public int offsetY = 0;
    public int effectAlpha = 0;
    public Boolean flagA = false;
    public Boolean flagB = false;
    public Boolean autoReset = false;
    public Boolean flagE = false;
    public int indexValue = 0;
    /**
     * Starts at 91, which is above the 0x5a limit in onTouchEvent, so touches are ignored until a
     * mode of 90 or less is set.
     */
    public int currentMode = 0x5b;
    public int promoStep;
    public int resolutionIndex;
    public int shapeVariant;
    public int colorStep;
    /**
     * isTracking and busy have no initial value, and every check unboxes them. They must be
     * assigned before any listener or task reads them, or the unboxing throws
     * NullPointerException.
     */
    public Boolean isTracking;
    public Boolean busy;
    public int savedJValue;
    public int savedBrightness;
    public int colorValue2;
    public int colorValueB;
    public int blendMode;
    public Boolean dragged;
    public int colorChoice;
    public int blurLevel;
    public Boolean faceDetectionDisabled;
    public int effectId;
    public int lastEditState;
    public int lastEffectValue;

    /**
     * Stores the radius only while no task is running. A drag that ends while busy starts nothing
     * and keeps no new value.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                blurLevel = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Blocks onTouchEvent and the center action until EffectTask.onPostExecute clears it.
            isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                // Set before execute() so that a second release during the run cannot start
                // another task.
                busy = true;
                new MaskBlendTask().execute(new Void[0]);
            }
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
            // getSystemService("input_method") is the input method manager. Flag 2 is SHOW_FORCED,
            // so the keyboard is shown whenever the view gains focus.
            if (hasFocus) {
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Item 0 appears only while flagE is set, which means the effect has been moved off a zero
        // offset.
        if (flagE) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }
        // indexValue cycles from 0 to 3 and picks the move icon. Because the menu is rebuilt after
        // each change, the move_locked toast for 3 shows every time the menu is rebuilt in that
        // state.
        switch (indexValue) {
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
        if (interstitialAd != null) {
            interstitialAd.b();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_move:
                // Wraps to 0 after 3, giving the cycle 0, 1, 2, 3, 0.
                indexValue += 1;
                if (indexValue == 4) {
                    indexValue = 0;
                }
                invalidateOptionsMenu();
                break;
            case R.id.action_center:
                // Centering is skipped while a task runs or a seek bar is dragged, so offsets are
                // never reset in the middle of a render.
                if ((!busy) && (!isTracking)) {
                    busy = true;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute(new Void[0]);
                    flagE = false;
                    invalidateOptionsMenu();
                }
                break;
            case R.id.action_settings:
                Intent intent = new Intent(this, Popular_SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.action_more:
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
        // Gestures apply only to modes 90 and below, except mode 3, and only when idle. The method
        // still returns true and consumes the event in every case.
        if ((currentMode <= 0x5a) && (currentMode != 0x3) && !busy && !isTracking) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragged = false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // flagE is set on the first release that leaves a non-zero offset. This shows menu
                // item 0 so the effect can be centered.
                if (!flagE && ((offsetX != 0) || (offsetY != 0))) {
                    flagE = true;
                    invalidateOptionsMenu();
                }
                // In mode 9 the first touch release turns face detection off for the rest of the
                // session, and the toast appears only once.
                if ((currentMode == 0x9) && !faceDetectionDisabled) {
                    faceDetectionDisabled = true;
                    Toast.makeText(getApplicationContext(), getString(R.string.face_detection_disabled), Toast.LENGTH_SHORT).show();
                }
                // execute() runs onPreExecute on this thread at once. So busy is already true when
                // the detectors below see this ACTION_UP.
                new EffectTask().execute(new Void[0]);
            }
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }

    private class EffectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The intermediate and blended bitmaps are cached. Changes to blurLevel, blendMode or
            // the colors take effect only after these fields are set back to null.
            if (blendedBitmap == null) {
                if (intermediateBitmap == null) {
                    // Runs on the background thread and reads the shared fields with no locking.
                    intermediateBitmap = MaskBitmapFactory.desaturate(sourceBitmap, blurLevel);
                }
                blendedBitmap = MaskBitmapFactory.applyGradientOverlay(intermediateBitmap, blendMode,
                        colorValue2, colorValueB, flagA.booleanValue(), colorStep);
            }
            applyEffect();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A missing bitmap calls openSettings, but the method does not return. The control
            // setup and overlay update below still run.
            if (intermediateBitmap == null || blendedBitmap == null || resultBitmap == null) {
                openSettings();
            }
            // Controls are set up only when the mode or shape changed since the last run. Reruns
            // in the same mode leave the panel as it is.
            boolean doMaskHandler = ((currentMode != lastEditState) || (shapeVariant != lastEffectValue));
            if (doMaskHandler) {
                lastEditState = currentMode;
                lastEffectValue = shapeVariant;
                // Set for modes that also show the shared mask and resize controls
                boolean showDefaultPanel = false;
                // Apart from invertButton, this switch only makes controls visible. It never hides
                // the previous mode's controls.
                switch (currentMode) {
                    case 0:
                        switch (shapeVariant) {
                            case 0:
                                button3.setVisibility(View.VISIBLE);
                                maskStrokeSeek.setVisibility(View.VISIBLE);
                                label10.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                            case 2:
                                button3.setVisibility(View.VISIBLE);
                                button5.setVisibility(View.VISIBLE);
                                label10.setVisibility(View.VISIBLE);
                                maskStrokeSeek.setVisibility(View.VISIBLE);
                                label9.setVisibility(View.VISIBLE);
                                maskRotationSeek.setVisibility(View.VISIBLE);
                                cornerRadiusLabel.setVisibility(View.VISIBLE);
                                contrastSeek.setVisibility(View.VISIBLE);
                                cornersLabel.setVisibility(View.VISIBLE);
                                cornersSeek.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                button3.setVisibility(View.VISIBLE);
                                label10.setVisibility(View.VISIBLE);
                                maskStrokeSeek.setVisibility(View.VISIBLE);
                                label9.setVisibility(View.VISIBLE);
                                maskRotationSeek.setVisibility(View.VISIBLE);
                                cornerRadiusLabel.setVisibility(View.VISIBLE);
                                contrastSeek.setVisibility(View.VISIBLE);
                                label12.setVisibility(View.VISIBLE);
                                depthSeek.setVisibility(View.VISIBLE);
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
                        button3.setVisibility(View.VISIBLE);
                        maskRotationSeek.setEnabled(false);
                        button5.setVisibility(View.VISIBLE);
                        label8.setVisibility(View.VISIBLE);
                        intervalSeek.setVisibility(View.VISIBLE);
                        label9.setVisibility(View.VISIBLE);
                        maskRotationSeek.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        button5.setVisibility(View.VISIBLE);
                        gestureMoveLabel.setText(getString(R.string.bend));
                        gestureMoveLabel.setVisibility(View.VISIBLE);
                        gestureMoveButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        button5.setVisibility(View.VISIBLE);
                        button1.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        button5.setVisibility(View.VISIBLE);
                        button1.setVisibility(View.VISIBLE);
                        fractureLabel.setVisibility(View.VISIBLE);
                        fractureSeek.setVisibility(View.VISIBLE);
                        fractLengthLabel.setVisibility(View.VISIBLE);
                        fractLengthSeek.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setText(getString(R.string.stroke));
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        button3.setVisibility(View.VISIBLE);
                        maskRotationSeek.setEnabled(false);
                        button5.setVisibility(View.VISIBLE);
                        label8.setVisibility(View.VISIBLE);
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
                        // Restores the three adjust seek bars from the saved values before the
                        // panel opens.
                        colorSeek.setProgress(savedJValue);
                        seekBar15.setProgress(colorChoice);
                        alignSeek.setProgress(savedBrightness);
                        showPreviewPanel(adjustPanel, adjustIcon);
                        break;
                    case 7:
                        button3.setVisibility(View.VISIBLE);
                        label10.setVisibility(View.VISIBLE);
                        maskStrokeSeek.setVisibility(View.VISIBLE);
                        label9.setVisibility(View.VISIBLE);
                        maskRotationSeek.setVisibility(View.VISIBLE);
                        gestureMoveLabel.setText(getString(R.string.move));
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureMoveLabel.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureMoveButton.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        button1.setVisibility(View.VISIBLE);
                        label11.setVisibility(View.VISIBLE);
                        partNumberSeek.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        button3.setVisibility(View.VISIBLE);
                        label10.setVisibility(View.VISIBLE);
                        maskStrokeSeek.setVisibility(View.VISIBLE);
                        label9.setVisibility(View.VISIBLE);
                        maskRotationSeek.setVisibility(View.VISIBLE);
                        gestureMoveLabel.setText(getString(R.string.move));
                        gestureResizeLabel.setText(getString(R.string.resize));
                        gestureMoveLabel.setVisibility(View.VISIBLE);
                        gestureResizeLabel.setVisibility(View.VISIBLE);
                        gestureMoveButton.setVisibility(View.VISIBLE);
                        gestureResizeButton.setVisibility(View.VISIBLE);
                        // A null detectedFaces still shows the shared panel. Only a result that
                        // exists but holds no faces gives the toast, with no panel.
                        if ((detectedFaces != null) && (detectedFaces.size() == 0)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.could_not_detect_face), Toast.LENGTH_SHORT).show();
                        } else {
                            showDefaultPanel = true;
                        }
                        break;
                    case 10:
                        showDefaultPanel = true;
                        break;
                    // Modes 89 to 96 change only invertButton. Mode 90 has no case and changes
                    // nothing.
                    case 89:
                        invertButton.setText(getString(R.string.invert));
                        invertButton.setVisibility(View.VISIBLE);
                        break;
                    case 91:
                        invertButton.setVisibility(View.GONE);
                        break;
                    case 92:
                        invertButton.setText(getString(R.string.invert));
                        invertButton.setVisibility(View.VISIBLE);
                        break;
                    case 93:
                        invertButton.setText(getString(R.string.invert));
                        invertButton.setVisibility(View.VISIBLE);
                        break;
                    case 94:
                        invertButton.setVisibility(View.GONE);
                        break;
                    case 95:
                        invertButton.setText(getString(R.string.rotate));
                        invertButton.setVisibility(View.VISIBLE);
                        break;
                    case 96:
                        invertButton.setText(getString(R.string.rotate));
                        invertButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                if (showDefaultPanel) {
                    button3.setVisibility(View.VISIBLE);
                    label10.setVisibility(View.VISIBLE);
                    maskStrokeSeek.setVisibility(View.VISIBLE);
                    label9.setVisibility(View.VISIBLE);
                    maskRotationSeek.setVisibility(View.VISIBLE);
                    gestureResizeLabel.setText(getString(R.string.resize));
                    gestureResizeLabel.setVisibility(View.VISIBLE);
                    gestureResizeButton.setVisibility(View.VISIBLE);
                }
            }
            // Shown even when resultBitmap is null, in which case the overlay is cleared.
            pictureOverlayImage.setImageBitmap(resultBitmap);
            // Hides menu item 0 again once the offsets are back to zero, for example after
            // centering.
            if (flagE && (offsetX == 0) && (offsetY == 0)) {
                flagE = false;
                invalidateOptionsMenu();
            }
            imageToolButton20.clearAnimation();
            imageToolButton20.setVisibility(View.GONE);
            // Clearing both flags last re-enables touch, centering and the radius seek bar.
            isTracking = false;
            busy = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also set here because onTouchEvent starts this task without setting busy itself.
            busy = true;
            imageToolButton20.setVisibility(View.VISIBLE);
            imageToolButton20.startAnimation(fadeAnimation);
            // The net effect is autoReset = autoReset && !flagB. A true value survives only while
            // flagB is false.
            if (!autoReset || flagB) {
                autoReset = false;
            }
        }
    }

    private class LoadImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Preferences are read on the background thread before the first decode.
            preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // A missing "resolution" key gives index 2, which is 1500 px.
            resolutionIndex = preferences.getInt("resolution", 2);
            promoStep = preferences.getInt("promo_step", 0);
            // Each index adds 210 px, from 1080 at index 0 to 1920 at index 4. For example, index
            // 3 gives 1710. An unknown index keeps the current value, which starts at 1500.
            switch (resolutionIndex) {
                case 0x0:
                    delayMillis = 1080;
                    break;
                case 0x1:
                    delayMillis = 1290;
                    break;
                case 0x2:
                    delayMillis = 1500;
                    break;
                case 0x3:
                    delayMillis = 1710;
                    break;
                case 0x4:
                    delayMillis = 1920;
                    break;
                default:
                    break;
            }
            try {
                // If decoding fails, the exception is only logged and sourceBitmap keeps its
                // previous value, which is null on the first load.
                sourceBitmap = MaskBitmapFactory.scaleToFit(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), delayMillis);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
            sourceBitmap = MaskBitmapFactory.scaleToFit(sourceBitmap, delayMillis);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // With no image, nothing below runs, and the controls stay disabled.
            if (sourceBitmap == null) {
                openSettings();
                return;
            }
            // originalBitmap and sourceBitmap are the same object here, not copies.
            originalBitmap = sourceBitmap;
            pictureImage.setImageBitmap(sourceBitmap);
            // effectId and effectAlpha hold the scaled width and height.
            effectId = sourceBitmap.getWidth();
            effectAlpha = sourceBitmap.getHeight();
            // Rejects images whose sides differ by a factor of 3 or more. For example, 1500x500 is
            // refused because 1500 >= 3*500, while 1500x501 is accepted.
            if (effectId >= effectAlpha * 3 || effectAlpha >= effectId * 3) {
                Toast.makeText(getApplicationContext(), getString(R.string.aspect_ratio_not), Toast.LENGTH_SHORT).show();
                finish();
            }
            // The edit controls are enabled only after an image has loaded. This keeps the mode
            // panels from starting tasks on a null sourceBitmap.
            panelLayout08.setVisibility(View.VISIBLE);
            adjustIcon.setEnabled(true);
            maskToggleImage.setEnabled(true);
            filterToggleImage.setEnabled(true);
            effectToggleImage.setEnabled(true);
            colorToggleImage.setEnabled(true);
            cropIcon.setEnabled(true);
            imageToolButton20.clearAnimation();
            imageToolButton20.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the same animated indicator that EffectTask uses. It is hidden again in
            // onPostExecute only when an image loaded.
            imageToolButton20.setVisibility(View.VISIBLE);
            imageToolButton20.startAnimation(fadeAnimation);
        }
    }
}
