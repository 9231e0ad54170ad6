/*
 * Uploads one encrypted recording to Google Drive as the suspend block behind
 * DriveStore.uploadFile. It names the recording folder with the lower-case hex of the id bytes and
 * makes sure Braritia and that folder exist. It then adds three files in order: the video as
 * video.atl, then kem.bin, then cek.bin. Nothing is undone on failure, so an error part-way leaves
 * the folder holding only the files uploaded before it.
 */
package app.cloud;

import kotlin.collections.ArraysKt;
import com.google.api.services.drive.Drive;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class DriveUploadVideo extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DriveStore store;
    /**
     * The recording id bytes; their hex form names the cloud folder.
     */
    public final byte[] data;
    public final java.io.File file;
    public final byte[] kem;
    public final byte[] cek;

    public DriveUploadVideo(DriveStore store, byte[] bytes, java.io.File file,
                            byte[] bytes2, byte[] bytes3, Continuation continuation) {
        super(2, continuation);
        this.store = store;
        data = bytes;
        this.file = file;
        kem = bytes2;
        cek = bytes3;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object obj, java.lang.Object obj2) {
        DriveUploadVideo block = (DriveUploadVideo) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        block.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(java.lang.Object obj, Continuation continuation) {
        return new DriveUploadVideo(store, data, file, kem, cek, continuation);
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        ResultKt.throwOnFailure(obj);
        DriveStore self = store;
        Drive drive = self.drive;
        if (drive == null)
            throw new IllegalStateException("Not authenticated — call setAccount() after Google Sign-In");
        // Each byte becomes two hex digits with no separator, so {0x0a, (byte) 0xff} gives 0aff. A
        // limit of -1 means the whole array is joined.
        java.lang.String folderName = ArraysKt.joinToString(data, "", "", "", -1, "", b -> String.format("%02x", b));
        java.lang.String rootId = DriveStore.getOrCreateFolder(self, drive, "Braritia", null);
        java.lang.String leafFolderId = DriveStore.getOrCreateFolder(self, drive, folderName, rootId);
        // The video goes up straight from its temp file. The two key blobs pass through
        // short-lived temp files in uploadBytes.
        DriveStore.uploadFile(drive, file, "video.atl", leafFolderId);
        DriveStore.uploadBytes(self, drive, kem, "kem.bin", leafFolderId);
        DriveStore.uploadBytes(self, drive, cek, "cek.bin", leafFolderId);
        return Unit.INSTANCE;
    }
}
