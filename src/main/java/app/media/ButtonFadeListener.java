/*
 * Animation listener that re-enables the go-live back button once the animation ends; start and
 * repeat only check that their argument is non-null.
 */
package app.media;

import android.view.animation.Animation;
import android.widget.ImageButton;

import com.braritia.ui.GoLiveActivity;
import com.braritia.databinding.GoLiveBinding;
import kotlin.jvm.internal.Intrinsics;

public final class ButtonFadeListener implements Animation.AnimationListener {

	public final GoLiveActivity activity;
	
	@Override
	public final void onAnimationEnd(Animation a) {
		Intrinsics.checkNotNullParameter(a, "a");
		// The camera click path in RecordButtonClickListener disables the back button before
		// starting this animation, and this callback is what turns it back on. A null binding
		// throws instead.
		GoLiveBinding binding=activity.binding;
		if(binding==null){
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			throw null;
		} else {
			((ImageButton)binding.backButton).setEnabled(true);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
		Intrinsics.checkNotNullParameter(a, "a");
	}

	@Override
	public final void onAnimationStart(Animation a) {
		Intrinsics.checkNotNullParameter(a, "a");
	}
	
	public ButtonFadeListener(GoLiveActivity activity) {
		super();
		this.activity=activity;
	}
}
