/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * shared EGL context renderers and capturers are bound to. It opens no display.
 */
package com.melbevex.webrtc;

public interface EglBase {
    /** An EGL context to share. */
    interface Context {
    }

    static EglBase create() {
        return new EglBase() {
            private final Context context = new Context() {
            };

            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
