package app.call;

import com.melbevex.webrtc.PeerConnection;

/**
 * The owner of a peer connection wrapper: the call session it belongs to, which observes the
 * peer connection.
 */
public interface SessionListener extends PeerConnection.Observer {
}
