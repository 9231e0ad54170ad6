/*
 * Broadcast receiver that, in mode 0, turns a battery status intent into the go-live screen's
 * battery label: percentage and temperature text, an icon chosen by charging state, and a colour
 * chosen by temperature that also tints that icon. Any other mode ignores the broadcast. In mode 0
 * the target must be a GoLiveActivity whose binding is already set, or onReceive throws.
 */
package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.widget.TextView;

import com.braritia.ui.GoLiveActivity;
import androidx.core.widget.TextViewCompat;
import androidx.core.widget.TintableCompoundDrawablesView;
import com.braritia.databinding.GoLiveBinding;
import kotlin.jvm.internal.Intrinsics;

public final class BatteryReceiver extends BroadcastReceiver {

	public final int      mode;

	/**
	 * Held as Object; only mode 0 reads it, and casts it to GoLiveActivity.
	 */
	public final Object target;

	public BatteryReceiver(int i,Object object) {
		super();
		mode = i;
		target = object;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		switch(mode){
			case 0:{
				Intrinsics.checkNotNullParameter(context, "context");
				Intrinsics.checkNotNullParameter(intent, "intent");
				// pct stays -1 unless level is non-negative and scale is positive, so a missing
				// extra shows as "-1%". For example, level 45 with scale 50 gives 45*100/50 = 90.
				int pct=-1;
				int level=intent.getIntExtra("level", -1);
				int scale=intent.getIntExtra("scale", -1);
				int plugged=intent.getIntExtra("plugged", 0);
				int temp=intent.getIntExtra("temperature", 0);
				if(level>=0){
					if(scale>0){
						pct=level*100/scale;
					}
				}
				// The temperature extra is in tenths of a degree Celsius.
				double tempC = temp / 10.0;
				// Plugged values 1, 2 and 4 are BatteryManager's AC, USB and wireless sources; 0
				// or any other value counts as not charging.
				int charging = plugged != 1 && plugged != 2 && plugged != 4 ? 0 : 1;
				GoLiveActivity activity=(GoLiveActivity)target;
				GoLiveBinding binding=activity.binding;
				// binding is read again before each use, and a null binding raises Kotlin's
				// uninitialized-property exception, so the throw null after it is never reached.
				if(binding==null){
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				// The temperature is rounded to whole degrees: an extra of 387 becomes 38.7 and
				// shows as "39°C" after pct and the separator.
				String text=pct+"% · "+String.format("%.0f", tempC)+"°C";
				TextView batteryText=(TextView)binding.batteryText;
				batteryText.setText(text);
				GoLiveBinding binding2=activity.binding;
				if(binding2==null){
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				// One of two drawable resource ids is chosen by the charging flag and set as the
				// left drawable; the other three positions are cleared.
				int icon = charging!=0?2131165357:2131165356;
				TextView batteryText2=(TextView)binding2.batteryText;
				batteryText2.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);
				int colorInt;
				// Checks run from hottest down: 45.0 or above takes the first colour, 40.0 up to
				// 45 the second, and anything cooler the third, so exactly 40.0 gets the middle
				// colour.
				if(tempC>=45.0){
					colorInt = Color.parseColor("#FF6B6B");
				} else if(tempC>=40.0){
					colorInt = Color.parseColor("#E0A957");
				} else {
					colorInt = Color.parseColor("#AAFFFFFF");
				}
				GoLiveBinding binding3=activity.binding;
				if(binding3==null){
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				TextView batteryText3=(TextView)binding3.batteryText;
				batteryText3.setTextColor(colorInt);
				GoLiveBinding binding4=activity.binding;
				if(binding4==null){
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				TextView batteryText4=(TextView)binding4.batteryText;
				ColorStateList colorState=ColorStateList.valueOf(colorInt);
				// On API 24 and above the compat helper sets the drawable tint. Below that, the
				// tint is applied only when the TextView implements the support tinting interface;
				// otherwise the icon keeps its own colour.
				if(Build.VERSION.SDK_INT>=24){
					TextViewCompat.setCompoundDrawableTintList(batteryText4,colorState);
				} else if(batteryText4 instanceof TintableCompoundDrawablesView){
					((TintableCompoundDrawablesView)batteryText4).setSupportCompoundDrawablesTintList(colorState);
				}
				return;
			}

			default:
				return;
		}

	}
}
