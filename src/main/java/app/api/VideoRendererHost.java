/*
 * Implementors accept a VideoSink as a renderer of their video.
 */
package app.api;

import com.melbevex.webrtc.VideoSink;

/**
 * Something video renderers can be attached to.
 */
public interface VideoRendererHost {
    void addVideoRenderer(VideoSink sink);
}
