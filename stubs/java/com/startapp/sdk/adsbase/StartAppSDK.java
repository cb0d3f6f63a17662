/*
 * Stand-in for the StartApp ad SDK's StartAppSDK class (the ad SDK is not rebuilt here). It only
 * hands on to the app's own SDK set-up.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

import app.setup.SdkInitializer;

public class StartAppSDK {

    // appId and returnAds belong to the ad service and are not used.
    public static void init(Context context, String appId, boolean returnAds) {
        SdkInitializer.initialize(context);
    }

}
