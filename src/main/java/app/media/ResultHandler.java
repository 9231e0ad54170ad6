package app.media;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.camera.core.impl.CameraRepository;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.internal.audio.AudioSource;

import com.braritia.ui.MainActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import async.PendingFuture;
import checks.ParamChecks;
import content.ClipContentBuilder;
import content.ContentBuilder;
import content.ContentPayload;
import content.ContentReceivers;
import functions.UnaryFunction;
import futures.CompleterResolver;
import futures.FutureCompleter;
import ime.InputContent;
import mapping.ValueMapper;
import relay.ValueRelay;
import results.ResultCallback;
import widgets.ContentEditText;

public final class ResultHandler implements ResultCallback, ValueMapper, CompleterResolver, AsyncFunction {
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
        ParamChecks.requireNotNull(grants, "grants");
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

    @Override
    public PendingFuture apply(Object obj) {
        return ProcessCameraProvider.a((UnaryFunction) this.target, obj);
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        switch (this.kind) {
            case 3:
                return CameraRepository.b((CameraRepository) this.target, completer);
            case 4:
                return LiveDataObservable.a((LiveDataObservable) this.target, completer);
            default:
                return AudioSource.a((AudioSource) this.target, completer);
        }
    }

    public boolean commitContent(Dispatcher dispatcher, int flags, Bundle bundle) {
        int sdk = Build.VERSION.SDK_INT;
        boolean z = false;
        // Permission is requested only on API 25 and later, and only when flag bit 1 is set. If
        // the request fails, the method reports false and inserts nothing.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                ((InputContent) dispatcher.target).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return z;
            }
            Parcelable parcelable = (Parcelable) ((InputContent) dispatcher.target).unwrap();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // The caller's bundle is copied so that adding the extra does not change it.
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        InputContent content = (InputContent) dispatcher.target;
        ClipData data = new ClipData(content.getDescription(), new ClipData.Item(content.getContentUri()));
        ContentBuilder builder;
        // ContentInfo.Builder requires API 31. Older releases build the payload from the clip
        // directly. Source 2 is used in both cases.
        if (sdk >= 31) {
            builder = new Dispatcher(data, 2);
        } else {
            ClipContentBuilder clipBuilder = new ClipContentBuilder();
            builder = clipBuilder;
            clipBuilder.clip = data;
            clipBuilder.source = 2;
        }
        builder.setIconUri(content.getLinkUri());
        builder.applyExtras(bundle);
        ContentPayload payload = builder.build();
        // A null return means the receiver consumed all of the content, so only that case counts
        // as success.
        if (ContentReceivers.dispatchContent((ContentEditText) this.target, payload) == null) {
            z = true;
        }
        return z;
    }

    @Override
    public Object deliver(Object obj) {
        ((ValueRelay) this.target).sink.accept(obj);
        return obj;
    }
}
