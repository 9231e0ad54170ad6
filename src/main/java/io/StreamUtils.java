package io;

import java.io.IOException;
import java.io.InputStream;

/** Stream helpers for the .atl writer. */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Reads until len bytes are in buf or the stream ends; returns how many were read (0 at the end). */
    public static int readFully(InputStream in, byte[] buf, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(buf, total, len - total);
            // Returning less than len means the stream ended first; with len at most 0, the result
            // is 0.
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
