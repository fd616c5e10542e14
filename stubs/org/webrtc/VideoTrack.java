// Stand-in for org.webrtc of io.getstream:stream-webrtc-android, the WebRTC engine, whose native
// code runs only on an Android device. Just the members the app calls, with the real signatures:
// a video track; it keeps the sinks it is given.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {

    public final List<VideoSink> sinks = new ArrayList<>();

    /**
     * Keeps null and repeated sinks, unlike the library, which rejects null and adds a sink once.
     */
    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }
}
