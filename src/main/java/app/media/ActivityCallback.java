/*
 * Kotlin one-argument callback that moves a result onto the go-live activity's UI thread, using
 * mode to pick which runnable to post; every branch returns Unit.INSTANCE.
 */
package app.media;

import app.camera.recording.DispatchRunnable;
import com.braritia.ui.GoLiveActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActivityCallback implements Function1 {

	public final int			mode;
	public final GoLiveActivity activity;

	@Override
	public final Object invoke(Object value) {
		GoLiveActivity activity=this.activity;
		// Mode 0 and any mode other than 1 cast the value to Boolean, and mode 1 casts it to
		// Integer, so a null or wrongly typed value fails before anything is posted.
		switch(mode) {
			case 0:{
				boolean saved=(Boolean)value;
				int activityOnCreate = GoLiveActivity.FLAGS_NONE;
				// This constructor builds the runnable that shows a toast and then finishes the
				// activity.
				activity.runOnUiThread(new SaveResultRunnable(activity,saved));
				return Unit.INSTANCE;
			}
			case 1:{
				int number=(Integer)value;
				int activityOnCreate = GoLiveActivity.FLAGS_NONE;
				activity.runOnUiThread(new DispatchRunnable(activity,number,1));
				return Unit.INSTANCE;
			}
			default:
				boolean saved=(Boolean)value;
				int activityOnCreate = GoLiveActivity.FLAGS_NONE;
				// The Boolean-first constructor builds the runnable that shows a toast and
				// restores the recording buttons without closing the screen.
				activity.runOnUiThread(new SaveResultRunnable(saved,activity));
				return Unit.INSTANCE;
		}
	}

	public ActivityCallback(GoLiveActivity activity,int mode) {
		this.mode=mode;
		this.activity=activity;
	}
}
