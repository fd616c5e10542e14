/*
 * Robolectric tests of the home screen. Helpers launch MainActivity, click its buttons by label,
 * answer its dialogs and read back the intents it starts. The tests check those intents' extras
 * against what the call activities read. Settings go through the default shared preferences, the
 * same store the settings screen writes. Static state is reset before each test.
 */
package sax.com.saxscreenmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import sax.com.saxscreenmirroring.wrtc.ScreenMirrorCallActivity;
import sax.com.saxscreenmirroring.wrtc.SettingsActivity;
import sax.com.saxscreenmirroring.wrtc.ViewMirrorCallActivity;
import sax.screen.mirroring.Screen.Share.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These statics keep their values between tests, so each test starts with no call active, no
     * ads counted and no ad app id.
     */
    @Before
    public void reset() {
        MainActivity.callActive = false;
        StartAppAd.adsShown = 0;
        StartAppSDK.appId = null;
    }

    /** MainActivity as the launcher starts it, its permission request left out of the started intents. */
    public static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    public static MainActivity launchView() {
        // A VIEW intent rather than the launcher's; with a saved room the tests show it going on
        // to a call, so its requests are left in place to be read.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Marks every permission the app requests as granted in Robolectric's package info, so the
     * launch below goes on without a permission request.
     */
    public static void grantPermissions() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    }

    /**
     * Default shared preferences: the store the settings screen writes and that ads_enabled is
     * read from.
     */
    public static SharedPreferences settings() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Preference keys are string resources, so they are looked up by id.
     */
    public static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Moves the main looper's clock ahead by ms and runs what became due; ads are counted only
     * after such a wait, e.g. idle(200).
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the home screen's button with this label, through its android:onClick. */
    public static void click(Activity activity, String label) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /**
     * idle(0) runs what the click posted without moving the clock.
     */
    public static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    /** Start mirroring, ok: the intent that starts the sharing call. */
    public static Intent startMirroring(MainActivity main) {
        click(main, "Start Mirroring");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return nextStartedActivity(main);
    }

    /** The next started intent; those started before it are dropped, so a call's own requests come next. */
    private static Intent nextStartedActivity(Activity activity) {
        // Null when nothing was started, which lets a test check that a call was refused.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        return intent;
    }

    /** View video, the code typed, Submit: the intent that starts the viewing call. */
    public static Intent viewVideo(MainActivity main, String code) {
        click(main, "View Video");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_comment)).setText(code);
        dialog.findViewById(R.id.buttonSubmit).performClick();
        return nextStartedActivity(main);
    }

    /**
     * On launch the ad app id is set, default settings are written, and a request that includes
     * CAMERA is made. The code always has six digits, since zero-padding turns 42 into "000042".
     */
    @Test
    public void startShowsACodeAfterTheAdSdkDefaultsAndPermissionRequest() {
        MainActivity main = launch();
        assertEquals(main.getString(R.string.start_app_aduint), StartAppSDK.appId);
        assertTrue(settings().contains(key(R.string.pref_videocodec_key)));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        assertTrue(main.codeTextView.getText().toString().matches("Your Code: \\d{6}"));
    }

    /**
     * The ad is not shown on the click itself but within the 200 ms waited for.
     */
    @Test
    public void refreshCodeShowsANewCodeThenAnAd() {
        MainActivity main = launch();
        String oldCode = main.roomCode;
        click(main, "Refresh Code");
        assertNotEquals(oldCode, main.roomCode);
        assertEquals("Your Code: " + main.roomCode, main.codeTextView.getText().toString());
        assertEquals(0, StartAppAd.adsShown);
        idle(200);
        assertEquals(1, StartAppAd.adsShown);
    }

    @Test
    public void copyPutsTheCodeOnTheClipboardThenAnAd() {
        MainActivity main = launch();
        click(main, "Copy Code");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(main.roomCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy Success", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertEquals(1, StartAppAd.adsShown);
    }

    /**
     * The shared text is the code followed by two line breaks, offered through a chooser titled
     * "choose one".
     */
    @Test
    public void shareOffersTheCodeInAChooser() {
        MainActivity main = launch();
        click(main, "Share Code");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("choose one", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.roomCode + "\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A value set on the settings screen shows up in the next call intent, so the call extras are
     * read from settings when each call starts.
     */
    @Test
    public void aSettingChangedOnTheSettingsScreenReachesTheNextCall() {
        MainActivity main = launch();
        click(main, "Settings");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((ListPreference) settings.findPreference(key(R.string.pref_videocodec_key))).setValue("VP9");
        assertEquals("VP9", startMirroring(main).getStringExtra("sax.com.saxscreenmirroring.VIDEOCODEC"));
    }

    /**
     * Confirming starts the sharing call on the default server with this code. Refusing shows an
     * ad and starts nothing. An empty code only shows a toast.
     */
    @Test
    public void startMirroringAsksThenStartsTheSharingCallForTheCode() {
        MainActivity main = launch();
        click(main, "Start Mirroring");
        assertEquals("Screen Mirror Sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenMirrorCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(main.getString(R.string.pref_room_server_url_default), intent.getDataString());
        assertEquals(main.roomCode, intent.getStringExtra("sax.com.saxscreenmirroring.ROOMID"));
        // A call started from the button hands no result on: the home screen stays.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());

        click(main, "Start Mirroring");
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        idle(200);
        assertEquals(1, StartAppAd.adsShown);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.roomCode = "";
        click(main, "Start Mirroring");
        assertEquals("Something Went Wrong!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A blank code shows a toast and keeps the dialog open, a typed code starts the viewing call
     * and closes it, and Cancel closes it too.
     */
    @Test
    public void viewVideoStartsTheViewingCallForATypedCodeOnly() {
        MainActivity main = launch();
        assertNull(viewVideo(main, "  "));
        assertEquals("Plz Add Code", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        idle(200);
        assertEquals(1, StartAppAd.adsShown);

        ((EditText) dialog.findViewById(R.id.edt_comment)).setText("123456");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertFalse(dialog.isShowing());
        assertEquals(ViewMirrorCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(main.getString(R.string.pref_room_server_url_default), intent.getDataString());
        assertEquals("123456", intent.getStringExtra("moj.video.chat.local.ROOMID"));

        click(main, "View Video");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonCancel).performClick();
        idle(200);
        assertEquals(4, StartAppAd.adsShown);
    }

    /**
     * A server URL that is not HTTP starts no call and shows the invalid URL dialog instead.
     */
    @Test
    public void aRoomServerUrlThatIsNotHttpStartsNoCall() {
        settings().edit().putString(key(R.string.pref_room_server_url_key), "ftp://localhost").commit();
        MainActivity main = launch();
        assertNull(startMirroring(main));
        assertEquals(main.getString(R.string.invalid_url_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Both permissions are refused: the dialog's positive button asks again with a new request,
     * and its negative button goes on without them to the call for the saved room 42.
     */
    @Test
    public void refusedPermissionsAreAskedForAgainOrGoneWithout() {
        settings().edit().putString(key(R.string.pref_room_key), "42").commit();
        MainActivity main = launchView();
        Object firstRequest = shadowOf(main).getLastRequestedPermission();
        assertFalse(MainActivity.callActive);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(2, new String[2], denied);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(firstRequest, shadowOf(main).getLastRequestedPermission());

        main.onRequestPermissionsResult(2, new String[2], denied);
        shadowOf(main).clearNextStartedActivities();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("42", shadowOf(main).getNextStartedActivity().getStringExtra("sax.com.saxscreenmirroring.ROOMID"));
    }

    /**
     * With permissions granted, a VIEW launch starts the call for a result as a command-line run.
     * That call's RESULT_OK then finishes the home screen with the same code.
     */
    @Test
    public void aViewLaunchConnectsToTheSavedRoomAndHandsTheResultOn() {
        grantPermissions();
        settings().edit().putString(key(R.string.pref_room_key), "42").commit();
        MainActivity main = launchView();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("42", intent.getStringExtra("sax.com.saxscreenmirroring.ROOMID"));
        assertTrue(intent.getBooleanExtra("sax.com.saxscreenmirroring.CMDLINE", false));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    }

    /**
     * A second press after 2000 ms counts as a first press again, and only a press right after it
     * exits.
     */
    @Test
    public void backExitsOnlyOnASecondPressWithinTwoSeconds() {
        MainActivity main = launch();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        idle(2000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * With ads_enabled false, the click and the wait count no ad.
     */
    @Test
    public void noAdIsShownWhenAdsAreOff() {
        settings().edit().putBoolean("ads_enabled", false).commit();
        MainActivity main = launch();
        click(main, "Copy Code");
        idle(200);
        assertEquals(0, StartAppAd.adsShown);
    }

    /**
     * Defaults of -2 make a missing extra fail instead of passing as 0 or -1. The first round
     * parses "1280 x 720" and "30 fps" and drops the 900 while the bitrate mode keeps its default.
     * A retransmit count of "abc" falls back to -1.
     */
    @Test
    public void callSettingsAreParsedWithTheirFallbacks() {
        MainActivity main = launch();
        settings().edit()
                .putString(key(R.string.pref_resolution_key), "1280 x 720")
                .putString(key(R.string.pref_fps_key), "30 fps")
                .putString(key(R.string.pref_maxvideobitratevalue_key), "900")
                .putBoolean(key(R.string.pref_enable_datachannel_key), true)
                .putString(key(R.string.pref_max_retransmits_key), "abc")
                .commit();
        Intent intent = startMirroring(main);
        assertEquals(1280, intent.getIntExtra("sax.com.saxscreenmirroring.VIDEO_WIDTH", -2));
        assertEquals(720, intent.getIntExtra("sax.com.saxscreenmirroring.VIDEO_HEIGHT", -2));
        assertEquals(30, intent.getIntExtra("sax.com.saxscreenmirroring.VIDEO_FPS", -2));
        assertEquals(0, intent.getIntExtra("sax.com.saxscreenmirroring.VIDEO_BITRATE", -2));
        assertEquals(-1, intent.getIntExtra("sax.com.saxscreenmirroring.MAX_RETRANSMITS", -2));

        // Second round: "1280 x abc" zeroes both sizes and a bare "30" gives fps 0, which the
        // sharer turns into the screen size and 30 fps. The mode "Manual" makes the saved 900 kbps
        // count.
        settings().edit()
                .putString(key(R.string.pref_resolution_key), "1280 x abc")
                .putString(key(R.string.pref_fps_key), "30")
                .putString(key(R.string.pref_maxvideobitrate_key), "Manual")
                .commit();
        intent = startMirroring(main);
        assertEquals(0, intent.getIntExtra("sax.com.saxscreenmirroring.VIDEO_WIDTH", -2));
        assertEquals(0, intent.getIntExtra("sax.com.saxscreenmirroring.VIDEO_HEIGHT", -2));
        assertEquals(0, intent.getIntExtra("sax.com.saxscreenmirroring.VIDEO_FPS", -2));
        assertEquals(900, intent.getIntExtra("sax.com.saxscreenmirroring.VIDEO_BITRATE", -2));
    }
}
