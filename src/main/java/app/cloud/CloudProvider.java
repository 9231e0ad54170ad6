package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Abstract cloud provider interface.
 *
 * Google Drive and Nextcloud/WebDAV both implement this.
 */
public interface CloudProvider {

    /**
     * Lets callers branch on which backend is active without instanceof checks.
     */
    ProviderType getType();

    /** Returns true if the provider is ready to use. */
    boolean isAvailable();

    /** True once a cloud has been chosen; only NoCloudProvider answers false. */
    default boolean isConfigured() { return getType() != ProviderType.NONE; }

    /**
     * List all video folders in cloud storage.
     */
    Object listVideos(Continuation<? super List<String>> callback);

    /**
     * Download video.atl from a folder into the given stream.
     */
    Object downloadVideo(String folderName, ByteArrayOutputStream output, Continuation<? super Unit> callback);

    /**
     * Download any file from a cloud folder into a local file.
     *
     * @param folderName  cloud folder name
     * @param fileName    name of file within the folder
     * @param destFile    destination local file
     */
    Object downloadToFile(String folderName, String fileName, File destFile,
                          Continuation<? super Unit> callback);

    /**
     * Download a file from the cloud directly into an output stream.
     *
     * @param folderName  cloud folder name
     * @param fileName    name of file within the folder
     * @param outputStream stream to write downloaded bytes into
     */
    Object downloadToStream(String folderName, String fileName,
                            FileOutputStream outputStream,
                            Continuation<? super Unit> callback);

    /**
     * Upload encrypted video bytes from a temp file together with its key files.
     *
     * @param videoTempFile  encrypted video already written to temp
     * @param kemBytes       kem.bin
     * @param cekBytes       cek.bin
     * @param folderName     destination folder name
     */
    Object uploadVideo(File videoTempFile,
                       byte[] kemBytes, byte[] cekBytes,
                       String folderName,
                       Continuation<? super Unit> callback);

    /**
     * Upload one more file of a recording folder (meta.txt, thumb.atl) into its cloud folder.
     */
    Object uploadFile(String folderName, String fileName, File file, Continuation<? super Unit> callback);

    /** Delete a video folder from cloud storage. No-op if not present. */
    Object deleteFile(String folderName, Continuation<? super Unit> callback);
}
