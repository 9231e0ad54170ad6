/*
 * Handles three kinds of activity results for AccountActivity, chosen by mode, and casts the
 * incoming value to the type that mode expects. Mode 0 takes a picked Uri and, when one is
 * present, asks for a backup password, binding a BackupPasswordAction to that Uri. Mode 1
 * recreates the activity after a successful result. Any other mode rebuilds a Google Sign-In
 * result from the Intent extras and wraps it in a Task. On success it stores the account in the
 * cloud repository and refreshes the backup UI; on failure it shows a toast with the error
 * message.
 */
package app.media;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.braritia.ui.AccountActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import app.cloud.CloudRepository;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * O is only cast, never checked, so each instance must be registered with a contract whose output
 * matches its mode: Uri for mode 0 and ActivityResult for every other mode.
 */
public final class AccountResultCallback<O> implements ActivityResultCallback<O> {
    public final int mode;
    public final AccountActivity activity;

    public AccountResultCallback(AccountActivity accountActivity, int mode) {
        this.mode = mode;
        this.activity = accountActivity;
    }

    @Override
    public final void onActivityResult(O value) {
        GoogleSignInAccount googleSignInAccount;
        Task task;
        AccountActivity accountActivity = this.activity;
        switch (this.mode) {
            case 0:
                Uri uri = (Uri) value;
                int i = AccountActivity.DEFAULT_INDEX;
                // A null Uri, as when the picker is cancelled, ends the callback with no dialog.
                if (uri != null) {
                    accountActivity.showPasswordDialog("Backup password", false, new BackupPasswordAction(0, accountActivity, uri));
                    break;
                }
                break;
            case 1:
                ActivityResult result = (ActivityResult) value;
                int index = AccountActivity.DEFAULT_INDEX;
                u2.h.e(result, "result");
                // Any other result code leaves the activity as it is.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    accountActivity.recreate();
                    break;
                }
                break;
            default:
                ActivityResult signInActivityResult = (ActivityResult) value;
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                u2.h.e(signInActivityResult, "result");
                // The status starts as an internal error, so a missing data Intent, or an Intent
                // with neither an account nor a status, still ends as a failure.
                Status status = Status.RESULT_INTERNAL_ERROR;
                Intent intent = signInActivityResult.getData();
                if (intent == null) {
                    googleSignInAccount = null;
                } else {
                    Status extraStatus = (Status) intent.getParcelableExtra("googleSignInStatus");
                    GoogleSignInAccount extraAccount = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
                    // With no account, the status carried in the extras is used if there is one;
                    // an account in the extras always counts as success.
                    if (extraAccount == null) {
                        googleSignInAccount = null;
                        status = extraStatus != null ? extraStatus : status;
                    } else {
                        Status successStatus = Status.RESULT_SUCCESS;
                        googleSignInAccount = extraAccount;
                        status = successStatus;
                    }
                }
                GoogleSignInResult signInResult = new GoogleSignInResult(googleSignInAccount, status);
                Status resultStatus = signInResult.getStatus();
                // Success needs both a status code of zero or below and a non-null account;
                // otherwise the task fails with an ApiException built from that status.
                if (resultStatus.getStatusCode() <= 0 && (googleSignInAccount = signInResult.getSignInAccount()) != null) {
                    Task completedTask = Tasks.forResult(googleSignInAccount);
                    task = completedTask;
                } else {
                    task = Tasks.forException(ApiExceptionUtil.fromStatus(resultStatus));
                }
                try {
                    // getResult on a failed task throws, and the catch below turns that into a
                    // "Sign-in falhou" toast with the exception's message.
                    GoogleSignInAccount signedInAccount = (GoogleSignInAccount) task.getResult();
                    String accountName = signedInAccount.getEmail();
                    if (accountName == null) {
                        // An empty name makes the Account constructor throw
                        // IllegalArgumentException, so a sign-in without an email also ends in the
                        // failure toast.
                        accountName = "";
                    }
                    Account account = new Account(accountName, "com.google");
                    CloudRepository cloudRepository = accountActivity.cloudRepository;
                    // Without a repository this path ends in a throw before anything is stored.
                    if (cloudRepository == null) {
                        u2.h.i("cloudRepository");
                        throw null;
                    }
                    // The account is stored before the UI refresh, so refreshCloudBackupUi runs
                    // against the new account.
                    cloudRepository.setGoogleAccount(account);
                    accountActivity.showToast("Conectado como " + signedInAccount.getEmail());
                    accountActivity.refreshCloudBackupUi();
                    break;
                } catch (Exception e) {
                    accountActivity.showToast("Sign-in falhou: " + e.getMessage());
                    break;
                }
        }
    }
}
