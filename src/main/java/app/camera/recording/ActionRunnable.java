/*
 * Packs several small UI actions into one Runnable that can be posted to a Handler or View. The
 * kind chosen at construction picks the action in run, and target is cast to whatever type that
 * kind expects. Kinds 1 to 3 update the login, video-player and watch screens, kind 4 recreates an
 * Activity, and kind 19 opens the soft keyboard for a View. Kind 0 and every other kind do
 * nothing, and a target of the wrong type throws a ClassCastException when run.
 */
package app.camera.recording;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braritia.R;
import com.braritia.databinding.ActivityLoginBinding;
import com.braritia.ui.LoginActivity;
import com.braritia.ui.VideoPlayerActivity;
import com.braritia.ui.WatchActivity;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

import com.braritia.databinding.VideoPlayerBinding;

public final class ActionRunnable implements Runnable {
    /**
     * Both fields are final and set once, so a posted instance always repeats the same action on
     * the same object; nothing here checks that kind and target match.
     */
    public final int kind;
    public final Object target;

    public ActionRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The broadcaster task has no work of its own.
                break;
            }
            case 1: {
                final LoginActivity loginActivity = (LoginActivity) this.target;
                final ActivityLoginBinding binding = loginActivity.binding;
                // When the binding is set, the account id field gets the copy icon as its end
                // icon. When it is not, control never returns normally, because the throw null
                // that follows the call raises a NullPointerException.
                if (binding != null) {
                    ((TextInputLayout) binding.accountIdLayout).setEndIconDrawable(R.drawable.ic_copy);
                    break;
                }
                u2.h.i("binding");
                throw null;
            }
            case 2: {
                final VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
                final VideoPlayerBinding binding2 = videoPlayerActivity.binding;
                if (binding2 == null) {
                    u2.h.i("binding");
                    throw null;
                }
                // The binding is read again before the second step rather than reused, so each
                // step has its own null check; passing 0 to setVisibility is View.VISIBLE, which
                // shows the loading text.
                binding2.statusText.setText((CharSequence)"Loading from cloud…");
                final VideoPlayerBinding binding3 = videoPlayerActivity.binding;
                if (binding3 != null) {
                    binding3.statusText.setVisibility(0);
                    break;
                }
                u2.h.i("binding");
                throw null;
            }
            case 3: {
                WatchActivity.showMessage((WatchActivity) this.target, "Live ended");
                break;
            }
            case 4: {
                final Activity activity = (Activity) this.target;
                // An Activity that is already finishing is left alone; only a live Activity is
                // recreated.
                if (activity.isFinishing()) {
                    return;
                }
                final int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 28) {
                    activity.recreate();
                    return;
                }
                // Below API 28, AndroidX's ActivityCompat.recreate takes the same path.
                ActivityCompat.recreate(activity);
                break;
            }
            case 19: {
                final View view = (View) this.target;
                final Context context = view.getContext();
                Object inputService;
                // From API 23 the InputMethodManager comes from ContextCompat.getSystemService; on
                // older versions the service name is resolved first and then passed to
                // getSystemService. The flag 1 given to showSoftInput below is
                // InputMethodManager.SHOW_IMPLICIT.
                if (Build.VERSION.SDK_INT >= 23) {
                    inputService = ContextCompat.getSystemService(context, InputMethodManager.class);
                }
                else {
                    String serviceName;
                    if (Build.VERSION.SDK_INT >= 23) {
                        serviceName = ContextCompat.getSystemServiceName(context, InputMethodManager.class);
                    }
                    else {
                        serviceName = ContextCompat.getSystemServiceName(context, InputMethodManager.class);
                    }
                    // A null service name leaves inputService null, and the showSoftInput call
                    // below then throws a NullPointerException.
                    if (serviceName != null) {
                        inputService = context.getSystemService(serviceName);
                    }
                    else {
                        inputService = null;
                    }
                }
                ((InputMethodManager)inputService).showSoftInput(view, 1);
                break;
            }
            // Kinds without a case, such as 5 through 18, end here without any effect or error.
            default: {
                break;
            }
        }
    }
}
