package app.media;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;

import com.braritia.ui.AccountActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import app.cloud.CloudRepository;
import C1.k_2;
import G0.c_2;
import L0.r_2;
import O2.e_2;
import d.a_2;
import d.b_2;

/**
 * Activity result handler: mode 0 takes a picked backup file URI, mode 1 a result that may need a
 * recreate, others a Google sign-in result.
 */
public final class AccountResultCallback implements b_2 {
    public final int mode;
    public final AccountActivity activity;

    public AccountResultCallback(AccountActivity accountActivity, int mode) {
        this.mode = mode;
        this.activity = accountActivity;
    }

    @Override
    public final void a(Object value) {
        GoogleSignInAccount googleSignInAccount;
        e_2 task;
        AccountActivity accountActivity = this.activity;
        switch (this.mode) {
            case 0:
                Uri uri = (Uri) value;
                int i = AccountActivity.DEFAULT_INDEX;
                // A null URI means the picker was cancelled, so nothing happens.
                if (uri != null) {
                    accountActivity.showPasswordDialog("Backup password", false, new BackupPasswordAction(0, accountActivity, uri));
                    break;
                }
                break;
            case 1:
                a_2 result = (a_2) value;
                int index = AccountActivity.DEFAULT_INDEX;
                u2.h.e(result, "result");
                // -1 is Activity.RESULT_OK; only then is the activity rebuilt to show the new
                // state.
                if (result.a == -1) {
                    accountActivity.recreate();
                    break;
                }
                break;
            default:
                a_2 signInActivityResult = (a_2) value;
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                u2.h.e(signInActivityResult, "result");
                k_2 signInState = H0.h.a;
                Status status = Status.g;
                Intent intent = signInActivityResult.b;
                // Without an intent or an account extra the result is a failure, using the
                // returned status when there is one.
                if (intent == null) {
                    googleSignInAccount = null;
                } else {
                    Status extraStatus = (Status) intent.getParcelableExtra("googleSignInStatus");
                    GoogleSignInAccount extraAccount = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
                    if (extraAccount == null) {
                        googleSignInAccount = null;
                        status = extraStatus != null ? extraStatus : status;
                    } else {
                        Status successStatus = Status.e;
                        googleSignInAccount = extraAccount;
                        status = successStatus;
                    }
                }
                c_2 signInResult = new c_2(googleSignInAccount, status);
                Status resultStatus = signInResult.a;
                // A status code of 0 or below counts as success, but only when an account is also
                // present.
                if (resultStatus.a <= 0 && (googleSignInAccount = signInResult.b) != null) {
                    e_2 completedTask = new e_2();
                    completedTask.k(googleSignInAccount);
                    task = completedTask;
                } else {
                    task = new e_2();
                    task.j(r_2.i(resultStatus));
                }
                try {
                    GoogleSignInAccount signedInAccount = (GoogleSignInAccount) task.d();
                    String accountName = signedInAccount.d;
                    // An account with no name is registered under an empty name rather than
                    // failing.
                    if (accountName == null) {
                        accountName = "";
                    }
                    Account account = new Account(accountName, "com.google");
                    CloudRepository cloudRepository = accountActivity.cloudRepository;
                    if (cloudRepository == null) {
                        u2.h.i("cloudRepository");
                        throw null;
                    }
                    cloudRepository.setGoogleAccount(account);
                    accountActivity.showToast("Conectado como " + signedInAccount.d);
                    accountActivity.refreshCloudBackupUi();
                    break;
                } catch (Exception e) {
                    accountActivity.showToast("Sign-in falhou: " + e.getMessage());
                    break;
                }
        }
    }
}
