/*
 * Handles two unrelated callbacks, and target's type depends on which one is used: a MainActivity
 * for permission results and a View for committed IME content. onActivityResult starts the camera
 * only when every requested permission was granted. commitContent turns an IME's
 * InputContentInfoCompat into a ContentInfoCompat and offers it to the view.
 */
package app.media;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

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
        // An empty grant map skips the loop and still starts the camera.
        if (!(collection instanceof Collection) || !collection.isEmpty()) {
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                // The first denied permission shows a short toast and returns, so the camera
                // starts only when all values are true.
                if (!((Boolean) it.next()).booleanValue()) {
                    Toast.makeText(mainActivity, "Camera and microphone permissions are required", 0).show();
                    return;
                }
            }
        }
        mainActivity.startCamera();
    }

    public boolean commitContent(InputContentInfoCompat content, int flags, Bundle bundle) {
        int sdk = Build.VERSION.SDK_INT;
        boolean z = false;
        // Bit 1 of flags asks for read access to the content URI, a request that exists only from
        // API 25.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                content.requestPermission();
            } catch (Exception e) {
                // If the permission request fails, the content is rejected and false is returned.
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return z;
            }
            Parcelable parcelable = (Parcelable) content.unwrap();
            // The caller's bundle is copied rather than changed, and the copy carries the
            // unwrapped platform object under the androidx extra key.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        ClipData data = new ClipData(content.getDescription(), new ClipData.Item(content.getContentUri()));
        ContentInfoCompat.Builder builder;
        if (sdk >= 31) {
            // Source 2 marks the content as coming from an input method.
            builder = new ContentInfoCompat.Builder(data, 2);
        } else {
            ContentInfoCompat.Builder clipBuilder = new ContentInfoCompat.Builder(data, 2);
            builder = clipBuilder;
            clipBuilder.setClip(data);
            clipBuilder.setSource(2);
        }
        builder.setLinkUri(content.getLinkUri());
        builder.setExtras(bundle);
        ContentInfoCompat payload = builder.build();
        // performReceiveContent returns whatever part was not consumed, so null means the view
        // took everything and true is returned.
        if (ViewCompat.performReceiveContent((View) this.target, payload) == null) {
            z = true;
        }
        return z;
    }
}
