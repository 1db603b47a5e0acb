/*
 * Immutable value that carries only the format's MIME type string.
 */
package app.session;

/**
 * A media format as the format events carry it.
 */
public final class SessionResponse {
    public final String mimeType;

    public SessionResponse(String mimeType) {
        this.mimeType = mimeType;
    }
}
