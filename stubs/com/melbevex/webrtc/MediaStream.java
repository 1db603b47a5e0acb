/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a
 * remote media stream (a=msid stream id) and the tracks received for it.
 */
package com.melbevex.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStream {
    public final CopyOnWriteArrayList<AudioTrack> audioTracks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<VideoTrack> videoTracks = new CopyOnWriteArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    void add(MediaStreamTrack track) {
        if (track instanceof AudioTrack) {
            audioTracks.addIfAbsent((AudioTrack) track);
        } else if (track instanceof VideoTrack) {
            videoTracks.addIfAbsent((VideoTrack) track);
        }
    }

    @Override
    public String toString() {
        return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
