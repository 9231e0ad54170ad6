/*
 * Process-wide map from string keys to byte arrays, held in one static map. The static get and put
 * forward to the single instance's synchronized methods, so every access through them locks on
 * that one object.
 */
package app.kem;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FileStore {
    public static final FileStore instance = new FileStore();
    /**
     * The map is static and also exposed as cache; code that uses it directly does not take the
     * instance lock.
     */
    public static final HashMap<String, byte[]> entries = new HashMap<>();

    public final synchronized byte[] getBytes(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null for a key that was never put.
        return entries.get(key);
    }

    public final synchronized void putBytes(String key, byte[] data) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(data, "data");
        entries.put(key, data);
    }

    /** The names the callers use (FileStore was a Kotlin object there). */
    public static final FileStore INSTANCE = instance;
    public static final HashMap<String, byte[]> cache = entries;

    public static byte[] get(String key) {
        return instance.getBytes(key);
    }

    public static void put(String key, byte[] data) {
        instance.putBytes(key, data);
    }
}
