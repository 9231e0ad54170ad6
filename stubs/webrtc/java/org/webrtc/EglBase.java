// Stand-in for org.webrtc.EglBase (Google WebRTC Android library; its native code cannot load on a JVM).
// There is no EGL on the JVM: the stand-in hands out a context token shared by renderers and codec factories
// and remembers whether it was released.
package org.webrtc;

public class EglBase {
    public static final class Context {
        Context() {
        }
    }

    private final Context context = new Context();
    volatile boolean released;

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }
}
