/*
 * Deletes one recording folder from Google Drive as a suspend block, looking it up by name under
 * the top-level Braritia folder. invoke builds a fresh copy through create and runs it at once.
 * invokeSuspend makes blocking Drive calls and returns Unit when either folder is absent. It reads
 * the Drive service from the shared DriveStore, so setAccount must run first or an
 * IllegalStateException is thrown.
 */
package app.cloud;

import com.google.api.services.drive.Drive;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class DriveDeleteVideo extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DriveStore store;
    public final String name;

    public DriveDeleteVideo(DriveStore store, String name, Continuation continuation) {
        super(2, continuation);
        this.store = store;
        this.name = name;
    }

    /**
     * Runs the fresh copy with Unit as the resume value, ignores its result and always returns
     * Unit.
     */
    @Override
    public final java.lang.Object invoke(java.lang.Object obj, java.lang.Object obj2) {
        DriveDeleteVideo block = (DriveDeleteVideo) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        block.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(java.lang.Object obj, Continuation continuation) {
        return new DriveDeleteVideo(store, name, continuation);
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        try {
            // A block resumed with a failed result rethrows that failure here.
            ResultKt.throwOnFailure(obj);
            Drive drive = store.drive;
            if (drive == null)
                throw new IllegalStateException("Not authenticated — call setAccount() after Google Sign-In");
            // Only folders under the top-level "Braritia" folder are looked at. With no root folder
            // there is nothing to delete.
            java.lang.String rootId = DriveStore.findFolder(drive, "Braritia", null);
            if (rootId == null) return Unit.INSTANCE;
            // When several folders share the name, findFolder returns the first match.
            java.lang.String folderId = DriveStore.findFolder(drive, name, rootId);
            if (folderId == null) return Unit.INSTANCE;
            drive.files().delete(folderId).execute();
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Checked IOExceptions from the Drive client leave through sneakyThrow without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
