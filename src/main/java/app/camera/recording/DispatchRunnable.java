/*
 * Runs one of a few UI actions chosen by kind, each using the int value captured at construction:
 * it hands the value to a broadcaster's listener, shows it as a viewer count, or sets it as a
 * SideSheetBehavior state.
 */
package app.camera.recording;

import app.media.ActivityCallback;

import android.view.View;
import android.widget.TextView;

import com.braritia.ui.GoLiveActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

import com.braritia.databinding.GoLiveBinding;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The arguments come in target, value, kind order, unlike ActionRunnable's constructor, which
     * takes kind first.
     */
    public DispatchRunnable(final Object target, final int value, final int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    // 0: broadcaster listener, 1: viewer count label, 2: K.b_2 callback, 3: BufferedAudioStream, other: SideSheetBehavior
    @Override
    public final void run() {
        switch (this.kind) {
            // Every kind other than 0 and 1, including 2 and 3, lands here: target is cast to
            // SideSheetBehavior and its state is set to value.
            default: {
                final SideSheetBehavior behavior = (SideSheetBehavior) this.target;
                behavior.setState(this.value);
                return;
            }
            case 0: {
                final ActivityCallback listener = ((WebRtcBroadcaster)this.target).listener;
                // With no listener attached, the value is dropped silently.
                if (listener != null) {
                    listener.invoke(this.value);
                    return;
                }
                break;
            }
            case 1: {
                final GoLiveActivity goLiveActivity = (GoLiveActivity) this.target;
                final GoLiveBinding binding = goLiveActivity.binding;
                if (binding == null) {
                    u2.h.i("binding");
                    throw null;
                }
                final int value = this.value;
                // Only exactly 1 gets the singular form, so 1 gives "1 viewer", 0 gives "0
                // viewers" and 12 gives "12 viewers".
                final String text = (value == 1) ? "1 viewer" : value + " viewers";
                ((TextView) binding.viewerCount).setText((CharSequence)text);
            }
            break;
        }
    }
}
