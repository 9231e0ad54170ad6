/*
 * UI-thread runnable that reports the outcome of saving a recording on the go-live screen, with
 * behaviour fixed by the constructor that built it. The activity-first two-argument constructor
 * sets n=2, which shows a toast and then finishes. The Boolean-first constructor sets n=1, which
 * shows a toast, resets the record button stroke, re-enables save and refreshes the recording
 * buttons. The three-argument constructor sets n=0, which only passes the flag to
 * setPreviewVisible.
 */
package app.media;

import android.widget.Toast;

import app.camera.recording.CameraEncoder;
import com.braritia.ui.GoLiveActivity;
import com.google.android.material.button.MaterialButton;
import com.braritia.databinding.GoLiveBinding;
import kotlin.jvm.internal.Intrinsics;

public final class SaveResultRunnable implements Runnable {

	public final int            n;
	public final boolean        saved;
	public final GoLiveActivity activity;

	@Override
	public final void run() {
        // The toast text depends only on saved: true reports a cloud backup, false a local-only
        // save. The n=0 branch builds the text but never shows it.
        String text = saved ? "Saved · backed up to cloud" : "Saved locally";
        switch(n){
            case 0:{
                int activityOnCreate = GoLiveActivity.FLAGS_NONE;
                activity.setPreviewVisible(saved);
                return;
            }
            case 1:{
                int activityOnCreate = GoLiveActivity.FLAGS_NONE;
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(activity,text,0).show();
                GoLiveBinding binding=activity.binding;
                if(binding!=null){
                    ((MaterialButton)binding.recordButton).setStrokeColorResource(2131034884);
                    GoLiveBinding binding2=activity.binding;
                    if(binding2!=null){
                        ((MaterialButton)binding2.saveButton).setEnabled(true);
                        // The buttons are refreshed only after the save button is re-enabled and
                        // the stroke reset, so that refresh sees those states.
                        activity.updateRecordingButtons();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            default:{
                int activityOnCreate = GoLiveActivity.FLAGS_NONE;
                Toast.makeText(activity,text,0).show();
                activity.finish();
            }
        }
	}

    public SaveResultRunnable(GoLiveActivity  activity,boolean saved) {
        this.n=2;
        this.activity=activity;
        this.saved=saved;
    }

    public SaveResultRunnable(GoLiveActivity act, CameraEncoder encoder, boolean s) {
        n=0;
        activity=act;
        saved=s;
    }

    /**
     * Argument order, not the types alone, decides n: Boolean first gives n=1, activity first
     * gives n=2.
     */
    public SaveResultRunnable(boolean a,GoLiveActivity b) {
        n=1;
        saved=a;
        activity=b;
    }
}
