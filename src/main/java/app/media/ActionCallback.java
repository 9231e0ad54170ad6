package app.media;

import android.net.Uri;

import com.braritia.ui.AccountActivity;
import com.braritia.ui.GoLiveActivity;

import java.io.File;

/**
 * The type of value depends on kind: for 0 it is a char[] password, for 1 a Boolean, for 2 a File,
 * and otherwise a Throwable that is never read.
 */
public final class ActionCallback implements t2.l_2 {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ActionCallback(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object value) {
        g2.i_2 unit = g2.i_2.a;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                char[] password = (char[]) value;
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                u2.h.e(password, "password");
                AccountActivity accountActivity = (AccountActivity) owner;
                androidx.lifecycle.q_2 lifecycleScope = androidx.lifecycle.V_2.e(accountActivity);
                Uri uri = (Uri) payload;
                C2.w_2.k(lifecycleScope, null, new RestoreBackupTask(accountActivity, password, uri, null), 3);
                return unit;
            case 1:
                boolean enabled = (Boolean) value;
                int flags = GoLiveActivity.FLAGS_NONE;
                C0.j_2 cameraEncoder = (C0.j_2) payload;
                GoLiveActivity goLiveActivity = (GoLiveActivity) owner;
                // The state change is posted with runOnUiThread, so it runs on the main thread
                // whichever thread made the callback.
                goLiveActivity.runOnUiThread(new GoLiveStateRunnable(goLiveActivity, cameraEncoder, enabled));
                return unit;
            case 2:
                File file = (File) value;
                u2.h.e(file, "rawFile");
                GoLiveViewModel goLiveViewModel = (GoLiveViewModel) owner;
                G2.c_2 viewModelScope = goLiveViewModel.scope;
                t2.l_2 callback = (t2.l_2) payload;
                C2.w_2.k(viewModelScope, null, new RawFileTask(goLiveViewModel, file, callback, null), 3);
                return unit;
            default:
                // The error itself is ignored. Only payload is removed, via removeCallbacks on
                // owner's c.
                Throwable error = (Throwable) value;
                ((D2.d_2) owner).c.removeCallbacks((D2.c_2) payload);
                return unit;
        }
    }
}
