/*
 * Reacts to a theme choice in the account screen's toggle group by mapping the checked button to a
 * mode name and showing that mode's description from the supplied map. It then saves the mode to
 * the settings preferences and recreates the activity, so it restarts with the new mode stored.
 * The activity's binding is read on each use, and a missing binding ends the callback with an
 * exception.
 */
package app.media;

import com.braritia.ui.AccountActivity;

import com.braritia.databinding.AccountBinding;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Map;

public final class ThemeModeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final AccountActivity activity;
    public final Object themeLabels;

    public ThemeModeListener(AccountActivity accountActivity, Map map) {
        this.activity = accountActivity;
        this.themeLabels = map;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The group also reports the button that was unchecked; ignoring that event means each
        // switch is handled once, for the newly checked button.
        if (!isChecked) {
            int defaultIndex = AccountActivity.DEFAULT_INDEX;
            return;
        }
        AccountActivity accountActivity = this.activity;
        AccountBinding accountBinding = accountActivity.binding;
        if (accountBinding == null) {
            u2.h.i("binding");
            throw null;
        }
        String mode;
        if (checkedId == accountBinding.themeLightButton.getId()) {
            mode = "light";
        } else {
            AccountBinding accountBinding2 = accountActivity.binding;
            if (accountBinding2 == null) {
                u2.h.i("binding");
                throw null;
            }
            if (checkedId == accountBinding2.themeDarkButton.getId()) {
                mode = "dark";
            } else {
                AccountBinding accountBinding3 = accountActivity.binding;
                if (accountBinding3 == null) {
                    u2.h.i("binding");
                    throw null;
                }
                // Any id that matches none of the three buttons falls back to "system".
                mode = checkedId == accountBinding3.themeAmoledButton.getId() ? "amoled" : "system";
            }
        }
        AccountBinding accountBinding4 = accountActivity.binding;
        if (accountBinding4 == null) {
            u2.h.i("binding");
            throw null;
        }
        String label = (String) ((Map) this.themeLabels).get(mode);
        // A mode missing from the map shows an empty description instead of null.
        if (label == null) {
            label = "";
        }
        accountBinding4.themeDescriptionText.setText(label);
        // apply writes in the background but updates the in-memory preferences at once, so the
        // recreated activity reads the new theme_mode.
        accountActivity.getSharedPreferences("settings", 0).edit().putString("theme_mode", mode).apply();
        accountActivity.recreate();
    }
}
