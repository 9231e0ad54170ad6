package app.media;

import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.braritia.ui.MainActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ResultHandler implements ActivityResultCallback {
    public final int kind;

    public final Object target;

    public ResultHandler(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void onActivityResult(Object obj) {
        Map grants = (Map) obj;
        int mode = MainActivity.MODE_NONE;
        Intrinsics.checkNotNullParameter(grants, "grants");
        Collection collection = grants.values();
        MainActivity mainActivity = (MainActivity) this.target;
        // An empty grant map counts as all permissions granted, so the camera starts.
        if (!(collection instanceof Collection) || !collection.isEmpty()) {
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                // A single denied permission is enough to show a toast and stop without starting
                // the camera.
                if (!((Boolean) it.next()).booleanValue()) {
                    Toast.makeText(mainActivity, "Camera and microphone permissions are required", 0).show();
                    return;
                }
            }
        }
        mainActivity.startCamera();
    }
}
