/*
 * Single-value enum; StopReceivingVideoStreamEvent's reason field accepts any Enum, not just this
 * one.
 */
package app.events;

/**
 * Why an endpoint's video stream is no longer received: MANUAL, the app stopped it.
 */
public enum ReceiveStopReason {
    MANUAL
}
