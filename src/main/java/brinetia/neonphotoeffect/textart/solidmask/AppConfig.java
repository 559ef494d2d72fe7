/*
 * Holds app-wide static values: ad placement IDs, the save folder name, and the image URI passed
 * between screens.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import android.net.Uri;

public class AppConfig {
    public static String nativeAdPlacementId = "YOUR_NATIVE_AD_PLACEMENT_ID";
    public static String interstitialAdPlacementId = "YOUR_INTERSTITIAL_AD_PLACEMENT_ID";

    public static String folderName = "Neon";
    /**
     * Set by CreationAdapter when an image is tapped, then read by Popular_ShareActivity in
     * onCreate and in every share intent.
     */
    public static Uri shareImageUri;
}
