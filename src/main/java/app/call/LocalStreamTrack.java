package app.call;

/**
 * A track this side sends.
 */
public class LocalStreamTrack extends StreamTrack {
}
