package app.kem;

import runtime.Intrinsics;

import java.util.HashMap;

public final class FileStore {
    public static final FileStore instance = new FileStore();
    public static final HashMap<String, byte[]> entries = new HashMap<>();

    public final synchronized byte[] getBytes(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return entries.get(key);
    }

    public final synchronized void putBytes(String key, byte[] data) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(data, "data");
        entries.put(key, data);
    }
}
