/*
 * Click handler for three go-live controls, chosen by mode, that works through the view model's
 * CameraEncoder by posting EncoderTasks on its camera handler. Mode 0 saves a running live
 * recording with a callback that leads to a toast and finish, or just finishes when nothing is
 * recording. Mode 1 toggles: it saves and stays when recording, or starts a timestamped MP4. Any
 * other mode disables the back button, runs the rotate_camera animation on it and posts task 1.
 * Each path reads the activity's binding again and throws Kotlin's uninitialized-property
 * exception if it is null.
 */
package app.media;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import app.camera.recording.CameraEncoder;
import app.camera.recording.EncoderTask;
import com.braritia.ui.GoLiveActivity;
import com.google.android.material.button.MaterialButton;
import com.braritia.R;
import com.braritia.databinding.GoLiveBinding;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RecordButtonClickListener implements View.OnClickListener {

	/**
	 * Picks the onClick branch: 0, 1, or any other value for the third.
	 */
	public final int            mode;
	public final GoLiveActivity activity;
	
	@Override
	public final void onClick(View view) {
		switch(mode){
			case 0:{
				GoLiveActivity activity=this.activity;
				int activityOnCreate = GoLiveActivity.FLAGS_NONE;
				GoLiveViewModel vm=activity.getViewModel();
				CameraEncoder proxy=vm.proxy;
				boolean hasProxy = proxy!=null;
				// A recording counts as running only when the encoder exists and its liveMuxer is
				// set; otherwise the click just finishes the activity.
				if(hasProxy ? proxy.liveMuxer!=null:false){
					// Both buttons are disabled and the record label changes before the save is
					// posted, so neither button can start another action while the save runs.
					GoLiveBinding binding=activity.binding;
					if(binding!=null){
						((MaterialButton)binding.saveButton).setEnabled(false);
						GoLiveBinding binding2=activity.binding;
						if(binding2!=null){
							((MaterialButton)binding2.recordButton).setEnabled(false);
							GoLiveBinding binding3=activity.binding;
							if(binding3!=null){
								((MaterialButton)binding3.recordButton).setText("Saving...");
								// ActivityCallback mode 0 turns the Boolean save result into a
								// UI-thread runnable that shows a toast and then finishes, so the
								// screen closes only after the save result arrives.
								ActivityCallback cb=new ActivityCallback(activity,0);
								GoLiveViewModel vm2=activity.getViewModel();
								CameraEncoder le=vm2.proxy;
								if(le!=null){
									CameraCallback cb2=new CameraCallback(2,vm2,cb);
									// The task runs on the encoder's camera handler, not the UI
									// thread, which is why ActivityCallback posts its result back
									// with runOnUiThread before touching any views.
									le.cameraHandler.post(new EncoderTask(3,le,cb2));
									return;
								}
							} else {
								Intrinsics.throwUninitializedPropertyAccessException("binding");
								throw null;
							}
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("binding");
							throw null;
						}
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
				} else {
					activity.finish();
					return;
				}
				return;
			}
			case 1:{
				GoLiveActivity activity=this.activity;
				int activityOnCreate = GoLiveActivity.FLAGS_NONE;
				GoLiveViewModel vm=activity.getViewModel();
				CameraEncoder liveMuxer=vm.proxy;
				// Same running-recording test as mode 0: with a live muxer this click stops and
				// saves the recording, and without one it starts a new one.
				if(liveMuxer!=null && liveMuxer.liveMuxer!=null){
					GoLiveBinding binding=activity.binding;
					if(binding!=null){
						((MaterialButton)binding.recordButton).setEnabled(false);
						GoLiveBinding binding2=activity.binding;
						if(binding2!=null){
							((MaterialButton)binding2.recordButton).setText("Saving...");
							GoLiveBinding binding3=activity.binding;
							if(binding3!=null){
								((MaterialButton)binding3.saveButton).setEnabled(false);
								GoLiveViewModel vm3=activity.getViewModel();
								// Mode 2 falls to ActivityCallback's default branch. Its runnable
								// shows a toast, resets the record button stroke, re-enables save
								// and refreshes the buttons, and does not finish the activity.
								ActivityCallback cb=new ActivityCallback(activity,2);
								CameraEncoder le=vm3.proxy;
								if(le!=null){
									CameraCallback cb2=new CameraCallback(2,vm3,cb);
									le.cameraHandler.post(new EncoderTask(3,le,cb2));
									return;
								}
							} else {
								Intrinsics.throwUninitializedPropertyAccessException("binding");
								throw null;
							}
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("binding");
							throw null;
						}
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
				} else {
					GoLiveViewModel vm5=activity.getViewModel();
					CameraEncoder le5=vm5.proxy;
					if(le5!=null){
						// The file name is camapp_live_, then HD or SD from hdEnabled, then the
						// click time as yyyyMMdd_HHmmss, then .mp4 in outputDir. Locale.US keeps
						// the digits ASCII under any device locale.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US);
						Date date=new Date();
						String ts=sdf.format(date);
						GoLiveViewModel vm6=activity.getViewModel();
						String label=vm6.hdEnabled?"HD":"SD";
						String out="camapp_live_"+label+"_"+ts;
						GoLiveViewModel vm7=activity.getViewModel();
						File dir=vm7.outputDir();
						File outfile=new File(dir,out+".mp4");
						// Task 0 gets the output File. It is posted only when an encoder exists,
						// but the relabelling below happens either way.
						EncoderTask task = new EncoderTask(0,le5,outfile);
						le5.cameraHandler.post(task);
					}
					// The record button switches to its stop label and stroke colour, and back is
					// disabled while recording so the screen can't be left through that button.
					GoLiveBinding binding2=activity.binding;
					if(binding2!=null){
						((MaterialButton)binding2.recordButton).setText("⏹  Stop Recording");
						GoLiveBinding binding3=activity.binding;
						if(binding3!=null){
							((MaterialButton)binding3.recordButton).setStrokeColorResource(2131034883);
							GoLiveBinding binding4=activity.binding;
							if(binding4!=null){
								((ImageButton)binding4.backButton).setEnabled(false);
								return;
							}
						}
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				return;
			}
			default:{
				GoLiveActivity activity=this.activity;
				int activityOnCreate = GoLiveActivity.FLAGS_NONE;
				GoLiveViewModel vm=activity.getViewModel();
				CameraEncoder le=vm.proxy;
				// With no encoder the click does nothing at all.
				if(le!=null){
					GoLiveBinding binding=activity.binding;
					if(binding!=null){
						((ImageButton)binding.backButton).setEnabled(false);
						// The back button stays disabled until ButtonFadeListener re-enables it
						// when this animation ends.
						Animation animation=AnimationUtils.loadAnimation(activity,R.anim.rotate_camera);
						ButtonFadeListener listener=new ButtonFadeListener(activity);
						animation.setAnimationListener(listener);
						GoLiveBinding binding2=activity.binding;
						if(binding2!=null){
							((ImageButton)binding2.backButton).startAnimation(animation);
							// This CameraCallback gets the activity and the encoder, not a view
							// model and ActivityCallback. The task is posted right after the
							// animation starts, so the two run side by side.
							CameraCallback cb=new CameraCallback(1,activity,le);
							EncoderTask task = new EncoderTask(1,le,cb);
							le.cameraHandler.post(task);
							return;
						}
					}
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
			}
		}
	}

	public RecordButtonClickListener(GoLiveActivity activity,int mode) {
		this.mode=mode;
		this.activity=activity;
	}
}
