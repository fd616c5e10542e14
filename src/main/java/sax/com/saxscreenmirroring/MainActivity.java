/*
 * Runs the home screen of a screen-mirroring app. It shows a generated room code and lets the user
 * either share this device's screen under that code or type another device's code to watch it. It
 * then launches the matching call activity. Both launch paths read a long list of media and
 * data-channel settings, each from the default shared preferences or, when asked, from the
 * launching intent's extras, and pack them into an Intent for ScreenMirrorCallActivity or
 * ViewMirrorCallActivity. onCreate must assign the preference keys and the SharedPreferences
 * handle before requestPermissions runs, because that call can reach onPermissionsGranted and
 * connectToRoom at once. The static callActive flag ties an auto-started call to onActivityResult,
 * which then finishes this activity.
 */
package sax.com.saxscreenmirroring;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.Random;

import sax.com.saxscreenmirroring.util.PreferenceManager;
import sax.com.saxscreenmirroring.wrtc.ScreenMirrorCallActivity;
import sax.com.saxscreenmirroring.wrtc.SettingsActivity;
import sax.com.saxscreenmirroring.wrtc.ViewMirrorCallActivity;
import sax.screen.mirroring.Screen.Share.R;

public class MainActivity extends BaseActivity{

    /**
     * Request code that both launch methods pass to startActivityForResult. onActivityResult
     * reacts only to this code, and only while callActive is set.
     */
    private static final int CONNECTION_REQUEST = 1;
    /**
     * Static, so it outlives this instance and is shared by every MainActivity. connectToRoom sets
     * it to its commandLineRun argument just before launching. onPermissionsGranted skips
     * auto-connect while it is true, and onActivityResult clears it and finishes this activity.
     */
    public static boolean callActive = false;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later. A second press
     * while it is still true exits.
     */
    public boolean backPressedOnce = false;
    public TextView codeTextView;
    /**
     * Default shared preferences, filled with the XML defaults in onCreate. Every sharedPref
     * helper and both connect methods read it, so it must be assigned before any of them run.
     */
    public SharedPreferences sharedPreferences;

    /**
     * Preference key names looked up from string resources in onCreate. The connect methods pass
     * these straight to sharedPreferences instead of going through the helpers, so they must be
     * set before any connect call.
     */
    public String resolutionKey;
    public String fpsKey;
    public String maxVideoBitrateKey;
    public String maxVideoBitrateValueKey;
    public String startAudioBitrateKey;
    public String startAudioBitrateValueKey;
    public String roomServerUrlKey;
    public String roomKey;
    /**
     * Code shown to the user and used as the room id when sharing the screen. It starts empty so
     * that StartMirroring can refuse to connect when no code has been generated. onCreate and
     * refreshcode replace it.
     */
    public String roomCode = "";


    /**
     * Sets up the ad SDK, the layout and the preferences, then starts the permission flow and
     * shows a fresh room code. The order matters: the keys and sharedPreferences are assigned
     * before requestPermissions, because that call may synchronously reach onPermissionsGranted
     * and connectToRoom, which read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises the ad SDK with the app id from resources and turns off its splash ad before
        // any layout is shown.
        StartAppSDK.init(this, getString(R.string.start_app_aduint), false);
        StartAppAd.disableSplash();

        // Must come before the findViewById call for the code label, which finds nothing until
        // this layout is inflated.
        setContentView(R.layout.activity_main);

        // With readAgain false, the defaults from R.xml.preferences are applied only if they have
        // never been applied before. Values the user has already changed are kept.
        android.preference.PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // Get setting keys.
        resolutionKey = getString(R.string.pref_resolution_key);
        fpsKey = getString(R.string.pref_fps_key);
        maxVideoBitrateKey = getString(R.string.pref_maxvideobitrate_key);
        maxVideoBitrateValueKey =
                getString(R.string.pref_maxvideobitratevalue_key);
        startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
        startAudioBitrateValueKey =
                getString(R.string.pref_startaudiobitratevalue_key);
        roomServerUrlKey = getString(R.string.pref_room_server_url_key);
        roomKey = getString(R.string.pref_room_key);

        // The label that onCreate and refreshcode both fill with the prefix "Your Code: " followed
        // by roomCode.
        codeTextView = findViewById(R.id.tv);

        // Below API 23, or when nothing is missing, this can call onPermissionsGranted before
        // returning, which may start a call from an ACTION_VIEW intent. That path uses the stored
        // room preference, not roomCode, so it does not depend on the code generated on the next
        // line.
        requestPermissions();

        roomCode = RoomCodeGenerator.generateCode();

        // The label and roomCode are written together here, and refreshcode repeats the same pair
        // so the two never differ.
        codeTextView.setText("Your Code: " + roomCode);

    }

    /**
     * Click handler for the share-screen button. It refuses with a toast while roomCode is empty.
     * Otherwise it asks for confirmation, and on OK calls connectToRoom with the code and no
     * loopback, settings from preferences, runtime 0 and commandLineRun false.
     */
    public void StartMirroring(View view) {
        if (roomCode.equalsIgnoreCase("")) {
            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is built inside a UI-thread runnable. The isFinishing check skips showing it
        // when the activity is already closing by the time the runnable runs.
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }

                // Non-cancelable, so back and outside taps do nothing; the user must choose one of
                // the two buttons.
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Screen Mirror Sure?")
                        .setMessage("Above code share your other device to see this phone screen!")
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // commandLineRun is false, so connectToRoom leaves callActive
                                // false and the end of the call does not finish this screen.
                                connectToRoom(roomCode,false,false,false,0);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only the cancel path queues an ad; confirming goes straight to
                                // the call.
                                showAd();
                            }
                        }).show();
            }
        });

    }

    /**
     * Click handler for watching another device. It queues an ad, which shows 200 ms later, and
     * opens the code-entry dialog right away.
     */
    public void ViewVideo(View view) {
        showAd();
        showJoinCodeDialog();
    }

    /**
     * Builds a dialog from R.layout.alert_dialog and wires its own Submit and Cancel buttons. The
     * listeners capture the dialog and the views, so those locals are final.
     */
    public void showJoinCodeDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        LayoutInflater factory = getLayoutInflater();
        final View joinDialogView = factory.inflate(R.layout.alert_dialog, null);

        final EditText codeEditText = joinDialogView.findViewById(R.id.edt_comment);
        final Button submitButton = joinDialogView.findViewById(R.id.buttonSubmit);
        final Button cancelButton = joinDialogView.findViewById(R.id.buttonCancel);

        // Non-cancelable, so only the layout's two buttons can close the dialog.
        alertDialog.setCancelable(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so input made only of spaces counts as empty and
                // keeps the dialog open with a prompt.
                String code = codeEditText.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Plz Add Code", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Apart from the emptiness check, the code is passed as typed, as the room id,
                // with no loopback and settings from preferences.
                connectViewToRoom(code, false, false, false, 0);

                // Runs after the launch call returns. If validateUrl rejected the server URL, its
                // own alert is already showing and this dialog still closes.
                alertDialog.dismiss();
            }
        });
        // Cancel closes the dialog and then queues an ad. ViewVideo already queued one when the
        // dialog opened, so cancelling leads to two showAd calls.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                showAd();
            }
        });

        alertDialog.setView(joinDialogView);
        alertDialog.show();
    }

    /**
     * Get a value from the shared preference or from the intent, if it does not
     * exist the default is used.
     */
    public final String sharedPrefGetString(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        // With useFromIntent set, preferences are not consulted at all, so a missing extra yields
        // the resource default rather than the stored value. Otherwise attributeId is a string
        // resource holding the preference key name, which is resolved here before the lookup.
        String defaultValue = getString(defaultId);
        if (useFromIntent) {
            // getStringExtra gives null when the extra is absent, and that is the only case that
            // falls back to the default.
            String value = getIntent().getStringExtra(intentName);
            if (value != null) {
                return value;
            }
            return defaultValue;
        } else {
            String attributeName = getString(attributeId);
            return sharedPreferences.getString(attributeName, defaultValue);
        }
    }

    /**
     * Get a value from the shared preference or from the intent, if it does not
     * exist the default is used.
     */
    public final boolean sharedPrefGetBoolean(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        // Boolean.parseBoolean returns true only for the text "true" in any letter case, so a
        // default resource such as "yes" reads as false. On the intent path, getBooleanExtra falls
        // back to this default when the extra is absent.
        boolean defaultValue = Boolean.parseBoolean(getString(defaultId));
        if (useFromIntent) {
            return getIntent().getBooleanExtra(intentName, defaultValue);
        } else {
            String attributeName = getString(attributeId);
            return sharedPreferences.getBoolean(attributeName, defaultValue);
        }
    }

    /**
     * Get a value from the shared preference or from the intent, if it does not
     * exist the default is used.
     */
    public final int sharedPrefGetInteger(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        // The default resource is parsed without a guard, so it must hold a valid integer. Integer
        // preferences are stored as strings, so the preference path parses the stored text. For
        // example, "abc" falls back to the default, while "5" gives 5.
        String defaultString = getString(defaultId);
        int defaultValue = Integer.parseInt(defaultString);
        if (useFromIntent) {
            // getIntExtra returns the parsed resource default when the extra is absent. No string
            // parsing happens on this path.
            return getIntent().getIntExtra(intentName, defaultValue);
        } else {
            String attributeName = getString(attributeId);
            // The default is passed in string form, so a missing preference parses to the same
            // number as defaultValue.
            String value = sharedPreferences.getString(attributeName, defaultString);
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    /**
     * Gathers every call setting and starts ScreenMirrorCallActivity for a result, joining the
     * room on the server named by the stored room server URL. Each setting comes from the intent's
     * extras when useValuesFromIntent is true, and from preferences otherwise. For numbers, 0
     * means unset and falls back to preferences even on the intent path. Nothing starts if
     * validateUrl rejects the URL.
     */
    public final void connectToRoom(String roomId, boolean commandLineRun, boolean loopback, boolean useValuesFromIntent, int runTimeMs) {
        // Loopback ignores roomId and picks a random room name from 0 to 99999999, for example
        // "4821337", so each loopback run lands in a fresh room.
        String roomName = loopback ? Integer.toString(new Random().nextInt(100000000)) : roomId;

        // Get room server URL.
        String roomUrl = sharedPreferences.getString(roomServerUrlKey, getString(R.string.pref_room_server_url_default));

        // The room server URL above is always read from preferences, even when useValuesFromIntent
        // is set. The flags below go through sharedPrefGetBoolean, so they follow the intent
        // switch.
        boolean videoCallEnabled = sharedPrefGetBoolean(R.string.pref_videocall_key,
                "sax.com.saxscreenmirroring.VIDEO_CALL", R.string.pref_videocall_default, useValuesFromIntent);

        boolean screencaptureEnabled =
                sharedPrefGetBoolean(R.string.pref_screencapture_key, "sax.com.saxscreenmirroring.SCREENCAPTURE",
                        R.string.pref_screencapture_default, useValuesFromIntent);
        boolean captureToTexture = sharedPrefGetBoolean(R.string.pref_capturetotexture_key,
                "sax.com.saxscreenmirroring.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default, useValuesFromIntent);
        boolean flexfecEnabled = sharedPrefGetBoolean(R.string.pref_flexfec_key,
                "sax.com.saxscreenmirroring.FLEXFEC", R.string.pref_flexfec_default, useValuesFromIntent);

        // Use Camera2 option.
        boolean useCamera2 =
                sharedPrefGetBoolean(R.string.pref_camera2_key, "sax.com.saxscreenmirroring.CAMERA2", R.string.pref_camera2_default, useValuesFromIntent);

        // Get video resolution from settings.
        int videoWidth = 0;
        int videoHeight = 0;
        if (useValuesFromIntent) {
            videoWidth = getIntent().getIntExtra("sax.com.saxscreenmirroring.VIDEO_WIDTH", 0);
            videoHeight = getIntent().getIntExtra("sax.com.saxscreenmirroring.VIDEO_HEIGHT", 0);
        }
        // Intent values win only if at least one of them is nonzero; 0 by 0 means unset and
        // triggers the preference lookup. The setting is split on runs of spaces and the letter x.
        // A value like "1280 x 720" gives ["1280", "720"], so width 1280 and height 720. A value
        // with no separator yields one part and leaves both at 0, and a non-numeric part resets
        // both to 0.
        if (videoWidth == 0 && videoHeight == 0) {
            String resolution =
                    sharedPreferences.getString(resolutionKey, getString(R.string.pref_resolution_default));
            String[] dimensions = resolution.split("[ x]+");
            if (dimensions.length == 2) {
                try {
                    videoWidth = Integer.parseInt(dimensions[0]);
                    videoHeight = Integer.parseInt(dimensions[1]);
                } catch (NumberFormatException e) {
                    videoWidth = 0;
                    videoHeight = 0;
                }
            }
        }

        // Get camera fps from settings.
        int cameraFps = 0;
        if (useValuesFromIntent) {
            cameraFps = getIntent().getIntExtra("sax.com.saxscreenmirroring.VIDEO_FPS", 0);
        }
        // Same scheme for the frame rate, but only the first part is used. A value like "30 fps"
        // splits into ["30", "fps"] and yields 30, while a one-word value leaves 0.
        if (cameraFps == 0) {
            String fps = sharedPreferences.getString(fpsKey, getString(R.string.pref_fps_default));
            String[] fpsValues = fps.split("[ x]+");
            if (fpsValues.length == 2) {
                try {
                    cameraFps = Integer.parseInt(fpsValues[0]);
                } catch (NumberFormatException e) {
                    cameraFps = 0;
                }
            }
        }

        // Check capture quality slider flag.
        boolean captureQualitySlider = sharedPrefGetBoolean(R.string.pref_capturequalityslider_key,
                "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER",
                R.string.pref_capturequalityslider_default, useValuesFromIntent);

        // Get video and audio start bitrate.
        int videoStartBitrate = 0;
        if (useValuesFromIntent) {
            videoStartBitrate = getIntent().getIntExtra("sax.com.saxscreenmirroring.VIDEO_BITRATE", 0);
        }
        // The preference is used only when the stored bitrate type differs from its default type;
        // with the default type the bitrate stays 0. The value key then supplies the number, so a
        // stored "1700" gives 1700. It is parsed without the try and catch used for resolution and
        // fps, so the stored value must be numeric.
        if (videoStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_maxvideobitrate_default);
            String bitrateType = sharedPreferences.getString(maxVideoBitrateKey, bitrateTypeDefault);
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = sharedPreferences.getString(
                        maxVideoBitrateValueKey, getString(R.string.pref_maxvideobitratevalue_default));
                videoStartBitrate = Integer.parseInt(bitrateValue);
            }
        }

        int audioStartBitrate = 0;
        if (useValuesFromIntent) {
            audioStartBitrate = getIntent().getIntExtra("sax.com.saxscreenmirroring.AUDIO_BITRATE", 0);
        }
        // Audio follows the same rule as video, with its own type and value keys: 0 unless the
        // type differs from its default.
        if (audioStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
            String bitrateType = sharedPreferences.getString(startAudioBitrateKey, bitrateTypeDefault);
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = sharedPreferences.getString(startAudioBitrateValueKey,
                        getString(R.string.pref_startaudiobitratevalue_default));
                audioStartBitrate = Integer.parseInt(bitrateValue);
            }
        }

        String videoCodec = sharedPrefGetString(R.string.pref_videocodec_key,
                "sax.com.saxscreenmirroring.VIDEOCODEC", R.string.pref_videocodec_default, useValuesFromIntent);

        String audioCodec = sharedPrefGetString(R.string.pref_audiocodec_key,
                "sax.com.saxscreenmirroring.AUDIOCODEC", R.string.pref_audiocodec_default, useValuesFromIntent);

        boolean hwCodec = sharedPrefGetBoolean(R.string.pref_hwcodec_key,
                "sax.com.saxscreenmirroring.HWCODEC", R.string.pref_hwcodec_default, useValuesFromIntent);

        boolean noAudioProcessing = sharedPrefGetBoolean(R.string.pref_noaudioprocessing_key,
                "sax.com.saxscreenmirroring.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default, useValuesFromIntent);

        boolean aecDump = sharedPrefGetBoolean(R.string.pref_aecdump_key,
                "sax.com.saxscreenmirroring.AECDUMP", R.string.pref_aecdump_default, useValuesFromIntent);

        boolean saveInputAudioToFile =
                sharedPrefGetBoolean(R.string.pref_enable_save_input_audio_to_file_key,
                        "sax.com.saxscreenmirroring.SAVE_INPUT_AUDIO_TO_FILE", R.string.pref_enable_save_input_audio_to_file_default, useValuesFromIntent);

        boolean useOpenSLES = sharedPrefGetBoolean(R.string.pref_opensles_key,
                "sax.com.saxscreenmirroring.OPENSLES", R.string.pref_opensles_default, useValuesFromIntent);

        boolean disableBuiltInAEC = sharedPrefGetBoolean(R.string.pref_disable_built_in_aec_key,
                "sax.com.saxscreenmirroring.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default, useValuesFromIntent);

        boolean disableBuiltInAGC = sharedPrefGetBoolean(R.string.pref_disable_built_in_agc_key,
                "sax.com.saxscreenmirroring.DISABLE_BUILT_IN_AGC", R.string.pref_disable_built_in_agc_default, useValuesFromIntent);

        boolean disableBuiltInNS = sharedPrefGetBoolean(R.string.pref_disable_built_in_ns_key,
                "sax.com.saxscreenmirroring.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default, useValuesFromIntent);

        boolean disableWebRtcAGCAndHPF = sharedPrefGetBoolean(R.string.pref_disable_webrtc_agc_and_hpf_key,
                "sax.com.saxscreenmirroring.DISABLE_WEBRTC_GAIN_CONTROL", R.string.pref_disable_webrtc_agc_and_hpf_default, useValuesFromIntent);

        boolean displayHud = sharedPrefGetBoolean(R.string.pref_displayhud_key,
                "sax.com.saxscreenmirroring.DISPLAY_HUD", R.string.pref_displayhud_default, useValuesFromIntent);

        boolean tracing = sharedPrefGetBoolean(
                R.string.pref_tracing_key, "sax.com.saxscreenmirroring.TRACING", R.string.pref_tracing_default, useValuesFromIntent);

        boolean enableRtcEventLog = sharedPrefGetBoolean(R.string.pref_enable_rtceventlog_key,
                "sax.com.saxscreenmirroring.ENABLE_RTCEVENTLOG", R.string.pref_enable_rtceventlog_default, useValuesFromIntent);

        // Get datachannel options
        boolean dataChannelEnabled = sharedPrefGetBoolean(R.string.pref_enable_datachannel_key,
                "sax.com.saxscreenmirroring.DATA_CHANNEL_ENABLED", R.string.pref_enable_datachannel_default, useValuesFromIntent);

        boolean ordered = sharedPrefGetBoolean(
                R.string.pref_ordered_key, "sax.com.saxscreenmirroring.ORDERED", R.string.pref_ordered_default, useValuesFromIntent);

        boolean negotiated = sharedPrefGetBoolean(
                R.string.pref_negotiated_key, "sax.com.saxscreenmirroring.NEGOTIATED", R.string.pref_negotiated_default, useValuesFromIntent);

        // The data-channel integers go through sharedPrefGetInteger, so an unparsable stored value
        // falls back to its resource default instead of throwing.
        int maxRetrMs = sharedPrefGetInteger(R.string.pref_max_retransmit_time_ms_key,
                "sax.com.saxscreenmirroring.MAX_RETRANSMITS_MS", R.string.pref_max_retransmit_time_ms_default, useValuesFromIntent);

        int maxRetr =
                sharedPrefGetInteger(R.string.pref_max_retransmits_key, "sax.com.saxscreenmirroring.MAX_RETRANSMITS", R.string.pref_max_retransmits_default, useValuesFromIntent);

        int id = sharedPrefGetInteger(
                R.string.pref_data_id_key, "sax.com.saxscreenmirroring.ID", R.string.pref_data_id_default, useValuesFromIntent);

        String protocol = sharedPrefGetString(R.string.pref_data_protocol_key,
                "sax.com.saxscreenmirroring.PROTOCOL", R.string.pref_data_protocol_default, useValuesFromIntent);

        // Start the screen mirror call activity.


        if (validateUrl(roomUrl)) {
            // When validateUrl returns false it has already shown an alert, so an invalid URL
            // simply ends the method here. The URL becomes the intent's data, and the room name
            // and settings go in as extras under fixed key strings. Those strings must match what
            // ScreenMirrorCallActivity looks up.
            Uri uri = Uri.parse(roomUrl);
            Intent intent = new Intent(this, ScreenMirrorCallActivity.class);

            intent.setData(uri);
            // roomName, not roomId, is sent, so loopback runs carry the random name.
            intent.putExtra("sax.com.saxscreenmirroring.ROOMID", roomName);
            intent.putExtra("sax.com.saxscreenmirroring.LOOPBACK", loopback);
            intent.putExtra("sax.com.saxscreenmirroring.VIDEO_CALL", videoCallEnabled);
            intent.putExtra("sax.com.saxscreenmirroring.SCREENCAPTURE", screencaptureEnabled);
            intent.putExtra("sax.com.saxscreenmirroring.CAMERA2", useCamera2);
            intent.putExtra("sax.com.saxscreenmirroring.VIDEO_WIDTH", videoWidth);
            intent.putExtra("sax.com.saxscreenmirroring.VIDEO_HEIGHT", videoHeight);
            intent.putExtra("sax.com.saxscreenmirroring.VIDEO_FPS", cameraFps);
            intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
            intent.putExtra("sax.com.saxscreenmirroring.VIDEO_BITRATE", videoStartBitrate);
            intent.putExtra("sax.com.saxscreenmirroring.VIDEOCODEC", videoCodec);
            intent.putExtra("sax.com.saxscreenmirroring.HWCODEC", hwCodec);
            intent.putExtra("sax.com.saxscreenmirroring.CAPTURETOTEXTURE", captureToTexture);
            intent.putExtra("sax.com.saxscreenmirroring.FLEXFEC", flexfecEnabled);
            intent.putExtra("sax.com.saxscreenmirroring.NOAUDIOPROCESSING", noAudioProcessing);
            intent.putExtra("sax.com.saxscreenmirroring.AECDUMP", aecDump);
            intent.putExtra("sax.com.saxscreenmirroring.SAVE_INPUT_AUDIO_TO_FILE", saveInputAudioToFile);
            intent.putExtra("sax.com.saxscreenmirroring.OPENSLES", useOpenSLES);
            intent.putExtra("sax.com.saxscreenmirroring.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
            intent.putExtra("sax.com.saxscreenmirroring.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
            intent.putExtra("sax.com.saxscreenmirroring.DISABLE_BUILT_IN_NS", disableBuiltInNS);
            intent.putExtra("sax.com.saxscreenmirroring.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
            intent.putExtra("sax.com.saxscreenmirroring.AUDIO_BITRATE", audioStartBitrate);
            intent.putExtra("sax.com.saxscreenmirroring.AUDIOCODEC", audioCodec);
            intent.putExtra("sax.com.saxscreenmirroring.DISPLAY_HUD", displayHud);
            intent.putExtra("sax.com.saxscreenmirroring.TRACING", tracing);
            intent.putExtra("sax.com.saxscreenmirroring.ENABLE_RTCEVENTLOG", enableRtcEventLog);
            // Passes the caller's arguments through. From the buttons they are false and 0; from
            // onPermissionsGranted they are true and the intent's runtime.
            intent.putExtra("sax.com.saxscreenmirroring.CMDLINE", commandLineRun);
            intent.putExtra("sax.com.saxscreenmirroring.RUNTIME", runTimeMs);

            intent.putExtra("sax.com.saxscreenmirroring.DATA_CHANNEL_ENABLED", dataChannelEnabled);

            // The detailed data-channel extras are added only when the channel is enabled.
            // Otherwise only the enabled flag is sent.
            if (dataChannelEnabled) {
                intent.putExtra("sax.com.saxscreenmirroring.ORDERED", ordered);
                intent.putExtra("sax.com.saxscreenmirroring.MAX_RETRANSMITS_MS", maxRetrMs);
                intent.putExtra("sax.com.saxscreenmirroring.MAX_RETRANSMITS", maxRetr);
                intent.putExtra("sax.com.saxscreenmirroring.PROTOCOL", protocol);
                intent.putExtra("sax.com.saxscreenmirroring.NEGOTIATED", negotiated);
                intent.putExtra("sax.com.saxscreenmirroring.ID", id);
            }

            // These extras are copied only on the intent path, and hasExtra guards each one. Keys
            // the launching intent lacks therefore stay absent from the new intent instead of
            // arriving as null or 0.
            if (useValuesFromIntent) {
                if (getIntent().hasExtra("sax.com.saxscreenmirroring.VIDEO_FILE_AS_CAMERA")) {
                    String videoFileAsCamera =
                            getIntent().getStringExtra("sax.com.saxscreenmirroring.VIDEO_FILE_AS_CAMERA");
                    intent.putExtra("sax.com.saxscreenmirroring.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
                }

                if (getIntent().hasExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE")) {
                    String saveRemoteVideoToFile =
                            getIntent().getStringExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE");
                    intent.putExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
                }

                if (getIntent().hasExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
                    int videoOutWidth =
                            getIntent().getIntExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
                    intent.putExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
                }

                if (getIntent().hasExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
                    int videoOutHeight =
                            getIntent().getIntExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
                    intent.putExtra("sax.com.saxscreenmirroring.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
                }

            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Set just before launching, so that onActivityResult finishes this activity only for
            // runs started with commandLineRun true, such as the automatic ACTION_VIEW start in
            // onPermissionsGranted.
            callActive = commandLineRun;
            startActivityForResult(intent, CONNECTION_REQUEST);

        }
    }

    /**
     * Viewer counterpart of connectToRoom, using the same fallback rules. It does not read the
     * screen-capture preference, and it uses a different extra key prefix for most intent lookups
     * and for the extras it writes. It starts ViewMirrorCallActivity, never sets callActive, and
     * queues an ad after launching.
     */
    public final void connectViewToRoom(String roomId, boolean commandLineRun, boolean loopback, boolean useValuesFromIntent, int runTimeMs) {
        // Same loopback rule as connectToRoom: a random name from 0 to 99999999 replaces roomId.
        String roomName = loopback ? Integer.toString(new Random().nextInt(100000000)) : roomId;

        // Get room server URL.
        String roomUrl = sharedPreferences.getString(roomServerUrlKey, getString(R.string.pref_room_server_url_default));

        // The video-call flag is read from the intent under the same key as in connectToRoom. The
        // remaining intent lookups below use the other prefix.
        boolean videoCallEnabled = sharedPrefGetBoolean(R.string.pref_videocall_key,
                "sax.com.saxscreenmirroring.VIDEO_CALL", R.string.pref_videocall_default, useValuesFromIntent);

        boolean captureToTexture = sharedPrefGetBoolean(R.string.pref_capturetotexture_key,
                "moj.video.chat.local.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default, useValuesFromIntent);
        boolean flexfecEnabled = sharedPrefGetBoolean(R.string.pref_flexfec_key,
                "moj.video.chat.local.FLEXFEC", R.string.pref_flexfec_default, useValuesFromIntent);

        // Use Camera2 option.
        boolean useCamera2 =
                sharedPrefGetBoolean(R.string.pref_camera2_key, "moj.video.chat.local.CAMERA2", R.string.pref_camera2_default, useValuesFromIntent);

        // Get video resolution from settings.
        int videoWidth = 0;
        int videoHeight = 0;
        if (useValuesFromIntent) {
            videoWidth = getIntent().getIntExtra("moj.video.chat.local.VIDEO_WIDTH", 0);
            videoHeight = getIntent().getIntExtra("moj.video.chat.local.VIDEO_HEIGHT", 0);
        }
        // Resolution, fps and both bitrates follow exactly the rules traced in connectToRoom:
        // split on spaces and x, 0 means unset, and a bitrate is used only when its type differs
        // from the default.
        if (videoWidth == 0 && videoHeight == 0) {
            String resolution =
                    sharedPreferences.getString(resolutionKey, getString(R.string.pref_resolution_default));
            String[] dimensions = resolution.split("[ x]+");
            if (dimensions.length == 2) {
                try {
                    videoWidth = Integer.parseInt(dimensions[0]);
                    videoHeight = Integer.parseInt(dimensions[1]);
                } catch (NumberFormatException e) {
                    videoWidth = 0;
                    videoHeight = 0;
                }
            }
        }

        // Get camera fps from settings.
        int cameraFps = 0;
        if (useValuesFromIntent) {
            cameraFps = getIntent().getIntExtra("moj.video.chat.local.VIDEO_FPS", 0);
        }
        if (cameraFps == 0) {
            String fps = sharedPreferences.getString(fpsKey, getString(R.string.pref_fps_default));
            String[] fpsValues = fps.split("[ x]+");
            if (fpsValues.length == 2) {
                try {
                    cameraFps = Integer.parseInt(fpsValues[0]);
                } catch (NumberFormatException e) {
                    cameraFps = 0;
                }
            }
        }

        // Check capture quality slider flag.
        boolean captureQualitySlider = sharedPrefGetBoolean(R.string.pref_capturequalityslider_key,
                "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER",
                R.string.pref_capturequalityslider_default, useValuesFromIntent);

        // Get video and audio start bitrate.
        int videoStartBitrate = 0;
        if (useValuesFromIntent) {
            videoStartBitrate = getIntent().getIntExtra("moj.video.chat.local.VIDEO_BITRATE", 0);
        }
        if (videoStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_maxvideobitrate_default);
            String bitrateType = sharedPreferences.getString(maxVideoBitrateKey, bitrateTypeDefault);
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = sharedPreferences.getString(
                        maxVideoBitrateValueKey, getString(R.string.pref_maxvideobitratevalue_default));
                videoStartBitrate = Integer.parseInt(bitrateValue);
            }
        }

        int audioStartBitrate = 0;
        if (useValuesFromIntent) {
            audioStartBitrate = getIntent().getIntExtra("moj.video.chat.local.AUDIO_BITRATE", 0);
        }
        if (audioStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
            String bitrateType = sharedPreferences.getString(startAudioBitrateKey, bitrateTypeDefault);
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = sharedPreferences.getString(startAudioBitrateValueKey,
                        getString(R.string.pref_startaudiobitratevalue_default));
                audioStartBitrate = Integer.parseInt(bitrateValue);
            }
        }

        String videoCodec = sharedPrefGetString(R.string.pref_videocodec_key,
                "moj.video.chat.local.VIDEOCODEC", R.string.pref_videocodec_default, useValuesFromIntent);

        String audioCodec = sharedPrefGetString(R.string.pref_audiocodec_key,
                "moj.video.chat.local.AUDIOCODEC", R.string.pref_audiocodec_default, useValuesFromIntent);

        boolean hwCodec = sharedPrefGetBoolean(R.string.pref_hwcodec_key,
                "moj.video.chat.local.HWCODEC", R.string.pref_hwcodec_default, useValuesFromIntent);

        boolean noAudioProcessing = sharedPrefGetBoolean(R.string.pref_noaudioprocessing_key,
                "moj.video.chat.local.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default, useValuesFromIntent);

        boolean aecDump = sharedPrefGetBoolean(R.string.pref_aecdump_key,
                "moj.video.chat.local.AECDUMP", R.string.pref_aecdump_default, useValuesFromIntent);

        boolean saveInputAudioToFile =
                sharedPrefGetBoolean(R.string.pref_enable_save_input_audio_to_file_key,
                        "moj.video.chat.local.SAVE_INPUT_AUDIO_TO_FILE", R.string.pref_enable_save_input_audio_to_file_default, useValuesFromIntent);

        boolean useOpenSLES = sharedPrefGetBoolean(R.string.pref_opensles_key,
                "moj.video.chat.local.OPENSLES", R.string.pref_opensles_default, useValuesFromIntent);

        boolean disableBuiltInAEC = sharedPrefGetBoolean(R.string.pref_disable_built_in_aec_key,
                "moj.video.chat.local.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default, useValuesFromIntent);

        boolean disableBuiltInAGC = sharedPrefGetBoolean(R.string.pref_disable_built_in_agc_key,
                "moj.video.chat.local.DISABLE_BUILT_IN_AGC", R.string.pref_disable_built_in_agc_default, useValuesFromIntent);

        boolean disableBuiltInNS = sharedPrefGetBoolean(R.string.pref_disable_built_in_ns_key,
                "moj.video.chat.local.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default, useValuesFromIntent);

        boolean disableWebRtcAGCAndHPF = sharedPrefGetBoolean(R.string.pref_disable_webrtc_agc_and_hpf_key,
                "moj.video.chat.local.DISABLE_WEBRTC_GAIN_CONTROL", R.string.pref_disable_webrtc_agc_and_hpf_default, useValuesFromIntent);

        boolean displayHud = sharedPrefGetBoolean(R.string.pref_displayhud_key,
                "moj.video.chat.local.DISPLAY_HUD", R.string.pref_displayhud_default, useValuesFromIntent);

        boolean tracing = sharedPrefGetBoolean(
                R.string.pref_tracing_key, "moj.video.chat.local.TRACING", R.string.pref_tracing_default, useValuesFromIntent);

        boolean enableRtcEventLog = sharedPrefGetBoolean(R.string.pref_enable_rtceventlog_key,
                "moj.video.chat.local.ENABLE_RTCEVENTLOG", R.string.pref_enable_rtceventlog_default, useValuesFromIntent);

        // Get datachannel options
        boolean dataChannelEnabled = sharedPrefGetBoolean(R.string.pref_enable_datachannel_key,
                "moj.video.chat.local.DATA_CHANNEL_ENABLED", R.string.pref_enable_datachannel_default, useValuesFromIntent);

        boolean ordered = sharedPrefGetBoolean(
                R.string.pref_ordered_key, "moj.video.chat.local.ORDERED", R.string.pref_ordered_default, useValuesFromIntent);

        boolean negotiated = sharedPrefGetBoolean(
                R.string.pref_negotiated_key, "moj.video.chat.local.NEGOTIATED", R.string.pref_negotiated_default, useValuesFromIntent);

        int maxRetrMs = sharedPrefGetInteger(R.string.pref_max_retransmit_time_ms_key,
                "moj.video.chat.local.MAX_RETRANSMITS_MS", R.string.pref_max_retransmit_time_ms_default, useValuesFromIntent);

        int maxRetr =
                sharedPrefGetInteger(R.string.pref_max_retransmits_key, "moj.video.chat.local.MAX_RETRANSMITS", R.string.pref_max_retransmits_default, useValuesFromIntent);

        int id = sharedPrefGetInteger(
                R.string.pref_data_id_key, "moj.video.chat.local.ID", R.string.pref_data_id_default, useValuesFromIntent);

        String protocol = sharedPrefGetString(R.string.pref_data_protocol_key,
                "moj.video.chat.local.PROTOCOL", R.string.pref_data_protocol_default, useValuesFromIntent);

        // Start the view mirror call activity.


        if (validateUrl(roomUrl)) {
            Uri uri = Uri.parse(roomUrl);
            Intent intent = new Intent(this, ViewMirrorCallActivity.class);

            intent.setData(uri);
            // As in connectToRoom, the room name carries the random value in loopback runs.
            intent.putExtra("moj.video.chat.local.ROOMID", roomName);
            intent.putExtra("moj.video.chat.local.LOOPBACK", loopback);
            intent.putExtra("moj.video.chat.local.VIDEO_CALL", videoCallEnabled);
            // Always false here, regardless of the screen-capture preference, which this method
            // never reads.
            intent.putExtra("moj.video.chat.local.SCREENCAPTURE", false);
            intent.putExtra("moj.video.chat.local.CAMERA2", useCamera2);
            intent.putExtra("moj.video.chat.local.VIDEO_WIDTH", videoWidth);
            intent.putExtra("moj.video.chat.local.VIDEO_HEIGHT", videoHeight);
            intent.putExtra("moj.video.chat.local.VIDEO_FPS", cameraFps);
            intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
            intent.putExtra("moj.video.chat.local.VIDEO_BITRATE", videoStartBitrate);
            intent.putExtra("moj.video.chat.local.VIDEOCODEC", videoCodec);
            intent.putExtra("moj.video.chat.local.HWCODEC", hwCodec);
            intent.putExtra("moj.video.chat.local.CAPTURETOTEXTURE", captureToTexture);
            intent.putExtra("moj.video.chat.local.FLEXFEC", flexfecEnabled);
            intent.putExtra("moj.video.chat.local.NOAUDIOPROCESSING", noAudioProcessing);
            intent.putExtra("moj.video.chat.local.AECDUMP", aecDump);
            intent.putExtra("moj.video.chat.local.SAVE_INPUT_AUDIO_TO_FILE", saveInputAudioToFile);
            intent.putExtra("moj.video.chat.local.OPENSLES", useOpenSLES);
            intent.putExtra("moj.video.chat.local.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
            intent.putExtra("moj.video.chat.local.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
            intent.putExtra("moj.video.chat.local.DISABLE_BUILT_IN_NS", disableBuiltInNS);
            intent.putExtra("moj.video.chat.local.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
            intent.putExtra("moj.video.chat.local.AUDIO_BITRATE", audioStartBitrate);
            intent.putExtra("moj.video.chat.local.AUDIOCODEC", audioCodec);
            intent.putExtra("moj.video.chat.local.DISPLAY_HUD", displayHud);
            intent.putExtra("moj.video.chat.local.TRACING", tracing);
            intent.putExtra("moj.video.chat.local.ENABLE_RTCEVENTLOG", enableRtcEventLog);
            intent.putExtra("moj.video.chat.local.CMDLINE", commandLineRun);
            intent.putExtra("moj.video.chat.local.RUNTIME", runTimeMs);

            intent.putExtra("moj.video.chat.local.DATA_CHANNEL_ENABLED", dataChannelEnabled);

            // Same rule as in connectToRoom: the detailed data-channel extras are sent only while
            // the channel is enabled.
            if (dataChannelEnabled) {
                intent.putExtra("moj.video.chat.local.ORDERED", ordered);
                intent.putExtra("moj.video.chat.local.MAX_RETRANSMITS_MS", maxRetrMs);
                intent.putExtra("moj.video.chat.local.MAX_RETRANSMITS", maxRetr);
                intent.putExtra("moj.video.chat.local.PROTOCOL", protocol);
                intent.putExtra("moj.video.chat.local.NEGOTIATED", negotiated);
                intent.putExtra("moj.video.chat.local.ID", id);
            }

            if (useValuesFromIntent) {
                if (getIntent().hasExtra("moj.video.chat.local.VIDEO_FILE_AS_CAMERA")) {
                    String videoFileAsCamera =
                            getIntent().getStringExtra("moj.video.chat.local.VIDEO_FILE_AS_CAMERA");
                    intent.putExtra("moj.video.chat.local.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
                }

                if (getIntent().hasExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE")) {
                    String saveRemoteVideoToFile =
                            getIntent().getStringExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE");
                    intent.putExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
                }

                if (getIntent().hasExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
                    int videoOutWidth =
                            getIntent().getIntExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
                    intent.putExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
                }

                if (getIntent().hasExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
                    int videoOutHeight =
                            getIntent().getIntExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
                    intent.putExtra("moj.video.chat.local.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
                }

            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // callActive is not set here, so a viewer call that returns leaves this screen open
            // unless an earlier auto-start left the flag true.
            startActivityForResult(intent, CONNECTION_REQUEST);

            // Reached only after a valid URL launched the viewer. The ad posts 200 ms later, after
            // the call activity has been requested.
            showAd();
        }
    }

    /**
     * Lists the manifest permissions that are not yet granted, by reading this package's own
     * PackageInfo. Below API 23 permissions are granted at install, so it returns an empty array.
     * An unreadable package, or a manifest that requests no permissions, also gives an empty
     * array.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final String[] getMissingPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }

        PackageInfo info;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions and requestedPermissionsFlags to
            // be filled in.
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);

        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
        // When nothing is requested, the array is null rather than empty, hence this check before
        // the loop.
        if (info.requestedPermissions == null) {
            return new String[0];
        }

        ArrayList<String> missingPermissions = new ArrayList<>();
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            // requestedPermissionsFlags runs parallel to requestedPermissions, and a clear GRANTED
            // bit marks index i as missing. For example, with three declared permissions and only
            // the first granted, the last two are returned.
            if ((info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {
                missingPermissions.add(info.requestedPermissions[i]);
            }
        }
        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }

    /**
     * Handles only request code 2, the one requestPermissions uses. The grant arrays are ignored:
     * the missing set is recomputed from the package, so it reflects the current state.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            return;
        }

        String[] missingPermissions = getMissingPermissions();
        // Any permission still missing, even after some were granted, leads to the retry prompt.
        if (missingPermissions.length != 0) {
            // User didn't grant all the permissions.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.missing_permissions_try_again)
                    .setPositiveButton(R.string.yes,
                            (dialog, id)
                                    -> {
                                // User wants to try giving the permissions again.
                                dialog.cancel();
                                // Retrying loops back through requestPermissions, which asks again
                                // only for what is still missing.
                                requestPermissions();
                            })
                    .setNegativeButton(R.string.no,
                            (dialog, id)
                                    -> {
                                // User doesn't want to give the permissions.
                                dialog.cancel();
                                // Declining still continues as if granted, so an ACTION_VIEW
                                // auto-connect can start without every permission.
                                onPermissionsGranted();
                            })
                    .show();
        } else {
            // All permissions granted.
            onPermissionsGranted();
        }
    }

    /**
     * Entry point of the permission flow, called from onCreate. It either triggers the system
     * request, whose answer comes back to onRequestPermissionsResult with code 2, or goes straight
     * to onPermissionsGranted when nothing is missing or the device is below API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionsGranted();
            return;
        }

        String[] missingPermissions = getMissingPermissions();
        if (missingPermissions.length != 0) {
            requestPermissions(missingPermissions, 2);
        } else {
            onPermissionsGranted();
        }
    }

    // Return true if the URL can be used to join a room.
    public final boolean validateUrl(String url) {
        // Only http and https URLs pass. Anything else shows a non-cancelable alert that includes
        // the URL and returns false, so callers need not report the failure themselves.
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            return true;
        }

        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.invalid_url_title))
                .setMessage(getString(R.string.invalid_url_text, url))
                .setCancelable(false)
                .setNeutralButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // The neutral button only closes the alert. Callers have already
                            // stopped, so no connection follows.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .create()
                .show();


        return false;
    }

    /**
     * Auto-connects only when this activity was opened with ACTION_VIEW and no auto-started call
     * is active, so a normal launcher start does nothing here. The room comes from the stored room
     * preference, with "" if unset. Loopback, runtime and the useValuesFromIntent switch come from
     * the intent. commandLineRun is true, so the end of the call finishes this activity.
     */
    public final void onPermissionsGranted() {
        // Just connect if it's a fresh run.
        final Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && !callActive) {
            boolean loopback = intent.getBooleanExtra("sax.com.saxscreenmirroring.LOOPBACK", false);
            int runTimeMs = intent.getIntExtra("sax.com.saxscreenmirroring.RUNTIME", 0);
            boolean useValuesFromIntent = intent.getBooleanExtra("sax.com.saxscreenmirroring.USE_VALUES_FROM_INTENT", false);

            connectToRoom(sharedPreferences.getString(roomKey, ""), true, loopback, useValuesFromIntent, runTimeMs);
        }
    }

    /**
     * Below API 11 it uses the older text ClipboardManager, and from API 11 on a plain-text
     * ClipData with a fixed label. Both are reached through the given context's clipboard service.
     * An ad is queued after copying.
     */
    public final void copyToClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        showAd();
    }

    /**
     * Copies whatever roomCode currently holds, so after refreshcode it copies the new code. The
     * toast is shown unconditionally.
     */
    public void copy(View view) {
        copyToClipboard(this, roomCode);
        Toast.makeText(this, "Copy Success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the settings screen. Both connect methods query preferences on every call, so changes
     * made there apply to the next connection.
     */
    public void openSetting(View view) {
        startActivity(new Intent(MainActivity.this,SettingsActivity.class));
    }

    /**
     * Replaces roomCode and the label together. A call already launched received its room id as an
     * extra and is unaffected.
     */
    public void refreshcode(View view) {
        roomCode = RoomCodeGenerator.generateCode();
        codeTextView.setText("Your Code: " + roomCode);
        showAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for CONNECTION_REQUEST while callActive is set. It forwards the call's result
        // code as this activity's result, clears the static flag so a later ACTION_VIEW start can
        // auto-connect again, and closes this screen.
        if (requestCode == CONNECTION_REQUEST && callActive) {

            setResult(resultCode);

            callActive = false;
            finish();
        }
    }

    /**
     * Shares the room code followed by two newlines as plain text, with the app name as the
     * subject, through a chooser. Any exception is caught and ignored, so a failure leaves no
     * message.
     */
    public void share(View view) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareText = roomCode;
            shareText = shareText + "\n\n";
            i.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e) {

        }
    }

    /**
     * Returns at once when PreferenceManager.isAdsEnabled reports false. Otherwise it posts the ad
     * 200 ms later on a Handler bound to the calling thread's looper, using the application
     * context rather than this activity.
     */
    public final void showAd() {
        if(!PreferenceManager.isAdsEnabled(this)){
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartAppAd.showAd(getApplicationContext());
            }
        }, 200L);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. The first sets backPressedOnce and shows a hint, the
        // delayed runnable clears the flag, and only a press while the flag is set reaches the
        // default back handling.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);

        }
    }
}
