package sax.com.saxscreenmirroring.util;

import android.content.Context;

/**
 * The app's own settings that are not on the settings screen.
 */
public class PreferenceManager {

    /**
     * Ads are on until the stored flag turns them off. Nothing in the app sets it.
     */
    public static boolean isAdsEnabled(Context context) {
        // This is the default shared preferences store that the settings screen also writes. A
        // missing key reads as true.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ads_enabled", true);
    }
}
