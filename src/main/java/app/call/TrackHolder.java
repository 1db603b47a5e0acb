/*
 * Wraps a video track and keeps the set of sinks that render it, so a sink can be registered
 * whether or not a track is present yet. The renderers list is the record of sinks. A sink is
 * attached to the track only if one exists when the sink is added. close detaches every recorded
 * sink before the base cleanup runs.
 */
package app.call;

import app.api.IVideoStream;
import com.melbevex.webrtc.EglBase;
import com.melbevex.webrtc.VideoSink;
import com.melbevex.webrtc.VideoTrack;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video track with its renderers. videoSourceType: 0 remote, 1 camera or custom, 2 screen.
 * A remote stream keeps its m-line's mid; a local camera stream its peer connection (wrapper).
 */
public class TrackHolder extends LocalStreamTrack implements IVideoStream {
    public final EglBase eglBase;
    public final CopyOnWriteArrayList<VideoSink> renderers = new CopyOnWriteArrayList<>();
    public int videoSourceType;
    public int type;
    public String mid;
    public PeerConnectionWrapper wrapper;

    public TrackHolder(EglBase eglBase) {
        this.eglBase = eglBase;
        // Each holder gets a fresh random UUID as its id.
        this.id = UUID.randomUUID().toString();
        this.isVideo = true;
    }

    public void addVideoRenderer(VideoSink sink) {
        // Adding a sink that is already recorded does nothing, so it is never attached twice.
        if (!this.renderers.contains(sink)) {
            this.renderers.add(sink);
            if (this.track != null) {
                ((VideoTrack) this.track).addSink(sink);
            }
        }
    }

    public void removeVideoRenderer(VideoSink sink) {
        // Detaches from the track only when the sink was recorded and a track is present.
        if (this.renderers.remove(sink) && this.track != null) {
            ((VideoTrack) this.track).removeSink(sink);
        }
    }

    @Override
    public void close() {
        // Removing from a copy-on-write list inside this loop is allowed because the loop walks a
        // snapshot, so every sink is still visited.
        for (VideoSink sink : this.renderers) {
            removeVideoRenderer(sink);
        }
        super.close();
    }
}
