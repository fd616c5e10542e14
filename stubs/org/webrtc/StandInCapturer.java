// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// not in the package: what both capturers here keep of what they are given.
package org.webrtc;

import android.content.Context;

public abstract class StandInCapturer implements VideoCapturer {

    public CapturerObserver capturerObserver;
    public int width;
    public int height;
    public int framerate;
    public boolean capturing;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        // No frame ever reaches capturerObserver.
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturerObserver = null;
    }
}
