// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// lists the cameras and makes their capturers.
package org.webrtc;

public interface CameraEnumerator {

    String[] getDeviceNames();

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
