// Stand-in for the Start.io (StartApp) ad SDK, which is an outside ad service: it counts the ads
// asked for and shows no real ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    public static int adsShown;

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
        adsShown++;
    }
}
