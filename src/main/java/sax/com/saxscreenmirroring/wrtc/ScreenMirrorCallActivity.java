/*
 * Prepares video before joining, so the offer created on joining already carries the track.
 * startCall picks screen or camera; the screen path waits for consent in onActivityResult. Both
 * paths meet in startCapture, which starts capture, adds the track, caps its bitrate and only then
 * joins through the base class. onDestroy stops whichever capturer was started.
 */
package sax.com.saxscreenmirroring.wrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.MediaConstraints;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

import java.util.Collections;

/**
 * The sharing side of a mirror call. After the user's consent it captures the screen (or, with
 * screen capture off, a camera), joins the room and sends the viewer an offer with that video.
 */
public class ScreenMirrorCallActivity extends MirrorCallActivity {

    private static final int CAPTURE_PERMISSION_REQUEST = 1;

    /**
     * Null until startCapture runs, since consent can be refused or no camera found; onDestroy
     * checks it.
     */
    public VideoCapturer videoCapturer;

    public ScreenMirrorCallActivity() {
        super("sax.com.saxscreenmirroring.");
    }

    @Override
    protected void startCall() {
        // Screen capture needs the user's consent, so the call goes on in onActivityResult.
        if (getIntent().getBooleanExtra(extraPrefix + "SCREENCAPTURE", false)) {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST);
            return;
        }
        // CAMERA2 picks the Camera2 API; otherwise Camera1 is used, with CAPTURETOTEXTURE choosing
        // texture output.
        CameraEnumerator enumerator = getIntent().getBooleanExtra(extraPrefix + "CAMERA2", false)
                ? new Camera2Enumerator(this)
                : new Camera1Enumerator(getIntent().getBooleanExtra(extraPrefix + "CAPTURETOTEXTURE", false));
        String[] deviceNames = enumerator.getDeviceNames();
        if (deviceNames.length == 0) {
            onError("No camera found.");
            return;
        }
        // The first device listed is used; no facing is chosen.
        startCapture(enumerator.createCapturer(deviceNames[0], null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An error may have closed the call while the consent screen was up; capture then does not
        // start on the finishing activity.
        if (requestCode != CAPTURE_PERMISSION_REQUEST || isFinishing()) {
            return;
        }
        if (resultCode != RESULT_OK) {
            onError("Screen capture was not allowed.");
            return;
        }
        startCapture(new ScreenCapturerAndroid(data, new MediaProjection.Callback() {
        }));
    }

    /**
     * Captures at the intent's size and frame rate; 0 takes the screen's size and 30 fps. A video
     * bitrate above 0 kbps caps what is sent.
     */
    private void startCapture(VideoCapturer capturer) {
        videoCapturer = capturer;
        int width = getIntent().getIntExtra(extraPrefix + "VIDEO_WIDTH", 0);
        int height = getIntent().getIntExtra(extraPrefix + "VIDEO_HEIGHT", 0);
        int fps = getIntent().getIntExtra(extraPrefix + "VIDEO_FPS", 0);
        // Either size at 0 falls back to the whole display, e.g. 0 x 720 becomes the screen's
        // pixel size.
        if (width == 0 || height == 0) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        VideoSource videoSource = factory.createVideoSource(capturer.isScreencast());
        // Frames arrive on a "CaptureThread" texture helper that shares the call's EGL context,
        // and feed the source's observer.
        capturer.initialize(SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext()),
                getApplicationContext(), videoSource.getCapturerObserver());
        // An fps of 0 is sent as 30.
        capturer.startCapture(width, height, fps == 0 ? 30 : fps);

        // Adding the track before the offer is what puts video into the SDP; it goes under the
        // stream id "mirror".
        RtpSender sender = peerConnection.addTrack(
                factory.createVideoTrack("video", videoSource), Collections.singletonList("mirror"));
        int bitrateKbps = getIntent().getIntExtra(extraPrefix + "VIDEO_BITRATE", 0);
        if (bitrateKbps > 0) {
            RtpParameters parameters = sender.getParameters();
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                // kbps becomes bps, so 900 is 900000, set on every encoding of the sender.
                encoding.maxBitrateBps = bitrateKbps * 1000;
            }
            sender.setParameters(parameters);
        }
        // Joins only now, once capture and the track are in place.
        super.startCall();
    }

    @Override
    public void onJoined() {
        super.onJoined();
        // The sharer always makes the offer; the viewer only answers.
        peerConnection.createOffer(this, new MediaConstraints());
    }

    @Override
    public void onDestroy() {
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the thread's interrupt is not lost, and
                // dispose still runs.
                Thread.currentThread().interrupt();
            }
            videoCapturer.dispose();
        }
        super.onDestroy();
    }
}
