/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a sink
 * for the library's log lines.
 */
package com.melbevex.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
