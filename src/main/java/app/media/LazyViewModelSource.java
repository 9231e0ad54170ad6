/*
 * Zero-argument provider that reads one view-model piece from the activity on each get call. Mode
 * 0 returns the viewModelOwner's value, mode 1 the default view-model factory, and any other mode
 * the ViewModelStore.
 */
package app.media;

import com.braritia.ui.GoLiveActivity;
import functions.Provider;
import internal.Lambda;

public final class LazyViewModelSource extends Lambda implements Provider {

	public final int            mode;
	public final GoLiveActivity activity;
	
	@Override
	public final Object get() {
		switch(mode){
			case 0:
				return activity.viewModelOwner.get();
			case 1:
				return activity.getDefaultViewModelProviderFactory();
			default:
				return activity.getViewModelStore();
		}
	}
	
	public LazyViewModelSource(GoLiveActivity activity,int mode) {
		super(0);
		this.mode=mode;
		this.activity=activity;
	}
}
