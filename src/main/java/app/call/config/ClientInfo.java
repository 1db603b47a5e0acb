/*
 * Holds a client's identity, session and media settings in final fields, set once in the
 * constructor.
 */
package app.call.config;

import app.media.MediaFormat2;
import app.media.MediaFormatImpl;

/**
 * Client descriptor.
 */
public final class ClientInfo {
    public final String appId;
    public final String token;
    public final String userId;
    public final String region;
    /**
     * Declared as the MediaFormat2 type, but the constructor accepts only MediaFormatImpl, so
     * callers must supply that concrete class.
     */
    public final MediaFormat2 mediaType;
    public final String channelName;
    public final String sessionId;
    public final String displayName;
    /**
     * Stored as passed, with no lower bound enforced.
     */
    public final int retryCount;

    public ClientInfo(String appId, String token, String userId,
                      String region, MediaFormatImpl mediaType,
                      String channelName, String sessionId, String displayName,
                      int retryCount) {
        this.appId = appId;
        this.token = token;
        this.userId = userId;
        this.region = region;
        this.mediaType = mediaType;
        this.channelName = channelName;
        this.sessionId = sessionId;
        this.displayName = displayName;
        this.retryCount = retryCount;
    }
}
