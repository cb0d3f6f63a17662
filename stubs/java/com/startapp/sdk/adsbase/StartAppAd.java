/*
 * Stand-in for the StartApp ad SDK's StartAppAd class (the ad SDK is not rebuilt here). It shows
 * no ads.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    // No ad is shown.
    public static void showAd(Context context) {
    }

    // No ad is shown on leaving a screen.
    public static void onBackPressed(Context context) {
    }

}
