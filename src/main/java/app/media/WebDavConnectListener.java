/*
 * Checks the WebDAV dialog's three fields. When all are filled, it installs a WebDavProvider in
 * the cloud repository, records WebDAV as the provider with the same host and credentials,
 * refreshes the account screen and closes the dialog. If any field is blank, it shows a toast and
 * leaves the dialog open for correction.
 */
package app.media;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.braritia.ui.AccountActivity;

import app.cloud.CloudRepository;
import app.cloud.ProviderType;
import app.cloud.WebDavProvider;
import kotlin.text.StringsKt;
import u2.h;

public final class WebDavConnectListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText hostField;
    public final EditText passField;
    public final AccountActivity activity;
    public final EditText userField;

    public WebDavConnectListener(EditText hostField, EditText userField, EditText passField, AccountActivity accountActivity, AlertDialog dialog) {
        this.hostField = hostField;
        this.userField = userField;
        this.passField = passField;
        this.activity = accountActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = AccountActivity.DEFAULT_INDEX;
        String host = StringsKt.trimEnd(this.hostField.getText().toString(), '/');
        String username = this.userField.getText().toString();
        String password = this.passField.getText().toString();
        // isBlank counts whitespace-only text as empty; the username and password themselves are
        // not trimmed.
        if (StringsKt.isBlank(host) || StringsKt.isBlank(username) || StringsKt.isBlank(password)) {
            this.activity.showToast("Fill in all fields");
            return;
        }
        AccountActivity accountActivity = this.activity;
        CloudRepository cloudRepository = accountActivity.cloudRepository;
        if (cloudRepository == null) {
            h.i("cloudRepository");
            throw null;
        }
        // The live provider object and the stored provider setting both get the same host and
        // credentials.
        cloudRepository.webDavProvider = new WebDavProvider(host, username, password);
        cloudRepository.setProvider(ProviderType.WEBDAV, host, username, password);
        // Only the host is logged.
        Log.i("CloudRepository", "Provider set to WebDAV: ".concat(host));
        accountActivity.refreshCloudBackupUi();
        accountActivity.showToast("WebDAV connected");
        // The dialog closes only after a successful setup.
        this.dialog.dismiss();
    }
}
