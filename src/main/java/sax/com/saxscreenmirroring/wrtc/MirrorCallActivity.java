/*
 * Runs one side of a WebRTC call whose only signaling path is a room on an HTTP room server.
 * onCreate reads the extras, builds the room client and the peer connection, then calls startCall.
 * Joining leads the sharer to make an offer, and the viewer answers the offer it receives. Each
 * description gets the preferred codec, is set locally and leaves only when ICE gathering
 * completes, so candidates never travel on their own. Every ending path goes through close, which
 * the closed flag lets run just once.
 */
package sax.com.saxscreenmirroring.wrtc;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sax.com.saxscreenmirroring.BaseActivity;
import sax.screen.mirroring.Screen.Share.R;

/**
 * A mirror call. It joins the ROOMID room on the room server at the intent's data, and trades the
 * offer and answer with the other side through it. Each SDP is sent whole once ICE gathering is
 * complete. Hang-up, the other side's "bye" and the run time's end finish it with RESULT_OK; an
 * error finishes it with RESULT_CANCELED, after a dialog unless it is a command-line run.
 * ScreenMirrorCallActivity sends the screen, ViewMirrorCallActivity shows it. Extras are read
 * under the prefix that MainActivity writes for each.
 */
public abstract class MirrorCallActivity extends BaseActivity
        implements PeerConnection.Observer, SdpObserver, RoomClient.Events {

    /**
     * Prefix of every extra this call reads; with "sax.com.saxscreenmirroring." the room code
     * comes from "sax.com.saxscreenmirroring.ROOMID".
     */
    public final String extraPrefix;
    public EglBase eglBase;
    public PeerConnectionFactory factory;
    public PeerConnection peerConnection;
    public RoomClient roomClient;
    public TextView statusView;
    /**
     * Built with the activity on the main thread; it carries only the run-time timer, which close
     * removes so hangUp cannot fire after the activity has finished.
     */
    private final Handler handler = new Handler();
    private boolean commandLineRun;
    private String videoCodec;
    /**
     * Set only by close; later callbacks, messages and errors are dropped so a finished call is
     * neither closed nor reported twice.
     */
    private boolean closed = false;

    protected MirrorCallActivity(String extraPrefix) {
        this.extraPrefix = extraPrefix;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        statusView = findViewById(R.id.call_status);
        findViewById(R.id.button_hang_up).setOnClickListener(view -> hangUp());

        commandLineRun = getIntent().getBooleanExtra(extraPrefix + "CMDLINE", false);
        videoCodec = getIntent().getStringExtra(extraPrefix + "VIDEOCODEC");
        // A run time above 0 ms ends the call on its own: 60000 sends "bye" and finishes with
        // RESULT_OK after one minute. A run time of 0, or no extra, means no limit.
        int runTimeMs = getIntent().getIntExtra(extraPrefix + "RUNTIME", 0);
        if (runTimeMs > 0) {
            handler.postDelayed(this::hangUp, runTimeMs);
        }
        String roomId = getIntent().getStringExtra(extraPrefix + "ROOMID");
        // A missing or empty code stops here, before roomClient and peerConnection exist; close
        // checks roomClient for this case.
        if (roomId == null || roomId.isEmpty()) {
            onError("No room code to join.");
            return;
        }
        // The intent's data is the server's base URL; RoomClient appends the action and the room
        // code to it.
        roomClient = new RoomClient(getIntent().getData().toString(), roomId, this);

        eglBase = EglBase.create();
        // The factory below cannot be built before this one-time setup of the WebRTC library.
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(getApplicationContext()).createInitializationOptions());
        // Hardware codecs are the default and share the call's EGL context; false uses the
        // software factories only.
        boolean hwCodec = getIntent().getBooleanExtra(extraPrefix + "HWCODEC", true);
        factory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(hwCodec
                        ? new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true)
                        : new SoftwareVideoEncoderFactory())
                .setVideoDecoderFactory(hwCodec
                        ? new DefaultVideoDecoderFactory(eglBase.getEglBaseContext())
                        : new SoftwareVideoDecoderFactory())
                .createPeerConnectionFactory();
        // The list of ICE servers is empty, so no STUN or TURN candidates are gathered.
        peerConnection = factory.createPeerConnection(
                new PeerConnection.RTCConfiguration(new ArrayList<PeerConnection.IceServer>()), this);
        statusView.setText("Connecting to room " + roomId);
        // Runs last so eglBase, factory and peerConnection are ready for the subclasses' own
        // startCall.
        startCall();
    }

    /**
     * Joins the room. The sharer first asks for consent and starts its capture.
     */
    protected void startCall() {
        roomClient.join();
    }

    @Override
    public void onJoined() {
        if (!closed) {
            statusView.setText("Waiting for the other side");
        }
    }

    @Override
    public void onMessage(JSONObject message) {
        if (closed) {
            return;
        }
        String type = message.optString("type");
        // The other side hung up; this side closes as well, without sending a "bye" back, since
        // close sends none.
        if (type.equals("bye")) {
            close(RESULT_OK);
            return;
        }
        statusView.setText("Connected");
        // Any other type is taken as a description, upper-cased into its SessionDescription.Type:
        // "offer" becomes OFFER and "answer" becomes ANSWER.
        peerConnection.setRemoteDescription(this, new SessionDescription(
                SessionDescription.Type.valueOf(type.toUpperCase(Locale.US)), message.optString("sdp")));
        // Only the viewer receives offers; an answer needs no reply, so the sharer only sets it.
        if (type.equals("offer")) {
            peerConnection.createAnswer(this, new MediaConstraints());
        }
    }

    @Override
    public void onError(String description) {
        if (closed) {
            return;
        }
        // A command-line run has no one to dismiss a dialog, so it finishes at once with
        // RESULT_CANCELED.
        if (commandLineRun) {
            close(RESULT_CANCELED);
            return;
        }
        // The dialog is not cancelable, so its button is the only way out, and that button
        // finishes the call with RESULT_CANCELED.
        new AlertDialog.Builder(this)
                .setTitle("Call error")
                .setMessage(description)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, (dialog, id) -> close(RESULT_CANCELED))
                .show();
    }

    public void hangUp() {
        // The "bye" is queued on RoomClient before close queues leave, and RoomClient runs
        // requests in order, so the other side gets it first. With no roomClient, because there
        // was no room code, nothing is sent.
        if (!closed && roomClient != null) {
            send("bye", null);
        }
        close(RESULT_OK);
    }

    private void close(int resultCode) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (roomClient != null) {
            roomClient.leave();
            // peerConnection exists whenever roomClient does, because both are set in the same
            // onCreate after the room code check.
            peerConnection.close();
        }
        setResult(resultCode);
        finish();
    }

    /**
     * Builds {"type": type, "sdp": sdp}; putOpt leaves "sdp" out when it is null, so a hang-up
     * sends only {"type":"bye"}.
     */
    private void send(String type, String sdp) {
        try {
            roomClient.send(new JSONObject().put("type", type).putOpt("sdp", sdp));
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    /**
     * Puts the first payload type of the codec first on the m=video line. An SDP without them is
     * kept as it is.
     */
    public static String preferCodec(String sdp, String codec) {
        // The codec name is part of the pattern: "VP9" finds "a=rtpmap:98 VP9/90000" and takes 98.
        // The first such line in the SDP wins.
        Matcher payloadType = Pattern.compile("a=rtpmap:(\\d+) " + codec + "/").matcher(sdp);
        // Group 1 is the payload list of the first m=video line with its spaces, e.g. " 96 97 98"
        // from "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98".
        Matcher videoLine = Pattern.compile("m=video \\S+ \\S+((?: \\d+)+)").matcher(sdp);
        if (codec == null || !payloadType.find() || !videoLine.find()) {
            return sdp;
        }
        String first = " " + payloadType.group(1);
        // A trailing space lets the last entry match too: " 96 97 98 " loses " 98 " and becomes "
        // 96 97 ", and the closing space is cut below.
        String rest = (videoLine.group(1) + " ").replace(first + " ", " ");
        // Only the list is replaced, so the example line becomes "m=video 9 UDP/TLS/RTP/SAVPF 98
        // 96 97" and the rest of the SDP is kept.
        return sdp.substring(0, videoLine.start(1)) + first + rest.substring(0, rest.length() - 1)
                + sdp.substring(videoLine.end(1));
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // Offers and answers both pass here before being set, so the codec order set locally is
        // also what the other side receives.
        peerConnection.setLocalDescription(this,
                new SessionDescription(sdp.type, preferCodec(sdp.description, videoCodec)));
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        // By COMPLETE the local description holds every gathered candidate, which is why it is
        // read again here instead of being kept from onCreateSuccess.
        if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            // Gathering changes arrive on a WebRTC thread; the closed flag is read and written on
            // the main thread.
            runOnUiThread(() -> {
                SessionDescription sdp = peerConnection.getLocalDescription();
                if (!closed) {
                    // The type is lower-cased for the server, so ANSWER goes out as "answer", the
                    // form onMessage reads back.
                    send(sdp.type.name().toLowerCase(Locale.US), sdp.description);
                }
            });
        }
    }

    @Override
    public void onCreateFailure(String error) {
        // Failures arrive on a WebRTC thread, and onError shows a dialog, which needs the main
        // thread.
        runOnUiThread(() -> onError(error));
    }

    @Override
    public void onSetFailure(String error) {
        runOnUiThread(() -> onError(error));
    }

    /**
     * Nothing waits for a set to succeed, because sending happens when ICE gathering completes.
     */
    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    /**
     * Candidates are not sent one by one; they reach the other side inside the SDP sent when
     * gathering completes.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
