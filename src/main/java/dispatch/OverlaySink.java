/*
 * One setter for each overlay option: scale, transparency, auto-size and visibility.
 */
package dispatch;

/**
 * Takes a map overlay's options as they are set.
 */
public interface OverlaySink {
    void setScale(float scale);

    void setTransparency(float transparency);

    void setAutoSize(boolean autoSize);

    void setVisible(boolean visible);
}
