/*
 * Builds or adjusts simulcast RTP encodings for layers with rid "l", "m" and "h", then returns the
 * list it changed in place. Configuration 0 leaves the encodings as they are. Configuration 1
 * looks up a camera resolution and sets bitrate, frame rate and down-scale for each layer from its
 * aspect ratio and height. Configuration 2 sets fixed bitrates at full scale. Any other
 * configuration value returns the list unchanged.
 */
package app.call;

import app.audio.CameraInfo;
import app.audio.CameraResolutionComparator;
import app.video.Resolution;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.CameraEnumerationAndroid;
import com.melbevex.webrtc.RtpParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SimulcastSettings {

  private static final double HALF_SCALE = 2.0;
  private static final double REGULAR_SCALE = 1.0;
  private static final double A_16_9_RATIO = 16.0 / 9.0;
  private static final double A_4_3_RATIO = 4.0 / 3.0;
  private static final double A_11_9_RATIO = 11.0 / 9.0;
  private static final double A_3_2_RATIO = 3.0 / 2.0;
  private static final double A_2_1_RATIO = 2.0 / 1.0;

  public static List configureEncodings(
      int configuration,
      List preDefinedEncodings
  ) {
    // When no list is given, three active encodings l, m and h are created at scale 1.0; a given
    // list is changed in place.
    List encodings = preDefinedEncodings;
    if (encodings == null) {
      encodings = new ArrayList<>();
      RtpParameters.Encoding lowEncoding = new RtpParameters.Encoding("l", true, REGULAR_SCALE);
      RtpParameters.Encoding mediumEncoding = new RtpParameters.Encoding("m", true, REGULAR_SCALE);
      RtpParameters.Encoding highEncoding = new RtpParameters.Encoding("h", true, REGULAR_SCALE);
      encodings.add(lowEncoding);
      encodings.add(mediumEncoding);
      encodings.add(highEncoding);
    }

    if (configuration == 0) {
      // nothing to do, use pre defined encodings
    } else if (configuration == 1) {
      Resolution cameraResolution = null;
      CameraInfo cameraInfo = CameraInfo.create(null);
      // The resolution is the minimum of the camera's supported formats under
      // CameraResolutionComparator; a null id, an empty id or null formats leave it null.
      if (cameraInfo.cameraId != null) {
        List<Resolution> resolutions = new ArrayList<>();
        if (cameraInfo.cameraId.isEmpty()) {
          resolutions = new ArrayList<>();
        } else {
          List<CameraEnumerationAndroid.CaptureFormat> formats = cameraInfo.cameraEnumerator.getSupportedFormats(cameraInfo.cameraId);
          if (formats != null) {
            for(CameraEnumerationAndroid.CaptureFormat format: formats) {
              int width = format.width;
              int height = format.height;
              Resolution resolution = new Resolution();
              resolution.width = width;
              resolution.height = height;
              resolutions.add(resolution);
            }
          }
        }
        cameraResolution = resolutions.isEmpty() ? null : Collections.min(resolutions, new CameraResolutionComparator(cameraInfo));
      }

      if (cameraResolution == null) {
        Logger.warning("SimulcastSettings: not able to get nearest camera resolution");
        // With no resolution the encodings are returned unchanged, keeping any defaults created
        // above.
        return encodings;
      } else {
        // Encodings are matched by rid, and any other rid is left alone; a scale that stays null
        // keeps the encoding's existing scaleResolutionDownBy.
        for (RtpParameters.Encoding encoding : (List<RtpParameters.Encoding>) encodings) {
          Double scale = null;
          if (encoding.rid != null && encoding.rid.equals("l")) {
            encoding.maxBitrateBps = 150000;
            encoding.maxFramerate = 30;
            // determine scale
            // resolution can be 16:9, 4:3, 11:9, 3:2, 2:1

            double ratio = (double) cameraResolution.width / (double) cameraResolution.height;
            int height = cameraResolution.height;
            // The ratios are compared with exact double equality, so 1280x720 matches 16/9, but a
            // shape such as 1920x1088 matches no ratio and leaves the scale null.
            if (ratio == A_16_9_RATIO) {
              // The l layer targets a height of 180, and never scales up. For example, 1280x720
              // gives 4.0, which yields 320x180.
              scale = Math.max(1.0, (double) height / 180.0);
            }
            else if (ratio == A_4_3_RATIO) {
              // For 4:3 the l layer targets a height of 240, so 640x480 gives 2.0 and sends
              // 320x240.
              scale = Math.max(1.0, (double) height / 240.0);
            } else if (ratio == A_11_9_RATIO) {
              scale = REGULAR_SCALE;
            } else if (ratio == A_3_2_RATIO) {
              // For 3:2 the l layer always sends half of each dimension.
              scale = HALF_SCALE;
            } else if (ratio == A_2_1_RATIO) {
              // For 2:1, heights up to 260 are not scaled, multiples of 260 are scaled to 260
              // (1040x520 gives 2.0), multiples of 210 are scaled to 210, and other heights fall
              // back to 8 or 4.
              if (height <= 260) {
                scale = REGULAR_SCALE;
              } else if (height % 260 == 0) {
                scale = (double) height / 260.0;
              } else if(height % 210 == 0) {
                scale = (double) height / 210.0;
              } else {
                Logger.warning("SimulcastSettings: not able to determine correct scale for l layer " + cameraResolution.width + "x" + cameraResolution.height);
                scale = height > 1100 ? 8.0 : 4.0;
              }
            }

          }
          if (encoding.rid != null && encoding.rid.equals("m")) {
            encoding.maxBitrateBps = 500000;
            encoding.maxFramerate = 30;

            double ratio = (double) cameraResolution.width / (double) cameraResolution.height;
            int height = cameraResolution.height;
            if (ratio == A_16_9_RATIO) {
              // For 16:9 the m layer targets 360, and smaller heights stay at full size, so
              // 1920x1080 gives 3.0 and sends 640x360.
              scale = height < 360 ? REGULAR_SCALE : (double) height / 360.0;
            }
            else if (ratio == A_4_3_RATIO) {
              scale = height < 480 ? REGULAR_SCALE : (double) height / 480.0;
            } else if (ratio == A_11_9_RATIO) {
              // For 11:9 the m layer targets 288, so 704x576 gives 2.0.
              if (height >= 288) {
                scale = (double) height / 288.0;
              } else {
                scale = REGULAR_SCALE;
              }
            } else if (ratio == A_3_2_RATIO) {
              // For 3:2 the m layer targets 320 or 480; for example 960x640 is not exactly 320 or
              // 480 but is a multiple of 320, giving 2.0 and sending 480x320.
              if (height == 320 || height == 480) {
                scale = REGULAR_SCALE;
              } else if (height > 320 && height % 320 == 0) {
                scale = (double) height / 320.0;
              } else if (height > 480 && height % 480 == 0) {
                scale = (double) height / 480.0;
              } else {
                Logger.warning("SimulcastSettings: settings scale to 1.0 for m layer for " + cameraResolution.width + "x" + cameraResolution.height);
                scale = REGULAR_SCALE;
              }
            } else if (ratio == A_2_1_RATIO) {
              // Above 520 the m layer uses half the l layer's divisor, so 2080x1040 gives 2.0 and
              // sends 1040x520.
              if (height > 520) {
                if (height % 260 == 0) {
                  scale = (double) height / 520.0;
                } else if(height % 210 == 0) {
                  scale = (double) height / 420.0;
                } else {
                  Logger.warning("SimulcastSettings: not able to determine correct scale for m layer " + cameraResolution.width + "x" + cameraResolution.height);
                  scale = height > 1100 ? 4.0 : 2.0;
                }
              } else {
                scale = REGULAR_SCALE;
              }
            }
          }
          if (encoding.rid != null && encoding.rid.equals("h")) {
            encoding.maxFramerate = 30;
            scale = REGULAR_SCALE;
            // full resolution, bitrate depends on the camera height

            if (cameraResolution.height <= 480) {
              encoding.maxBitrateBps = 500_000;
            }
            else if (cameraResolution.height <= 720) {
              encoding.maxBitrateBps = 1_800_000;
            } else {
              encoding.maxBitrateBps = 2_400_000;
            }
          }
          if (scale != null) {
            encoding.scaleResolutionDownBy = scale;
          }
        }
      }
    } else if (configuration == 2) {
      // This configuration ignores the camera and leaves maxFramerate untouched.
      for (RtpParameters.Encoding encoding : (List<RtpParameters.Encoding>) encodings) {
        if (encoding.rid != null && encoding.rid.equals("l")) {
          encoding.maxBitrateBps = 150000;
          encoding.scaleResolutionDownBy = REGULAR_SCALE;
        }
        if (encoding.rid != null && encoding.rid.equals("m")) {
          encoding.maxBitrateBps = 500000;
          encoding.scaleResolutionDownBy = REGULAR_SCALE;
        }
        if (encoding.rid != null && encoding.rid.equals("h")) {
          encoding.maxBitrateBps = 2400000;
          encoding.scaleResolutionDownBy = REGULAR_SCALE;
        }
      }
    }
    return encodings;
  }

}
