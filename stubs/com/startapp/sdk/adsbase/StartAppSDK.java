// Stand-in for the Start.io (StartApp) ad SDK, which is an outside ad service: it keeps the app id
// it is started with and shows no real ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    public static String appId;

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        StartAppSDK.appId = appId;
    }
}
