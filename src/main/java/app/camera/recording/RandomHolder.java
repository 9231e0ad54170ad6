package app.camera.recording;

import java.security.SecureRandom;

/** The SecureRandom for the live frames' GCM IVs. */
public final class RandomHolder {
    /**
     * A single instance serves every IV, so no SecureRandom is built per frame.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    private RandomHolder() {
    }
}
