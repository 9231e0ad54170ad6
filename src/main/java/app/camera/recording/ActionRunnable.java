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

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.camera.core.impl.CameraStateRegistry;
import androidx.camera.core.impl.DeferrableSurfaces;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.internal.audio.AudioStream;
import androidx.camera.video.internal.audio.SilentAudioStream;
import androidx.lifecycle.M_2;

import com.braritia.ui.LoginActivity;
import com.braritia.ui.VideoPlayerActivity;
import com.braritia.ui.WatchActivity;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

import screens.ScreenBinding;

/**
 * One runnable class serves many unrelated jobs; kind selects the branch and fixes the type target
 * must have.
 */
public final class ActionRunnable implements Runnable {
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
                final ScreenBinding binding = loginActivity.binding;
                if (binding != null) {
                    ((TextInputLayout) binding.inputLayout).setEndIconDrawable(2131165369);
                    break;
                }
                u2.h.i("binding");
                throw null;
            }
            case 2: {
                final VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
                final ScreenBinding binding2 = videoPlayerActivity.binding;
                if (binding2 == null) {
                    u2.h.i("binding");
                    throw null;
                }
                // Status text is set before the view is made visible so the old text never shows.
                binding2.statusText.setText((CharSequence)"Loading from cloud…");
                final ScreenBinding binding3 = videoPlayerActivity.binding;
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
                // A finishing activity must not be recreated.
                if (activity.isFinishing()) {
                    return;
                }
                final int sdkInt = Build.VERSION.SDK_INT;
                // From API 28 a plain recreate is used directly.
                if (sdkInt >= 28) {
                    activity.recreate();
                    return;
                }
                final Class<?> recreatorClass = I.e_2.a;
                int needsPerformStop = 0;
                // Only API 26 and 27 take the performStop path; earlier levels recreate inside the
                // lifecycle callbacks.
                if (sdkInt == 26 || sdkInt == 27) {
                    needsPerformStop = 1;
                }
                final Method performStop = I.e_2.f;
                // If performStop is needed but could not be looked up, the code falls straight to
                // a plain recreate.
                if (needsPerformStop == 0 || performStop != null) {
                    if (I.e_2.e != null || I.e_2.d != null) {
                        // Any failure during the reflective path falls back to a plain recreate.
                        try {
                            // Both the token and the activity thread are needed; if either is null
                            // the plain recreate below runs.
                            final Object token = I.e_2.c.get(activity);
                            if (token != null) {
                                final Object activityThread = I.e_2.b.get(activity);
                                if (activityThread != null) {
                                    final Application application = activity.getApplication();
                                    final I.d_2 callbacks = new I.d_2(activity);
                                    // Callbacks are registered before the stop so they see the
                                    // lifecycle events of this activity.
                                    application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)callbacks);
                                    final Handler handler = I.e_2.g;
                                    handler.post((Runnable)new D2.c_2(2, callbacks, token));
                                    try {
                                        if (needsPerformStop != 0) {
                                            // Nine arguments in a fixed order; changing the count
                                            // or types makes the reflective call fail and drop to
                                            // the fallback.
                                            performStop.invoke(activityThread, new Object[] { token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE });
                                        }
                                        else {
                                            activity.recreate();
                                        }
                                    }
                                    finally {
                                        // Unregistration is posted in finally so the callbacks are
                                        // removed even when the stop or recreate throws.
                                        handler.post((Runnable)new D2.c_2(3, application, callbacks));
                                    }
                                    // The return keeps a successful reflective path from also
                                    // running the plain recreate.
                                    return;
                                }
                            }
                        }
                        catch (Throwable ignored) {
                        }
                    }
                }
                activity.recreate();
                break;
            }
            case 5: {
                final Z.r_2 loader = (Z.r_2) this.target;
                synchronized (loader.d) {
                    // With no callback left there is nobody to deliver to, so the font is not
                    // fetched.
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    final Q.j_2 font = loader.d();
                    final int result = font.e;
                    if (result == 2) {
                        synchronized (loader.d) {}
                    }
                    // Any non-zero fetch result, including 2, is turned into a failure for the
                    // callback.
                    if (result != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + result + ")");
                    }
                    final B0.h metadataRepo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        final Q.j_2[] fonts = new Q.j_2[] { font };
                        Trace.beginSection(com.google.android.gms.internal.auth.n_2.o0("TypefaceCompat.createFromFontInfo"));
                        final Typeface typeface;
                        try {
                            typeface = L.f_2.a.n(loader.a, fonts, 0);
                        }
                        finally {
                            Trace.endSection();
                        }
                        final MappedByteBuffer buffer = S2.l_2.G(loader.a, font.a);
                        // Both the typeface and the mapped file are needed to build the metadata;
                        // either missing is a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new B0.h(typeface, S2.l_2.I(buffer));
                        }
                        finally {
                            Trace.endSection();
                        }
                    }
                    finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it can be cleared while
                    // the font loads.
                    synchronized (loader.d) {
                        final R0.a_2 callback = loader.h;
                        if (callback != null) {
                            callback.Z(metadataRepo);
                        }
                    }
                    // loader.b runs on both success and failure paths.
                    loader.b();
                }
                catch (Throwable failure) {
                    synchronized (loader.d) {
                        final R0.a_2 callback = loader.h;
                        if (callback != null) {
                            callback.W(failure);
                        }
                    }
                    loader.b();
                }
                break;
            }
            case 6: {
                Camera2CameraControl.d((Camera2CameraControl)this.target);
                break;
            }
            case 7: {
                ((CameraStateRegistry.OnOpenAvailableListener)this.target).onOpenAvailable();
                break;
            }
            case 8: {
                ((CameraStateRegistry.OnConfigureAvailableListener)this.target).onConfigureAvailable();
                break;
            }
            case 9: {
                DeferrableSurfaces.b((I1.w_2)this.target);
                break;
            }
            case 10: {
                Futures.g((y.h)this.target);
                break;
            }
            case 11: {
                DualSurfaceProcessor.d((DualSurfaceProcessor)this.target);
                break;
            }
            case 12: {
                DualSurfaceProcessorNode.a((DualSurfaceProcessorNode)this.target);
                break;
            }
            case 13: {
                ProcessCameraProvider.b((ProcessCameraProvider)this.target);
                break;
            }
            case 14: {
                SilentAudioStream.a((AudioStream.AudioStreamCallback)this.target);
                break;
            }
            case 15: {
                final M_2 processOwner = (M_2) this.target;
                u2.h.e(processOwner, "this$0");
                // Pause is sent only when no activity has resumed; stop follows only once no
                // activity has started and pause was sent.
                if (processOwner.b == 0) {
                    processOwner.c = true;
                    processOwner.f.d(androidx.lifecycle.n_2.ON_PAUSE);
                }
                if (processOwner.a == 0 && processOwner.c) {
                    processOwner.f.d(androidx.lifecycle.n_2.ON_STOP);
                    processOwner.d = true;
                    break;
                }
                break;
            }
            case 16: {
                final b.k_2 executor = (b.k_2) this.target;
                u2.h.e(executor, "this$0");
                final Runnable pending = executor.b;
                if (pending != null) {
                    pending.run();
                    // The pending task is cleared after running so it cannot run twice; if it
                    // throws, it stays set.
                    executor.b = null;
                    break;
                }
                break;
            }
            case 17: {
                b.p_2.b((b.p_2)this.target);
                break;
            }
            case 18: {
                ((CarouselLayoutManager)this.target).l0();
                break;
            }
            case 19: {
                final View view = (View) this.target;
                final Context context = view.getContext();
                Object inputService;
                // Both inner branches test the same API level, so below 23 the service name always
                // comes from J.e_2.a.
                if (Build.VERSION.SDK_INT >= 23) {
                    inputService = J.a_2.f(context);
                }
                else {
                    String serviceName;
                    if (Build.VERSION.SDK_INT >= 23) {
                        serviceName = J.a_2.g(context);
                    }
                    else {
                        serviceName = (String) J.e_2.a.get(InputMethodManager.class);
                    }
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
            case 20: {
                final K0.k_2 settleTracker = (K0.k_2) this.target;
                settleTracker.c = false;
                final SideSheetBehavior behavior = (SideSheetBehavior) settleTracker.b;
                final Y.e_2 dragHelper = behavior.i;
                // While the drag helper is still settling, the check is posted again for the same
                // target state.
                if (dragHelper != null && dragHelper.f()) {
                    settleTracker.b(settleTracker.d);
                    break;
                }
                // Once settling ends, the final state is set only if the sheet is still in state
                // 2.
                if (behavior.h == 2) {
                    behavior.s(settleTracker.d);
                    break;
                }
                break;
            }
            case 21: {
                ((z1.d_2)this.target).t(true);
                break;
            }
            case 22: {
                final z1.i_2 dropdownDelegate = (z1.i_2) this.target;
                // The popup's showing state is read once and used both for the update and for the
                // stored flag.
                final boolean showing = dropdownDelegate.h.isPopupShowing();
                dropdownDelegate.t(showing);
                dropdownDelegate.m = showing;
                break;
            }
            default: {
                ((TextInputLayout)this.target).d.requestLayout();
                break;
            }
        }
    }
}
