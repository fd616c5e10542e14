// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// describes the tracks added in its offer or answer, with VP8, VP9 and H264 on the
// m=video line; setting a local description completes ICE gathering; a remote offer with video
// hands the observer a remote video track. It sends no media.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

    public interface Observer {

        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    public static class IceServer {
    }

    public static class RTCConfiguration {

        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    public enum SignalingState { }

    public enum IceConnectionState { }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    private final Observer observer;
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<RtpReceiver> receivers = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender();
        senders.add(sender);
        return sender;
    }

    public List<RtpSender> getSenders() {
        return senders;
    }

    public List<RtpReceiver> getReceivers() {
        return receivers;
    }

    /**
     * Calls the observer at once on the calling thread, whereas the library creates the
     * description asynchronously and calls back on its own thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
    }

    private String describe() {
        String sdp = "v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
        if (!senders.isEmpty() || !receivers.isEmpty()) {
            sdp += "m=video 9 UDP/TLS/RTP/SAVPF 96 98 102\r\n"
                    + "a=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:102 H264/90000\r\n"
                    + (senders.isEmpty() ? "a=recvonly\r\n" : "a=sendonly\r\n");
        }
        return sdp;
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        // Reports gathering as complete at once and hands out no candidate, whereas the library
        // gathers candidates over the network and passes each to onIceCandidate.
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        if (sdp.type == SessionDescription.Type.OFFER && sdp.description.contains("m=video")
                && !sdp.description.contains("a=recvonly")) {
            RtpReceiver receiver = new RtpReceiver(new VideoTrack());
            receivers.add(receiver);
            observer.onAddTrack(receiver, new MediaStream[0]);
        }
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Does nothing in this stub, while the library's close ends the connection.
     */
    public void close() {
    }
}
