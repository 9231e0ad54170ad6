// Stand-in for org.webrtc.DefaultVideoDecoderFactory (Google WebRTC Android library; its native code cannot load
// on a JVM). Keeps the EGL context it was built with; no decoding happens in the stand-in.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }
}
