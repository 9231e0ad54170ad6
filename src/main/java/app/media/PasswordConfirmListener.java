package app.media;

import android.view.View;
import android.widget.EditText;

import com.braritia.ui.AccountActivity;

import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function1;

public final class PasswordConfirmListener implements View.OnClickListener {
    public final EditText confirmFieldRef;
    public final boolean confirmRequired;
    public final EditText passwordField;
    public final AccountActivity activity;
    public final AlertDialog dialog;
    public final Function1 onConfirm;

    public PasswordConfirmListener(EditText editText, boolean confirmRequired, EditText confirmRef, AccountActivity accountActivity, AlertDialog dialog, Function1 onConfirm) {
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
        // The password is taken as a char array so Arrays.fill can wipe it once it is no longer
        // needed.
        char[] charArray = this.passwordField.getText().toString().toCharArray();
        u2.h.d(charArray, "toCharArray(...)");
        if (this.confirmRequired) {
            EditText editText = this.confirmFieldRef;
            char[] confirmChars = String.valueOf(editText != null ? editText.getText() : null).toCharArray();
            u2.h.d(confirmChars, "toCharArray(...)");
            // On mismatch both arrays are wiped and the dialog stays open.
            if (!Arrays.equals(charArray, confirmChars)) {
                Arrays.fill(confirmChars, '\u0000');
                Arrays.fill(charArray, '\u0000');
                this.activity.showToast("Passwords don't match");
                return;
            }
            Arrays.fill(confirmChars, '\u0000');
        }
        // A non-empty password goes to onConfirm without being wiped; the receiver takes ownership
        // of the array and must clear it.
        if (charArray.length != 0) {
            this.dialog.dismiss();
            this.onConfirm.invoke(charArray);
        } else {
            Arrays.fill(charArray, '\u0000');
            this.activity.showToast("Password cannot be empty");
        }
    }
}
