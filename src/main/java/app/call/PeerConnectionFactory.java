package app.call;

/**
 * The SDK's peer connection factory: the WebRTC one, shared by the gateway's connectivity check.
 */
public class PeerConnectionFactory extends com.melbevex.webrtc.PeerConnectionFactory {
}
