/*
 * Closes the dialog it was built with when clicked; the kind value changes nothing, since every
 * case reaches the same dismiss call.
 */
package app.media;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.braritia.ui.AccountActivity;

public final class OkClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;

    /**
     * ClickListener creates it with kind 0 for the delete-account dialog and kind 1 for the WebDAV
     * dialog.
     */
    public OkClickListener(AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        AlertDialog alertDialog = this.dialog;
        switch (kind) {
            case 0:
            case 1:
            default:
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                alertDialog.dismiss();
                return;
        }
    }
}
