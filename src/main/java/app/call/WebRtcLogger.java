package app.call;

import com.melbevex.sdk.internal.r_2;
import com.melbevex.webrtc.Loggable;
import com.melbevex.webrtc.Logging;

public final class WebRtcLogger implements Loggable {

  public static WebRtcLogger instance;

  @Override
  public final void onLogMessage(String message, Logging.Severity severity, String tag) {
    // Removes newlines so each native message becomes a single log line. The tag is prefixed with
    // no separator.
    message = message.replace("\n", "");
    switch (severity) {
      case LS_ERROR:
        r_2.b(tag + message);
        break;
      case LS_WARNING:
        r_2.f(tag + message);
        break;
      case LS_INFO:
        r_2.c(tag + message);
        break;
      case LS_VERBOSE:
        r_2.e(tag + message);
        break;
      // Any other severity is logged at the same level as LS_INFO.
      default:
        r_2.c(tag + message);
    }
  }
}
