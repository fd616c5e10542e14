// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// a data channel, in the observer's signatures.
package org.webrtc;

public class DataChannel {
}
