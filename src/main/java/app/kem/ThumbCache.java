/*
 * Process-wide cache of bitmaps keyed by string, held in one static map. Its static get, put and
 * evict forward to the single instance's synchronized methods, so all three lock on that one
 * object.
 */
package app.kem;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ThumbCache {
    public static final HashMap<String, Bitmap> bitmaps = new HashMap<>();
    public static final ThumbCache instance = new ThumbCache();

    public final synchronized Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    /**
     * Replacing a key does not recycle the bitmap it held; only evictBitmap recycles.
     */
    public final synchronized void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    /**
     * Removes the bitmap and recycles it, after which any holder of that bitmap can no longer draw
     * it. An absent key does nothing.
     */
    public final synchronized void evictBitmap(String folderPath) {
        Intrinsics.checkNotNullParameter(folderPath, "folderPath");
        Bitmap remove = bitmaps.remove(folderPath);
        if (remove != null) {
            remove.recycle();
        }
    }

    /** The static names the Kotlin callers use (ThumbCache was an object there). */
    public static Bitmap get(String key) {
        return instance.getBitmap(key);
    }

    public static void put(String key, Bitmap bitmap) {
        instance.putBitmap(key, bitmap);
    }

    public static void evict(String folderPath) {
        instance.evictBitmap(folderPath);
    }
}
