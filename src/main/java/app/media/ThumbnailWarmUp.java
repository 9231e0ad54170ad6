/*
 * Coroutine body that fills the shared thumbnail cache from per-video folders, keyed by each
 * folder's absolute path. For a folder not yet cached it prefers an encrypted thumb.atl, decrypted
 * with keys from the activity's key manager. Otherwise it falls back to a plain thumb.jpg, and
 * only a non-null decoded bitmap is stored. Directory state, per-folder file sizes, timings and a
 * final tally are logged under the ThumbnailCache tag.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braritia.ui.MainActivity;

import app.cloud.VideoFileFilter;
import app.core.DelegatingHolder;
import app.kem.AesKeyWrap;
import app.kem.AesParams;
import app.kem.HybridPublicKey;
import app.kem.HybridKem;
import app.kem.ThumbCache;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;

/**
 * Iterates all sub-folders in the given directory,
 * decrypts any [thumb.atl] not yet in ThumbnailCache, and stores the bitmap.
 *
 * Must be called off the main thread (uses blocking IO).
 */
public final class ThumbnailWarmUp extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File dir;
    public final MainActivity activity;

    public ThumbnailWarmUp(File file, MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.dir = file;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((ThumbnailWarmUp) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ThumbnailWarmUp(this.dir, this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ThumbCache cache = ThumbCache.instance;
        DelegatingHolder delegatingHolder = this.activity.keyManager;
        // The key manager must be set before this runs; if it is null, all work is skipped and the
        // code below throws an uninitialized-property exception naming keyManager.
        if (delegatingHolder != null) {
            File cacheDir  = this.dir;
            long t0 = System.currentTimeMillis();
            android.util.Log.d("ThumbnailCache", "━━━ warmUp START ━━━");
            android.util.Log.d("ThumbnailCache", "  dir        = " + cacheDir.getAbsolutePath());
            android.util.Log.d("ThumbnailCache", "  exists     = " + cacheDir.exists());
            android.util.Log.d("ThumbnailCache", "  canRead    = " + cacheDir.canRead());
            // listFiles returns null, not an empty array, when the directory is missing or
            // unreadable, which is why the null and empty cases are logged apart.
            File[] folders = cacheDir.listFiles(new VideoFileFilter(8));
            android.util.Log.d("ThumbnailCache", "  folders    = " + (folders != null ? folders.length : "null (listFiles returned null)"));
            if (folders == null) {
                android.util.Log.e("ThumbnailCache", "  listFiles returned null — permission denied or dir missing");
            } else if (folders.length == 0) {
                android.util.Log.d("ThumbnailCache", "  no sub-folders found — nothing to warm up");
            } else {
                // Tally for the summary. decrypted counts every folder whose bitmap was cached,
                // including ones loaded from thumb.jpg. Folders whose image decodes to null add to
                // none of the four, so their sum can fall short of the total.
                int decrypted = 0, alreadyCached = 0, noThumbFile = 0, failed = 0;
                for (File folder : folders) {
                    android.util.Log.d("ThumbnailCache", "  ── folder: " + folder.getName());
                    String path = folder.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
                    // The cache key is the folder's absolute path, the same string used by put
                    // below, so a folder cached earlier is skipped without touching its files.
                    if (cache.get(path) != null) {
                        android.util.Log.d("ThumbnailCache", "     CACHE HIT — skipping");
                        alreadyCached++;
                        continue;
                    }
                    File atl  = new File(folder, "thumb.atl");
                    File jpg  = new File(folder, "thumb.jpg");
                    File kemF = new File(folder, "kem.bin");
                    File cekF = new File(folder, "cek.bin");
                    android.util.Log.d("ThumbnailCache", "     thumb.atl  exists=" + atl.exists() + " size=" + atl.length() + "B");
                    android.util.Log.d("ThumbnailCache", "     thumb.jpg  exists=" + jpg.exists() + " size=" + jpg.length() + "B");
                    android.util.Log.d("ThumbnailCache", "     kem.bin    exists=" + kemF.exists() + "  size=" + kemF.length() + "B");
                    android.util.Log.d("ThumbnailCache", "     cek.bin    exists=" + cekF.exists() + "  size=" + cekF.length() + "B");
                    Bitmap finalBmp = null;
                    // thumb.atl takes priority: in a folder holding both files, thumb.atl is
                    // decrypted and thumb.jpg is ignored.
                    if (atl.exists()) {
                        android.util.Log.d("ThumbnailCache", "     → decrypting thumb.atl (" + atl.length() + "B)");
                        long tDec = System.currentTimeMillis();
                        try {
                            AesParams privKey    = delegatingHolder.loadPrivateKey();
                            HybridPublicKey pubKey     = delegatingHolder.loadPublicKey();
                            // Decryption has two stages: the KEM ciphertext in kem.bin is
                            // decapsulated with the key pair into a shared secret, which unwraps
                            // the content key stored in cek.bin; that content key then decrypts
                            // thumb.atl into JPEG bytes.
                            byte[] kemBytes   = FilesKt.readBytes(kemF);
                            byte[] sharedSec  = HybridKem.INSTANCE.decapsulate(privKey, pubKey, kemBytes);
                            android.util.Log.d("ThumbnailCache", "     KEM decapsulate OK");
                            byte[] cekWrapped = FilesKt.readBytes(cekF);
                            byte[] cek        = AesKeyWrap.unwrap(cekWrapped, sharedSec);
                            // The shared secret is zeroed as soon as the content key is unwrapped,
                            // since nothing needs it afterwards.
                            java.util.Arrays.fill(sharedSec, (byte) 0);
                            byte[] jpegBytes;
                            try {
                                byte[] atlBytes = FilesKt.readBytes(atl);
                                jpegBytes = AesKeyWrap.decrypt(cek, atlBytes);
                            } finally {
                                // The finally block zeroes the content key even when reading or
                                // decrypting thumb.atl throws.
                                java.util.Arrays.fill(cek, (byte) 0);
                            }
                            android.util.Log.d("ThumbnailCache", "     decrypt OK: " + jpegBytes.length + "B JPEG in " + (System.currentTimeMillis() - tDec) + "ms");
                            // decodeByteArray returns null instead of throwing for bytes it cannot
                            // parse, so such a thumbnail is neither cached nor counted as failed.
                            Bitmap bmp = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
                            android.util.Log.d("ThumbnailCache", "     BitmapFactory result: " + (bmp != null ? bmp.getWidth() + "x" + bmp.getHeight() : "NULL"));
                            finalBmp = bmp;
                        } catch (Throwable e) {
                            android.util.Log.e("ThumbnailCache", "     FAILED after " + (System.currentTimeMillis() - tDec) + "ms: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                            // Only a thumbnail that fails to decrypt or parse is deleted, so later runs
                            // fall back to thumb.jpg; a missing key or a failed read leaves it for later.
                            if (e instanceof java.security.GeneralSecurityException || e instanceof IllegalArgumentException) {
                                atl.delete();
                                android.util.Log.w("ThumbnailCache", "     deleted corrupted thumb.atl for " + folder.getName());
                            }
                            // Every exception in this block counts as failed, whether or not the
                            // file was deleted.
                            failed++;
                        }
                    } else if (jpg.exists()) {
                        android.util.Log.d("ThumbnailCache", "     → loading legacy thumb.jpg (" + jpg.length() + "B)");
                        try {
                            // decodeFile returns null for a file it cannot read or parse; that
                            // case and a thrown error both leave the folder uncached without
                            // changing failed.
                            finalBmp = BitmapFactory.decodeFile(jpg.getAbsolutePath());
                        } catch (Throwable e) {
                            android.util.Log.e("ThumbnailCache", "     thumb.jpg decode failed", e);
                        }
                    } else {
                        android.util.Log.d("ThumbnailCache", "     → no thumb file found");
                        noThumbFile++;
                    }
                    if (finalBmp != null) {
                        String cachePath = folder.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(cachePath, "getAbsolutePath(...)");
                        cache.put(cachePath, finalBmp);
                        decrypted++;
                        android.util.Log.d("ThumbnailCache", "     ✓ cached " + finalBmp.getWidth() + "x" + finalBmp.getHeight());
                    } else {
                        android.util.Log.d("ThumbnailCache", "     ✗ bmp null — not cached");
                    }
                }
                android.util.Log.d("ThumbnailCache", "━━━ warmUp DONE in " + (System.currentTimeMillis() - t0) + "ms ━━━");
                // Worked tally: with 5 folders where 2 are cached, 1 has no thumbnail file, 1
                // fails to decrypt and 1 decodes, the line reads decrypted=1 already_cached=2
                // no_thumb=1 failed=1 total=5.
                android.util.Log.d("ThumbnailCache", "  decrypted=" + decrypted + "  already_cached=" + alreadyCached + "  no_thumb=" + noThumbFile + "  failed=" + failed + "  total=" + folders.length);
            }
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("keyManager");
        throw null;
    }
}
