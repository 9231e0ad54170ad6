/*
 * Saves a switch's state under the "hd_enabled" preference, then updates the account screen's
 * stream quality label to match: the 720p text when on, the 360p text when off.
 */
package app.media;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.braritia.ui.AccountActivity;

import com.braritia.databinding.AccountBinding;

public final class AlertToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SharedPreferences prefs;
    public final AccountActivity activity;

    public AlertToggleListener(SharedPreferences prefs, AccountActivity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean z) {
        int requestCode = AccountActivity.REQUEST_CODE;
        prefs.edit().putBoolean("hd_enabled", z).apply();
        AccountBinding binding = activity.binding;
        // If the binding is missing, the method ends here without returning normally. The
        // preference has already been saved, but the label is never changed.
        if (binding == null) {
            u2.h.i("binding");
            throw null;
        }
        String quality = z ? "1280\u00d7720 \u00b7 4 Mbps" : "640\u00d7360 \u00b7 1.5 Mbps";
        binding.streamQualityText.setText(quality);
    }
}
