package session;

import android.app.Activity;
import android.content.Intent;

import com.braritia.streaming.PushService;
import com.braritia.ui.LoginActivity;

/**
 * Ends the signed-in session: the stored tokens go, and the alert listener that runs while signed
 * in stops with them.
 */
public final class Sessions {
    private Sessions() {
    }

    public static void signOut(Activity activity) {
        // Only tokens and the service are touched here. No screen is started, so leaving this
        // activity is up to the caller.
        LoginActivity.clearSession(activity);
        activity.stopService(new Intent(activity, PushService.class));
    }
}
