package app.media;

import android.view.View;
import android.widget.EditText;

import com.braritia.ui.AccountActivity;

import java.util.Arrays;

import t2.l_2;
import u2.n_2;

public final class PasswordConfirmListener implements View.OnClickListener {
    public final n_2 confirmFieldRef;
    public final boolean confirmRequired;
    public final EditText passwordField;
    public final AccountActivity activity;
    public final g.h dialog;
    public final l_2 onConfirm;

    public PasswordConfirmListener(EditText editText, boolean confirmRequired, n_2 confirmRef, AccountActivity accountActivity, g.h dialog, l_2 onConfirm) {
        this.passwordField = editText;
        this.confirmRequired = confirmRequired;
        this.confirmFieldRef = confirmRef;
        this.activity = accountActivity;
        this.dialog = dialog;
        this.onConfirm = onConfirm;
    }

    @Override
    public final void onClick(View view) {
        int i = AccountActivity.DEFAULT_INDEX;
        // The password is taken as a char array so it can be wiped with M0 once it is no longer
        // needed.
        char[] charArray = this.passwordField.getText().toString().toCharArray();
        u2.h.d(charArray, "toCharArray(...)");
        if (this.confirmRequired) {
            EditText editText = (EditText) this.confirmFieldRef.a;
            char[] confirmChars = String.valueOf(editText != null ? editText.getText() : null).toCharArray();
            u2.h.d(confirmChars, "toCharArray(...)");
            // On mismatch both arrays are wiped and the dialog stays open.
            if (!Arrays.equals(charArray, confirmChars)) {
                h2.h.M0(confirmChars);
                h2.h.M0(charArray);
                this.activity.showToast("Passwords don't match");
                return;
            }
            h2.h.M0(confirmChars);
        }
        // A non-empty password goes to onConfirm without being wiped; the receiver takes ownership
        // of the array and must clear it.
        if (charArray.length != 0) {
            this.dialog.dismiss();
            this.onConfirm.invoke(charArray);
        } else {
            h2.h.M0(charArray);
            this.activity.showToast("Password cannot be empty");
        }
    }
}
