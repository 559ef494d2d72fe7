/*
 * Settings screen with a seek bar that picks an output image size and a switch that controls face
 * detection, both saved in default SharedPreferences. The "resolution" key stores the seek bar
 * index and resolveImageSize turns it into a pixel size for the label. The "face" key stores the
 * inverse of the switch state. A native ad is requested in onCreate and filled into the layout
 * when it loads, then destroyed in onDestroy.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class Popular_SettingActivity extends AppCompatActivity
{
    /**
     * Cache of the last size computed by resolveImageSize; stays 0 until a handled index is seen.
     */
    private int               imageSize;
    /**
     * A seek bar index, not pixels; after onCreate it holds the saved value, or 2 when none is
     * saved.
     */
    private int               resolution       = 0;
    private boolean           faceDetection    = false;
    private SharedPreferences prefs;

    private NativeAd      nativeAd;
    private LinearLayout         adView;
    private LinearLayout         adContainer;


    /**
     * Maps indexes 0 to 4 to sizes that rise by 210 from 1080 to 1920; for example, progress 3
     * gives 1080 + 3 × 210 = 1710. Any other index leaves the field unchanged and returns the
     * previous size, or 0 if none was ever set.
     */
    private int resolveImageSize(int progress)
    {
        switch (progress)
        {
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
        }

        return imageSize;
    }

    /**
     * Loading is asynchronous. Views are inflated only in onAdLoaded, so the ad area stays empty
     * if loading fails, since onError does nothing.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, AppConfig.nativeAdPlacementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The container comes from the activity layout, so setContentView must already
                // have run, which onCreate ensures.
                adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(Popular_SettingActivity.this);
                // Add the Ad view into the ad container.
                adView = (LinearLayout) inflater.inflate(R.layout.native_back, adContainer, false);
                adContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                // The AdChoices icon goes into a separate container in the activity layout, not
                // inside the inflated ad view.
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(Popular_SettingActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button trigger ad clicks; the body and the
                // media view do not.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular_setting);

        // Called after setContentView so that the ad callback can find native_ad_container.
        loadNativeAd();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default index 2 makes the label show 1500; the default for "face" is true, so the
        // switch starts unchecked.
        resolution  = prefs.getInt("resolution", 2);
        faceDetection   = prefs.getBoolean("face", true);

        // This local TextView hides the int field of the same name within onCreate. It is final so
        // that both listeners can capture it.
        final TextView imageSize = (TextView) findViewById(R.id.tv_imageSize);
        // The first text has no reload prompt; only the later updates from the listeners add it.
        imageSize.setText("\n\n" + getString(R.string.image_size) +
                String.valueOf(resolveImageSize(resolution)));

        SeekBar seekImageSize = (SeekBar) findViewById(R.id.seekImageSize);
        // The listener is attached after this call, so setting the saved progress does not add the
        // reload prompt or write prefs.
        seekImageSize.setProgress(resolution);
        seekImageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                SharedPreferences.Editor editor = prefs.edit();
                // Writes only when the user lifts the finger, so it saves the last value that
                // onProgressChanged stored in resolution.
                editor.putInt("resolution", resolution);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The value is kept in the field until onStopTrackingTouch saves it.
                resolution = progress;
                imageSize.setText(getString(R.string.reload_image) + "\n\n" + getString(R.string.image_size) +
                        String.valueOf(resolveImageSize(resolution)));
            }
        });

        final Switch sw_detection = (Switch) findViewById(R.id.sw_glasses);
        // The switch shows the inverse of the setting: when it is checked, face detection is off.
        sw_detection.setChecked(!faceDetection);
        sw_detection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = prefs.edit();
                // Stored negated to match the switch: checking it saves face = false.
                editor.putBoolean("face", !isChecked);
                editor.apply();

                // resolution has not changed; the label is refreshed only to show the reload
                // prompt.
                imageSize.setText(getString(R.string.reload_image) + "\n\n" + getString(R.string.image_size) +
                        String.valueOf(resolveImageSize(resolution)));
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Adds the light navigation bar flag to the current flags; the constant needs API 26,
            // which the version check above ensures.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    public void onDestroy() {
        // nativeAd is always created in onCreate, so it is non-null here.
        nativeAd.destroy();
        super.onDestroy();
    }
}
