// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// the cameras of the older camera API, as Android lists them.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            // Real names add the facing and orientation; here the name is just the index.
            names[i] = "Camera " + i;
        }
        return names;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(deviceName);
    }
}
