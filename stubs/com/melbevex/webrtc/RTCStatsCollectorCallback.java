/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * receiver of a getStats report.
 */
package com.melbevex.webrtc;

/**
 * Callback that takes one stats report.
 */
public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
