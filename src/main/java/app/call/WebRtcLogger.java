/*
 * Forwards WebRTC log messages to the SDK Logger at the matching level. Newlines are removed so
 * each message takes one line, and the tag is placed directly in front of the message with no
 * separator.
 */
package app.call;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.Loggable;
import com.melbevex.webrtc.Logging;

public final class WebRtcLogger implements Loggable {

  public static WebRtcLogger instance;

  @Override
  public final void onLogMessage(String message, Logging.Severity severity, String tag) {
    message = message.replace("\n", "");
    switch (severity) {
      case LS_ERROR:
        Logger.error(tag + message);
        break;
      case LS_WARNING:
        Logger.warning(tag + message);
        break;
      case LS_INFO:
        Logger.info(tag + message);
        break;
      case LS_VERBOSE:
        Logger.verbose(tag + message);
        break;
      // Any severity not listed above is logged at info level.
      default:
        Logger.info(tag + message);
    }
  }
}
