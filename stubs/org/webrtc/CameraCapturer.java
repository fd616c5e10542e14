// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// captures a camera, by the name its enumerator gave.
package org.webrtc;

class CameraCapturer extends StandInCapturer implements CameraVideoCapturer {

    public final String deviceName;

    CameraCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
