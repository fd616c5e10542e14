/*
 * Sets up the renderer before joining through the base class, attaches each received video track
 * to it, and releases it in onDestroy.
 */
package sax.com.saxscreenmirroring.wrtc;

import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpReceiver;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import sax.screen.mirroring.Screen.Share.R;

/**
 * The viewing side of a mirror call. It joins the typed code's room, answers the sharer's offer
 * and shows the sharer's video.
 */
public class ViewMirrorCallActivity extends MirrorCallActivity {

    public SurfaceViewRenderer remoteVideoView;

    public ViewMirrorCallActivity() {
        super("moj.video.chat.local.");
    }

    @Override
    protected void startCall() {
        remoteVideoView = findViewById(R.id.remote_video_view);
        // The renderer must be initialized with the call's EGL context before any track is
        // attached to it.
        remoteVideoView.init(eglBase.getEglBaseContext(), null);
        super.startCall();
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        MediaStreamTrack track = receiver.track();
        // Tracks that are not video are ignored.
        if (track instanceof VideoTrack) {
            ((VideoTrack) track).addSink(remoteVideoView);
        }
    }

    @Override
    public void onDestroy() {
        // Null when onCreate stopped early for a missing room code, since startCall then never
        // ran.
        if (remoteVideoView != null) {
            remoteVideoView.release();
        }
        super.onDestroy();
    }
}
