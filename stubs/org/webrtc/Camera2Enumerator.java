// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// the cameras of the Camera2 API, as Android lists them.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

public class Camera2Enumerator implements CameraEnumerator {

    private final Context context;

    public Camera2Enumerator(Context context) {
        this.context = context;
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // eventsHandler is ignored here; the real capturer reports camera events to it.
        return new CameraCapturer(deviceName);
    }
}
