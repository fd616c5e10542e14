// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// takes a capturer's frames for a video track.
package org.webrtc;

public class VideoSource {

    /**
     * Frames passed to this observer go nowhere, unlike the library's, which feeds them to the
     * source.
     */
    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
