// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// options for an offer or answer; none are given.
package org.webrtc;

public class MediaConstraints {
}
