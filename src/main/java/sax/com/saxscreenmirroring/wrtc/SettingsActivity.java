package sax.com.saxscreenmirroring.wrtc;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import sax.screen.mirroring.Screen.Share.R;

/**
 * Shows the call settings. Changes land in the default shared preferences that MainActivity reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each preference stores its value in the default shared preferences as soon as it
        // changes, with no save step.
        addPreferencesFromResource(R.xml.preferences);
    }
}
