// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// a network candidate; whole SDPs are sent, so none is handed out.
package org.webrtc;

public class IceCandidate {
}
