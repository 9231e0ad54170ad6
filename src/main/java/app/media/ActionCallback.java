/*
 * Acts as a one-argument callback whose behaviour is picked by the kind given at construction,
 * with owner and payload cast to whatever that branch expects. Kind 0 takes a password char array
 * and launches a backup-restore coroutine on the account activity's lifecycle scope for the stored
 * Uri. Kind 1 takes a Boolean and posts a go-live state update for the camera encoder to the UI
 * thread. Kind 2 takes a file and launches a raw-file coroutine on the view model's scope, handing
 * it the payload callback. Every branch returns Unit.
 */
package app.media;

import android.net.Uri;

import com.braritia.ui.AccountActivity;
import com.braritia.ui.GoLiveActivity;

import java.io.File;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import app.camera.recording.CameraEncoder;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class ActionCallback implements Function1 {
    public final int kind;
    public final Object owner;
    public final Object payload;

    /**
     * The caller must pair kind with matching owner and payload types; a mismatch only shows up as
     * a ClassCastException when invoke runs.
     */
    public ActionCallback(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                char[] password = (char[]) value;
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                u2.h.e(password, "password");
                AccountActivity accountActivity = (AccountActivity) owner;
                LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(accountActivity);
                Uri uri = (Uri) payload;
                // Launching on the lifecycle scope ties the restore to the activity, so the
                // coroutine is cancelled if the activity is destroyed.
                BuildersKt.launch(lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RestoreBackupTask(accountActivity, password, uri, null));
                return unit;
            case 1:
                boolean enabled = (Boolean) value;
                int flags = GoLiveActivity.FLAGS_NONE;
                CameraEncoder cameraEncoder = (CameraEncoder) payload;
                GoLiveActivity goLiveActivity = (GoLiveActivity) owner;
                // runOnUiThread runs the update at once if already on the main thread, otherwise
                // it queues it there.
                goLiveActivity.runOnUiThread(new GoLiveStateRunnable(goLiveActivity, cameraEncoder, enabled));
                return unit;
            case 2:
                File file = (File) value;
                u2.h.e(file, "rawFile");
                GoLiveViewModel goLiveViewModel = (GoLiveViewModel) owner;
                CoroutineScope viewModelScope = goLiveViewModel.scope;
                Function1 callback = (Function1) payload;
                BuildersKt.launch(viewModelScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RawFileTask(goLiveViewModel, file, callback, null));
                return unit;
            // Kinds other than 0 to 2 treat the argument as a Throwable and return without acting
            // on it.
            default:
                Throwable error = (Throwable) value;
                return unit;
        }
    }
}
