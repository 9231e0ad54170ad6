/*
 * Handles one switch callback according to kind. Kind 0 saves the checked state to the given
 * SharedPreferences as "motion_alerts_enabled". Kind 1 saves it to the activity's cloud repository
 * preferences as "cloud_backup_enabled". Any other kind does nothing. The target's type must fit
 * the kind, or the cast throws ClassCastException.
 */
package app.media;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.braritia.ui.AccountActivity;

import app.cloud.CloudRepository;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean z) {
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    int requestCode = AccountActivity.REQUEST_CODE;
                    ((SharedPreferences) target).edit().putBoolean("motion_alerts_enabled", z).apply();
                    return;
                }
            case 1:
                {
                    CloudRepository repository = ((AccountActivity) target).cloudRepository;
                    // With no repository the method does not return normally, so nothing is
                    // written.
                    if (repository == null) {
                        u2.h.i("cloudRepository");
                        throw null;
                    }
                    // Any exception from getting or editing these preferences is caught and
                    // dropped, and the switch keeps its new position either way.
                    try {
                        SharedPreferences.Editor editor = repository.getPrefs().edit();
                        editor.putBoolean("cloud_backup_enabled", z);
                        editor.apply();
                    } catch (Exception e) {}
                    return;
                }
            default:
                {
                    return;
                }
        }
    }
}
