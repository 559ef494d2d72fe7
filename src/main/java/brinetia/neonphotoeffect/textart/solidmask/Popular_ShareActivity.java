/*
 * Shows the image at AppConfig.shareImageUri and offers buttons that share it as a PNG through
 * ACTION_SEND. The Facebook, Instagram, Twitter and WhatsApp buttons first check that the app's
 * package is installed. They then launch the first resolved activity whose class name contains the
 * app's keyword; the "more" button opens the system chooser instead. Back and Home show the
 * interstitial when one is loaded and act only after it is dismissed; otherwise they act at once.
 * A native ad is filled into the layout once it loads, in the same way as on the settings screen.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Popular_ShareActivity extends Activity implements View.OnClickListener
{
    LinearLayout homeButton;
    LinearLayout backButton;

    ImageView backImage;
    LinearLayout mainLayout;
    RelativeLayout facebookButton;
    /**
     * Set when Home is tapped; no code shown here reads it.
     */
    String clickAction;
    RelativeLayout twitterButton;
    RelativeLayout whatsappButton;
    RelativeLayout instagramButton;
    RelativeLayout moreButton;

    /**
     * These three fields are shared by the share cases in onClick, and each case overwrites them
     * before use.
     */
    PackageManager packageManager;
    Intent shareIntent;
    List<ResolveInfo> shareTargets;
    /**
     * Created and loaded in onCreate, before any button can be tapped, so the isAdLoaded checks
     * never see null.
     */
    private InterstitialAd      interstitialAd;

    private NativeAd      nativeAd;
    private LinearLayout         adView;
    private LinearLayout         adContainer;

    /**
     * Builds the same ad views as Popular_SettingActivity, but inflates R.layout.native120. The ad
     * views stay empty if loading fails.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, AppConfig.nativeAdPlacementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(Popular_ShareActivity.this);
                // Add the Ad view into the ad container.
                adView = (LinearLayout) inflater.inflate(R.layout.native120, adContainer, false);
                adContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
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
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(Popular_ShareActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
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

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so the catch turns a
     * missing app into false.
     */
    @SuppressLint("WrongConstant")
    private boolean isAppInstalled(String str)
    {
        boolean installed;
        try
        {
            getPackageManager().getPackageInfo(str, PackageManager.GET_ACTIVITIES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException unused)
        {
            installed = false;
        }
        return installed;
    }

    /**
     * Must run after setContentView, because every lookup searches the layout set in onCreate.
     */
    private void findViews()
    {
        backButton = (LinearLayout)       findViewById(R.id.llBackBtn);
        homeButton = (LinearLayout)       findViewById(R.id.llHomeBtn);
        backImage = (ImageView)           findViewById(R.id.ivBackImage);
        mainLayout = (LinearLayout)       findViewById(R.id.lin_main);
        instagramButton = (RelativeLayout)findViewById(R.id.rlInstagram);
        facebookButton = (RelativeLayout) findViewById(R.id.rlFacebook);
        twitterButton = (RelativeLayout)  findViewById(R.id.rlTwitter);
        whatsappButton = (RelativeLayout) findViewById(R.id.rlWhatsapp);
        moreButton = (RelativeLayout)     findViewById(R.id.rlMore);
        backButton = (LinearLayout)       findViewById(R.id.llBackBtn);
    }

    /**
     * Every button routes to onClick, which tells them apart by view id; findViews must have run
     * first or these fields are null.
     */
    private void setClickListeners()
    {
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

    }

    /**
     * When isAdLoaded() returns true, finish is deferred to onInterstitialDismissed after show().
     * Otherwise the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isAdLoaded()) {
            // Replaces any listener set earlier by Back or Home, so the dismissal runs only the
            // action of the latest tap.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError error) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reloaded before finishing, matching the pattern used elsewhere for the
                    // shared interstitial object.
                    interstitialAd.loadAd();
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * Dispatches on the clicked view's id. The share cases return early with a Toast when the
     * target app is missing, and otherwise build an explicit ACTION_SEND intent.
     */
    @Override
    @SuppressLint({"SdCardPath", "WrongConstant"})
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.llBackBtn:
                // Delegating to onBackPressed gives the on-screen back button the same ad gating
                // as the system back key.
                onBackPressed();
                break;
            case R.id.llHomeBtn:
                clickAction = "btn_done";
                if (interstitialAd.isAdLoaded())
                {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, com.facebook.ads.AdError error) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            Intent intent = new Intent(Popular_ShareActivity.this, Popular_MainActivity.class);
                            // CLEAR_TOP clears any activities above an existing main activity in
                            // the task, so the user returns to it and not to a second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    // Same navigation as the ad callback, used when isAdLoaded() returns false.
                    Intent intent = new Intent(this, Popular_MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.rlFacebook:
                // The package check comes first so that a missing app gives a Toast instead of an
                // intent that no activity matches.
                if (!isAppInstalled("com.facebook.katana"))
                {
                    Toast.makeText(getApplicationContext(), "Facebook application is not installed.", Toast.LENGTH_SHORT).show();

                    return;
                }

                Intent facebookIntent = new Intent("android.intent.action.SEND");
                facebookIntent.setType("image/png");
                // getTag with a key returns null when no tag is stored under that key, in which
                // case the subject extra is null.
                facebookIntent.putExtra("android.intent.extra.SUBJECT", (String) view.getTag(R.string.app_name));
                // The image goes in EXTRA_STREAM, so the target app reads the file URI stored by
                // CreationAdapter.
                facebookIntent.putExtra("android.intent.extra.STREAM", AppConfig.shareImageUri);
                packageManager = view.getContext().getPackageManager();
                // Flag 0 lists every activity that accepts an image/png ACTION_SEND, from all
                // installed apps.
                shareTargets   = packageManager.queryIntentActivities(facebookIntent, 0);
                for (ResolveInfo resolve : shareTargets)
                {
                    // The match is on the activity class name, not the package; the first match
                    // wins. If none matches, nothing is launched and no message is shown.
                    if (resolve.activityInfo.name.contains("facebook"))
                    {
                        ActivityInfo name = resolve.activityInfo;
                        ComponentName comp = new ComponentName(name.applicationInfo.packageName, name.name);
                        facebookIntent.addCategory("android.intent.category.LAUNCHER");
                        // NEW_TASK starts the target in its own task; setFlags replaces any flags
                        // set earlier on this intent.
                        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        // Setting the component makes the intent explicit, so the system skips the
                        // chooser and opens this activity.
                        facebookIntent.setComponent(comp);
                        startActivity(facebookIntent);
                        break;
                    }
                }
                break;
            case R.id.rlInstagram:
                if (!isAppInstalled("com.instagram.android"))
                {
                    Toast.makeText(getApplicationContext(), "Instagram application is not installed.", Toast.LENGTH_SHORT).show();
                    return;
                }

                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/png");
                shareIntent.putExtra("android.intent.extra.SUBJECT", (String) view.getTag(R.string.app_name));
                shareIntent.putExtra("android.intent.extra.STREAM", AppConfig.shareImageUri);
                // Uses a local list instead of the shared shareTargets field, but the matching
                // works the same way as in the Facebook case.
                List<ResolveInfo> resolveInfo = view.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resolve : resolveInfo)
                {
                    if (resolve.activityInfo.name.contains("instagram"))
                    {
                        ActivityInfo name = resolve.activityInfo;
                        ComponentName comp = new ComponentName(name.applicationInfo.packageName, name.name);
                        shareIntent.addCategory("android.intent.category.LAUNCHER");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(comp);
                        startActivity(shareIntent);
                        break;
                    }
                }
                break;
            case R.id.rlMore:
                // No install check and no subject; the chooser lists every app that accepts the
                // image.
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("image/png");
                share.putExtra("android.intent.extra.STREAM", AppConfig.shareImageUri);
                startActivity(Intent.createChooser(share, "Share Image"));
                break;
            case R.id.rlTwitter:
                if (!isAppInstalled("com.twitter.android"))
                {
                    Toast.makeText(getApplicationContext(), "Twitter application is not installed.", Toast.LENGTH_SHORT).show();

                    return;
                }

                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/png");
                shareIntent.putExtra("android.intent.extra.SUBJECT", (String) view.getTag(R.string.app_name));
                shareIntent.putExtra("android.intent.extra.STREAM", AppConfig.shareImageUri);
                packageManager = view.getContext().getPackageManager();
                shareTargets   = packageManager.queryIntentActivities(shareIntent, 0);
                // An explicit iterator does the same thing as the for-each loops in the other
                // cases: it stops at the first class name containing the keyword.
                Iterator<ResolveInfo> iterator = shareTargets.iterator();

                while (iterator.hasNext())
                {
                    ResolveInfo resolve = iterator.next();
                    if (resolve.activityInfo.name.contains("twitter"))
                    {
                        ActivityInfo activityInfo3 = resolve.activityInfo;
                        ComponentName componentName = new ComponentName(activityInfo3.applicationInfo.packageName, activityInfo3.name);
                        shareIntent.addCategory("android.intent.category.LAUNCHER");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(componentName);
                        startActivity(shareIntent);
                        break;
                    }
                }
                break;
            case R.id.rlWhatsapp:
                if (!isAppInstalled("com.whatsapp"))
                {
                    Toast.makeText(getApplicationContext(), "Whatsapp application is not installed.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Follows the same steps as the other share cases, with the "whatsapp" keyword.
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/png");
                shareIntent.putExtra("android.intent.extra.SUBJECT", (String) view.getTag(R.string.app_name));
                shareIntent.putExtra("android.intent.extra.STREAM", AppConfig.shareImageUri);
                packageManager = view.getContext().getPackageManager();
                shareTargets   = packageManager.queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resolve : shareTargets)
                {
                    if (resolve.activityInfo.name.contains("whatsapp"))
                    {
                        ActivityInfo activityInfo2 = resolve.activityInfo;
                        ComponentName comp = new ComponentName(activityInfo2.applicationInfo.packageName, activityInfo2.name);
                        shareIntent.addCategory("android.intent.category.LAUNCHER");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(comp);
                        startActivity(shareIntent);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.popular_share);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Called after setContentView so that the ad callback can find its containers.
        loadNativeAd();

        interstitialAd = new InterstitialAd(this, AppConfig.interstitialAdPlacementId);
        interstitialAd.loadAd();

        findViews();
        // Shows the URI that CreationAdapter stored before starting this activity.
        backImage.setImageURI(AppConfig.shareImageUri);
        setClickListeners();
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where onCreate did not reach the interstitial creation.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
