/*
 * Streams a recording's video.atl from Google Drive into a stream the caller supplies, as a
 * suspend block. folderId is a Drive id, not a folder name, so it goes straight into the parents
 * query with no Braritia lookup. invokeSuspend lists the folder's untrashed children, indexes them
 * by name, then downloads the child named video.atl. It throws IllegalStateException when there is
 * no Drive service or no such file. The output stream is written to but never closed here.
 */
package app.cloud;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;

public final class DriveDownloadVideo extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DriveStore store;
    public final String folderId;
    public final OutputStream output;
    public DriveDownloadVideo(DriveStore store, String folderId, OutputStream outputStream,
                              Continuation continuation) {
        super(2, continuation);
        this.store = store;
        this.folderId = folderId;
        output = outputStream;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object obj, java.lang.Object obj2) {
        DriveDownloadVideo block = (DriveDownloadVideo) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        block.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(java.lang.Object obj, Continuation continuation) {
        return new DriveDownloadVideo(store, folderId, output, continuation);
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            Drive drive = store.drive;
            if (drive == null)
                throw new IllegalStateException("Not authenticated — call setAccount() after Google Sign-In");
            // The field mask asks for only id and name, the two values read below.
            FileList list = drive.files().list()
                    .setQ("'" + folderId + "' in parents and trashed=false")
                    .setFields("files(id, name)")
                    .execute();
            List<File> files = list.getFiles();
            // Sizes the map from the list size with a floor of 16. Any small list, for example 3
            // files, gets a capacity of 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(files, 10));
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            for (Object element : files) {
                File file = (File) element;
                // When two children share a name, put keeps the later one in the list.
                linkedHashMap.put(file.getName(), element);
            }
            java.lang.String fileId = null;
            File atlasFile = (File) linkedHashMap.get("video.atl");
            if (atlasFile != null) fileId = atlasFile.getId();
            // Both a missing video.atl entry and an entry without an id end here.
            if (fileId == null) throw new IllegalStateException("video.atl not found");
            // executeMediaAndDownloadTo writes the file's content bytes, not its metadata, into
            // the caller's stream.
            drive.files().get(fileId).executeMediaAndDownloadTo(output);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
