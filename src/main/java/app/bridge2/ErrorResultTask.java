/*
 * Answers a MethodResult with either success(null) or a fixed invalid-arguments error, chosen
 * entirely by kind. Each error case carries its own message and null details, so the task holds no
 * data beyond the result.
 */
package app.bridge2;

import app.channel.MethodResult;

public final class ErrorResultTask implements Runnable {
    /**
     * Integer from 0 upward that indexes the switch in run(); values past 28 fall to
     * success(null).
     */
    public final int kind;
    public final MethodResult result;
    
    
    public ErrorResultTask(MethodResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }
    
    
    @Override
    public final void run() {
        switch (kind) {
            // Kinds 0 and 1 both report a selectAudioDevice argument failure but with different
            // messages, malformed arguments versus a null device.
            case 0 -> result.error("ERROR_INVALID_ARGUMENTS", "AudioDeviceManager.selectAudioDevice: Invalid arguments", null);
            case 1 -> result.error("ERROR_INVALID_ARGUMENTS", "AudioDeviceManager.selectAudioDevice: audioDevice is null", null);
            case 2 -> result.success(null);
            case 3 -> result.success(null);
            case 4 -> result.success(null);
            // Kinds 5, 18 and 25 send the identical remote-stream-not-found message.
            case 5 -> result.error("ERROR_INVALID_ARGUMENTS", "Failed to find remote video stream by provided video stream id", null);
            case 6 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.sendVideo: Failed to get enable parameter", null);
            case 7 -> result.success(null);
            case 8 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.hold: Failed to get enable parameter", null);
            case 9 -> result.success(null);
            case 10 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.addVideoRenderer: Invalid streamId", null);
            case 11 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.sendInfo: Failed to get mimeType parameter", null);
            case 12 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.addVideoRenderer: Failed to find video stream by id", null);
            case 13 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.sendMessage: Failed to get message parameter", null);
            case 14 -> result.success(null);
            case 15 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.sendTone: Failed to get tone parameter", null);
            case 16 -> result.success(null);
            case 17 -> result.success(null);
            case 18 -> result.error("ERROR_INVALID_ARGUMENTS", "Failed to find remote video stream by provided video stream id", null);
            case 19 -> result.success(null);
            case 20 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.sendAudio: Failed to get enable parameter", null);
            case 21 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.sendInfo: Failed to get body parameter", null);
            case 22 -> result.success(null);
            case 23 -> result.success(null);
            case 24 -> result.success(null);
            case 25 -> result.error("ERROR_INVALID_ARGUMENTS", "Failed to find remote video stream by provided video stream id", null);
            case 26 -> result.error("ERROR_INVALID_ARGUMENTS", "Call.removeVideoRenderer: Invalid streamId", null);
            case 27 -> result.success(null);
            case 28 -> result.success(null);
            // Kind 29, which CallEventPoster uses on completion, reaches this branch and succeeds
            // with null.
            default -> result.success(null);
        }
    }
}
