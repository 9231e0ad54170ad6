/*
 * Lists the recording folders that sit directly under the top-level Braritia folder on Google
 * Drive. Each folder is returned as a VideoEntry holding its name, its Drive id and its creation
 * time. invoke returns whatever invokeSuspend returns, so the list reaches the caller, whereas the
 * other Drive blocks' invoke returns Unit. Every Drive call blocks, and DriveStore.listFiles runs
 * this block on the IO dispatcher. With no Braritia folder the result is Kotlin's shared empty
 * list.
 */
package app.cloud;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

import java.util.ArrayList;
import java.util.List;

public final class DriveListVideos extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DriveStore store;

    public DriveListVideos(DriveStore store, Continuation continuation) {
        super(2, continuation);
        this.store = store;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object obj, java.lang.Object obj2) {
        return ((DriveListVideos) create(obj, (Continuation) obj2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(java.lang.Object obj, Continuation continuation) {
        return new DriveListVideos(store, continuation);
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            Drive drive = store.drive;
            if (drive == null)
                throw new IllegalStateException("Not authenticated — call setAccount() after Google Sign-In");
            java.lang.String rootId = DriveStore.findFolder(drive, "Braritia", null);
            // EmptyList is immutable, so adding to this result throws
            // UnsupportedOperationException.
            if (rootId == null) return EmptyList.INSTANCE;
            // Only direct child folders are listed, and trashed ones are skipped. Every page of
            // results is read, so very large folders are listed in full.
            List<File> files = new ArrayList<>();
            // A null token requests the first page. Each response's nextPageToken feeds the next
            // request until Drive returns none.
            java.lang.String pageToken = null;
            do {
                // nextPageToken must be named in the field mask. Otherwise it comes back null and
                // the loop stops after one page.
                FileList list = drive.files().list()
                        .setQ("'" + rootId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed=false")
                        .setFields("nextPageToken, files(id, name, createdTime)")
                        .setPageToken(pageToken)
                        .execute();
                files.addAll(list.getFiles());
                pageToken = list.getNextPageToken();
            } while (pageToken != null);
            ArrayList<VideoEntry> entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(files, 10));
            for (File f : files) {
                java.lang.String name = f.getName();
                java.lang.String id = f.getId();
                DateTime dt = f.getCreatedTime();
                // getValue gives milliseconds since the Unix epoch, the unit VideoEntry keeps. A
                // folder without createdTime gets 0.
                long createdMs = dt != null ? dt.getValue() : 0L;
                // The folder name goes in as fileIdHex. DriveUploadVideo names folders with the
                // lower-case hex of the id bytes.
                entries.add(new VideoEntry(name, id, createdMs));
            }
            // Nothing here sorts the entries, so they keep the order Drive returned them in.
            return entries;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
