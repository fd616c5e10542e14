/*
 * Runs sharer and viewer calls end to end under Robolectric, against a room server started on a
 * free port for each test, with the stub PeerConnection building SDP and firing callbacks without
 * sending media. Each test launches MainActivity and builds call activities from the intents it
 * yields. sharer() and viewer() record each call so that the teardown can hang it up before the
 * server stops. waitUntil lets work that runs off the main looper catch up. The tests cover a full
 * offer/answer and hang-up, refused consent, a full room, a run with no room, a timed run and
 * camera capture.
 */
package sax.com.saxscreenmirroring.wrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sax.com.saxscreenmirroring.MainActivityTest.idle;
import static sax.com.saxscreenmirroring.MainActivityTest.key;
import static sax.com.saxscreenmirroring.MainActivityTest.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.StandInCapturer;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import roomserver.RoomServer;
import sax.com.saxscreenmirroring.MainActivity;
import sax.com.saxscreenmirroring.MainActivityTest;
import sax.screen.mirroring.Screen.Share.R;

@RunWith(RobolectricTestRunner.class)
public class MirrorCallTest {

    private HttpServer server;
    private MainActivity main;
    /**
     * Only calls built through sharer() or viewer() land here; activities a test builds directly
     * with Robolectric are not hung up by the teardown.
     */
    private final List<MirrorCallActivity> calls = new ArrayList<>();

    @Before
    public void startRoomServer() throws Exception {
        // Set to false before each launch so that no test starts with a call marked active.
        MainActivity.callActive = false;
        // Port 0 lets the system pick a free port, which the next line reads back into the room
        // server URL preference so that the app talks to this server.
        server = RoomServer.start(0);
        settings().edit().putString(key(R.string.pref_room_server_url_key),
                "http://localhost:" + server.getAddress().getPort()).commit();
        main = MainActivityTest.launch();
    }

    /** Calls still open leave their rooms, so that none of them polls on into the next test. */
    @After
    public void stopRoomServer() {
        for (MirrorCallActivity call : calls) {
            call.hangUp();
        }
        server.stop(0);
    }

    /**
     * Polls at most 500 times, each time calling idle(0) and sleeping 10 ms, which gives a
     * condition roughly five seconds to come true; the final assert fails the test if it never
     * does.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ScreenMirrorCallActivity sharer() {
        ScreenMirrorCallActivity sharer = Robolectric.buildActivity(
                ScreenMirrorCallActivity.class, MainActivityTest.startMirroring(main)).setup().get();
        calls.add(sharer);
        return sharer;
    }

    private ViewMirrorCallActivity viewer(String code) {
        ViewMirrorCallActivity viewer = Robolectric.buildActivity(
                ViewMirrorCallActivity.class, MainActivityTest.viewVideo(main, code)).setup().get();
        calls.add(viewer);
        return viewer;
    }

    /**
     * Answers the latest activity the sharer started for a result, here the screen-capture consent
     * request, with the given code and an empty intent.
     */
    private static void consent(Activity sharer, int resultCode) {
        ShadowActivity.IntentForResult consent = shadowOf(sharer).getNextStartedActivityForResult();
        shadowOf(sharer).receiveResult(consent.intent, resultCode, new Intent());
    }

    private static void assertEndsAfterErrorDialog(Activity call) throws InterruptedException {
        waitUntil(() -> "Call error".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        MainActivityTest.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(call.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(call).getResultCode());
    }

    @Test
    public void theViewerSeesTheSharersScreenUntilItHangsUp() throws Exception {
        // VP9 is payload 98 in the stub's SDP, which lists 96 98 102, so the asserts below expect
        // 98 to have been moved to the front of both the offer and the answer.
        settings().edit().putString(key(R.string.pref_videocodec_key), "VP9").commit();
        ScreenMirrorCallActivity sharer = sharer();
        consent(sharer, Activity.RESULT_OK);
        assertTrue(sharer.videoCapturer instanceof ScreenCapturerAndroid);
        // The offer is sent before the viewer joins, so the room server keeps it for the viewer.
        waitUntil(() -> sharer.peerConnection.getLocalDescription() != null);
        ViewMirrorCallActivity viewer = viewer(main.roomCode);

        waitUntil(() -> sharer.peerConnection.getRemoteDescription() != null);
        String offer = viewer.peerConnection.getRemoteDescription().description;
        String answer = sharer.peerConnection.getRemoteDescription().description;
        assertTrue(offer, offer.contains("m=video 9 UDP/TLS/RTP/SAVPF 98 96 102"));
        assertTrue(answer, answer.contains("m=video 9 UDP/TLS/RTP/SAVPF 98 96 102"));
        // The stub adds a receiver when it is given a remote offer with video that is not
        // recvonly, so index 0 holds the sharer's track.
        VideoTrack remoteTrack = (VideoTrack) viewer.peerConnection.getReceivers().get(0).track();
        assertTrue(remoteTrack.sinks.contains(viewer.remoteVideoView));
        assertEquals("Connected", sharer.statusView.getText().toString());

        viewer.findViewById(R.id.button_hang_up).performClick();
        waitUntil(sharer::isFinishing);
        // The sharer finishes after the viewer hangs up, and both end with RESULT_OK, unlike the
        // RESULT_CANCELED of the error tests.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(sharer).getResultCode());
    }

    @Test
    public void refusedScreenCaptureEndsTheCall() throws Exception {
        ScreenMirrorCallActivity sharer = sharer();
        consent(sharer, Activity.RESULT_CANCELED);
        assertEndsAfterErrorDialog(sharer);
    }

    @Test
    public void aThirdClientIsRefusedTheRoom() throws Exception {
        // Two clients fill room 777 and both are left waiting, so the third join is refused with
        // an error dialog while the first stays in the call.
        ViewMirrorCallActivity first = viewer("777");
        ViewMirrorCallActivity second = viewer("777");
        waitUntil(() -> first.statusView.getText().toString().startsWith("Waiting")
                && second.statusView.getText().toString().startsWith("Waiting"));
        assertEndsAfterErrorDialog(viewer("777"));
        assertFalse(first.isFinishing());
    }

    @Test
    public void aCommandLineRunWithoutARoomEndsAtOnce() {
        MainActivityTest.grantPermissions();
        MainActivity viewLaunch = MainActivityTest.launchView();
        Intent intent = shadowOf(viewLaunch).getNextStartedActivity();
        // The intent from launchView names no room, so the call finishes at once with
        // RESULT_CANCELED and shows no error dialog.
        ScreenMirrorCallActivity sharer = Robolectric.buildActivity(ScreenMirrorCallActivity.class, intent).setup().get();
        assertTrue(sharer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sharer).getResultCode());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theRunTimeHangsUpByItself() {
        ScreenMirrorCallActivity sharer = Robolectric.buildActivity(ScreenMirrorCallActivity.class,
                MainActivityTest.startMirroring(main).putExtra("sax.com.saxscreenmirroring.RUNTIME", 1000)).setup().get();
        assertFalse(sharer.isFinishing());
        idle(1000);
        assertTrue(sharer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sharer).getResultCode());
    }

    @Test
    public void withoutScreenCaptureTheCameraIsSentAtTheChosenBitrate() {
        // Gives Camera.getNumberOfCameras one camera, so the Camera1 enumerator, which is chosen
        // here by turning camera2 off, has a device to list.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        settings().edit()
                .putBoolean(key(R.string.pref_screencapture_key), false)
                .putBoolean(key(R.string.pref_camera2_key), false)
                .putString(key(R.string.pref_maxvideobitrate_key), "Manual")
                .putString(key(R.string.pref_maxvideobitratevalue_key), "500")
                .commit();
        ScreenMirrorCallActivity sharer = sharer();
        assertNull(shadowOf(sharer).getNextStartedActivityForResult());
        assertTrue(sharer.videoCapturer instanceof CameraVideoCapturer);
        StandInCapturer capturer = (StandInCapturer) sharer.videoCapturer;
        assertTrue(capturer.capturing);
        assertEquals(30, capturer.framerate);
        // The manual value 500 is in kbps: 500 * 1000 gives 500000 bps on the sender's single
        // encoding.
        assertEquals(500000, (int) sharer.peerConnection.getSenders().get(0).getParameters().encodings.get(0).maxBitrateBps);
    }
}
