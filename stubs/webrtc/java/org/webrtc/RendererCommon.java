// Stand-in for org.webrtc.RendererCommon (Google WebRTC Android library; its native code cannot load on a JVM).
// Holds the renderer event callback type used by SurfaceViewRenderer.init.
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    private RendererCommon() {
    }
}
