package app.cloud;

import com.braritia.AtalaiApplication;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.api.CommonUtils;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import java.io.OutputStream;
import java.util.List;

public final class DriveStore {
    /**
     * Passed to the credential as the Android context.
     */
    public final AtalaiApplication app;
    /**
     * Null until setAccount, and replaced whole on each call. Every Drive block reads it through
     * store.drive.
     */
    public Drive drive;

    public DriveStore(AtalaiApplication atalaiApplication) {
        this.app = atalaiApplication;
    }

    /** The Drive service; null until setAccount. */
    public Drive getService() { return drive; }

    /**
     * Builds the Drive service for the account chosen at Google Sign-In, with the drive.file scope
     * only (the app sees just the files it made).
     */
    public final void setAccount(android.accounts.Account account) {
        // Each call builds a new credential and a new service, so switching accounts only takes
        // another setAccount.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, CollectionsKt.listOf(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account);
        drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName("Braritia").build();
    }

    /** Copies Braritia/folderName/name into output; a missing file leaves output untouched. */
    public static void downloadNamed(Drive drive, String folderName, String name, OutputStream output) {
        try {
            if (drive == null)
                throw new IllegalStateException("Not authenticated — call setAccount() after Google Sign-In");
            String rootId = findFolder(drive, "Braritia", null);
            // A missing root short-circuits to null, so folderName is never searched for at the
            // Drive root.
            String folderId = rootId == null ? null : findFolder(drive, folderName, rootId);
            if (folderId == null) return;
            // The file name is escaped the same way findFolder escapes folder names, so o'k
            // becomes o\'k. Only the first match is downloaded.
            List<File> files = drive.files().list()
                    .setQ("'" + folderId + "' in parents and name='" + name.replace("\\", "\\\\").replace("'", "\\'") + "' and trashed=false")
                    .setFields("files(id)").execute().getFiles();
            if (!files.isEmpty()) drive.files().get(files.get(0).getId()).executeMediaAndDownloadTo(output);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Uploads one more file of a recording (meta.txt, thumb.atl) into Braritia/folderName. */
    public static void uploadNamed(DriveStore store, Drive drive, String folderName, String name, java.io.File file) {
        if (drive == null)
            throw new IllegalStateException("Not authenticated — call setAccount() after Google Sign-In");
        // Creates Braritia and the recording folder when they are missing. create always adds a
        // new file, so uploading the same name twice leaves two files.
        String rootId = getOrCreateFolder(store, drive, "Braritia", null);
        uploadFile(drive, file, name, getOrCreateFolder(store, drive, folderName, rootId));
    }

    // The Drive calls block, so each runs on the IO dispatcher.
    public final Object listFiles(Continuation<? super List<VideoEntry>> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new DriveListVideos(this, null), continuation);
    }

    /**
     * folderId is a Drive folder id, as held in VideoEntry.folderId, not a folder name.
     */
    public final Object downloadFile(String folderId, OutputStream output, Continuation<? super kotlin.Unit> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new DriveDownloadVideo(this, folderId, output, null), continuation);
    }

    /**
     * DriveUploadVideo turns the fileId bytes into the recording folder's name as lower-case hex.
     */
    public final Object uploadFile(byte[] fileId, java.io.File video, byte[] kem, byte[] cek, Continuation<? super kotlin.Unit> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new DriveUploadVideo(this, fileId, video, kem, cek, null), continuation);
    }

    /**
     * name is the folder's name under Braritia, not a Drive id, unlike the argument of
     * downloadFile.
     */
    public final Object deleteFile(String name, Continuation<? super kotlin.Unit> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new DriveDeleteVideo(this, name, null), continuation);
    }

    /**
     * Returns the id of the first folder named name under parentId, or under the Drive root when
     * parentId is null. If there is none, it creates the folder and returns the new id.
     */
    public static final String getOrCreateFolder(DriveStore storeVar, Drive drive, String name, String parentId) {
        try {
            String id = findFolder(drive, name, parentId);
            if (id == null) {
                File metadata = new File();
                metadata.setName(name);
                metadata.setMimeType("application/vnd.google-apps.folder");
                // A null parent leaves parents unset, so Drive places the folder at the root,
                // which is where findFolder looks when given no parent.
                metadata.setParents(parentId != null ? CollectionsKt.listOf(parentId) : null);
                // Only id is requested back, the one field used.
                File created = drive.files().create(metadata).setFields("id").execute();
                id = created.getId();
            }
            return id;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the bytes to a temp file so they go up through the same FileContent path as real
     * files. The finally block deletes the temp file whether or not the upload succeeds.
     */
    public static final void uploadBytes(DriveStore storeVar, Drive drive, byte[] bytes, String name, String parentId) {
        try {
            // A null suffix makes createTempFile use .tmp in the default temp directory.
            java.io.File temp = java.io.File.createTempFile("upload_", null);
            try {
                FilesKt.writeBytes(temp, bytes);
                uploadFile(drive, temp, name, parentId);
            } finally {
                temp.delete();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the id of the first untrashed folder named name directly under parentId, or null
     * when there is none. It never creates anything.
     */
    public static String findFolder(Drive drive, String name, String parentId) {
        try {
            StringBuilder sb = new StringBuilder();
            // With no parent, the search covers the Drive's root, where such folders are created.
            sb.append(parentId != null ? CommonUtils.concatStrings3("'", parentId, "' in parents and ") : "'root' in parents and ");
            // Backslashes must be doubled before quotes are escaped, or the backslash added before
            // a quote would be doubled too. So a'b becomes a\'b and a\ becomes a\\. String.valueOf
            // turns a null name into the text null.
            sb.append("name='");
            // Escape the name so it cannot break out of the quoted query value
            sb.append(String.valueOf(name).replace("\\", "\\\\").replace("'", "\\'"));
            sb.append("' and mimeType='application/vnd.google-apps.folder' and trashed=false");
            String query = sb.toString();
            FileList results = drive.files().list().setQ(query).setFields("files(id)").execute();
            List<File> files = results.getFiles();
            // Drive allows duplicate names, so with several matches the first one returned wins.
            File found = files.isEmpty() ? null : files.get(0);
            return found != null ? found.getId() : null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Creates a new file called name inside parentId from the local file's bytes. The content type
     * is always application/octet-stream.
     */
    public static void uploadFile(Drive drive, java.io.File file, String name, String parentId) {
        try {
            File metadata = new File();
            metadata.setName(name);
            metadata.setParents(CollectionsKt.listOf(parentId));
            FileContent content = new FileContent("application/octet-stream", file);
            drive.files().create(metadata, content).execute();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked or not, is thrown unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
