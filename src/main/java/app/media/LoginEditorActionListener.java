/*
 * Starts a login from a text field's editor action and consumes that action.
 */
package app.media;

import android.view.KeyEvent;
import android.widget.TextView;

import com.braritia.ui.LoginActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final LoginActivity activity;

    public LoginEditorActionListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        int mode = LoginActivity.MODE_NONE;
        // Only action ID 6 triggers attemptLogin; returning false for any other action leaves it
        // to the default handling.
        if (actionId != 6) {
            return false;
        }
        this.activity.attemptLogin();
        return true;
    }
}
