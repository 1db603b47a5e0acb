/*
 * Single-method interface, which MediaFormatImpl implements with a stored id created on first use.
 */
package app.media;

/**
 * Supplies the installation id sent with a settings request.
 */
public interface MediaFormat2 {
    String installId();
}
