/*
 * Acts as the CloudProvider when no cloud is chosen. Its type is NONE, it is never available, and
 * so isConfigured is false. Uploads, deletes and file downloads return Unit at once without
 * suspending or touching anything, and listing returns an empty list. downloadVideo is the one
 * method that throws.
 */
package app.cloud;

import kotlin.collections.EmptyList;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Provider used when no cloud is configured.
 */
public final class NoCloudProvider implements CloudProvider {
    /**
     * One shared instance; the class holds no state.
     */
    public static final NoCloudProvider INSTANCE = new NoCloudProvider();
    @Override public ProviderType getType() { return ProviderType.NONE; }
    @Override public boolean isAvailable() { return false; }
    @Override public Object uploadVideo(File f, byte[] kem, byte[] cek, String folder,
                                        Continuation<? super Unit> cont) { return Unit.INSTANCE; }
    @Override public Object listVideos(Continuation<? super List<String>> cont) { return EmptyList.INSTANCE; }
    /**
     * Throws instead of returning, so the caller gets an error rather than an empty output stream.
     */
    @Override public Object downloadVideo(String folder, ByteArrayOutputStream output,
                                          Continuation<? super Unit> cont) {
        throw new IllegalStateException("No cloud provider");
    }
    /**
     * dest is neither created nor written.
     */
    @Override public Object downloadToFile(String folder, String fileName, File dest,
                                           Continuation<? super Unit> cont) { return Unit.INSTANCE; }
    @Override public Object downloadToStream(String folderName, String fileName,
                                             FileOutputStream outputStream, Continuation<? super Unit> cont) { return Unit.INSTANCE; }
    @Override public Object uploadFile(String folderName, String fileName, File file,
                                       Continuation<? super Unit> cont) { return Unit.INSTANCE; }
    @Override public Object deleteFile(String folderName, Continuation<? super Unit> cont) { return Unit.INSTANCE; }
}
