/*
 * Handles the account screen's buttons, choosing by the kind given at construction which action a
 * click triggers on the shared AccountActivity. Some kinds only launch something, such as the
 * premium screen, the backup save picker or the Google sign-in flow for Drive access, or sign out
 * and return to login. Others build dialogs in code: the delete-account confirmation, which adds a
 * Premium forfeiture warning when the stored preferences mark the account premium, and the WebDAV
 * connection form. Both dialogs are wired to listener classes that run the real work. The
 * remaining kinds disconnect cloud backup, ask for a backup password, or confirm a revert to Free.
 */
package app.media;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.cloud.CloudRepository;
import app.cloud.NoCloudProvider;
import app.cloud.ProviderType;
import com.braritia.R;
import com.braritia.ui.AccountActivity;
import com.braritia.ui.GoPremiumActivity;
import com.braritia.ui.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import session.Sessions;

import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final AccountActivity activity;

    public ClickListener(AccountActivity accountActivity, int kind) {
        this.kind = kind;
        this.activity = accountActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        final AccountActivity accountActivity = this.activity;
        switch (kind) {
            case 0:
                // Opens the premium screen through the activity's pickFileLauncher, so its result
                // comes back to whatever callback that launcher was registered with.
                accountActivity.pickFileLauncher.launch(new Intent(accountActivity, (Class<?>) GoPremiumActivity.class));
                return;
            case 1: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                int loginFlags = LoginActivity.DEFAULT_FLAGS;
                Sessions.signOut(accountActivity);
                // Signs out before starting the login screen, so the session is already cleared
                // when login appears.
                accountActivity.startActivity(new Intent(accountActivity, (Class<?>) LoginActivity.class).addFlags(268468224));
                return;
            }
            case 2: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                float density = accountActivity.getResources().getDisplayMetrics().density;
                // Sizes are given in dp and scaled by screen density; at density 2.5, the 20dp
                // padding becomes 50 pixels and the 16dp margin becomes 40.
                int padding = (int) (20 * density);
                LinearLayout linearLayout = new LinearLayout(accountActivity);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(padding, padding, padding, padding);
                TextView textView = new TextView(accountActivity);
                textView.setText("All of your data will be permanently deleted from the server. This action cannot be undone.");
                textView.setTextSize(14.0f);
                textView.setTextColor(Color.parseColor("#AAAAAA"));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the text fills the width and is as
                // tall as its content.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                int bottomMargin = (int) (16 * density);
                layoutParams.bottomMargin = bottomMargin;
                textView.setLayoutParams(layoutParams);
                linearLayout.addView(textView);
                SharedPreferences sharedPreferences2 = accountActivity.getSharedPreferences("auth", 0);
                Long daysLeft = null;
                String warning = null;
                // The warning is only built for accounts flagged premium; everyone else sees just
                // the generic deletion text.
                if (sharedPreferences2.getBoolean("premium", false)) {
                    String string = sharedPreferences2.getString("premium_until", null);
                    if (string != null) {
                        try {
                            // A malformed or offset-less premium_until string throws while
                            // parsing; the exception is ignored and daysLeft stays null.
                            Instant instant = OffsetDateTime.parse(string).toInstant();
                            // toDays truncates, so 36 hours remaining counts as 1 day, and
                            // anything under 24 hours gives 0, which is not stored and falls
                            // through to the generic premium warning.
                            long days = Duration.between(Instant.now(), instant).toDays();
                            if (days > 0) {
                                daysLeft = Long.valueOf(days);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (daysLeft != null) {
                        long longValue = daysLeft.longValue();
                        // The plural agrees with the count: 1 gives "1 day", 3 gives "3 days".
                        warning = "You still have " + daysLeft + " day" + (longValue == 1 ? "" : "s") + " of Premium left. Deleting your account forfeits it — no refund.";
                    } else {
                        // Reached when the account is premium but the end date is missing,
                        // unparseable or less than a day away.
                        warning = "You have active Premium. Deleting your account forfeits the remaining time — no refund.";
                    }
                }
                if (warning != null) {
                    TextView textView2 = new TextView(accountActivity);
                    textView2.setText(warning);
                    textView2.setTextSize(14.0f);
                    textView2.setTextColor(Color.parseColor("#F4B400"));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.bottomMargin = bottomMargin;
                    textView2.setLayoutParams(layoutParams2);
                    linearLayout.addView(textView2);
                }
                DialogActionRow createActionRow = AccountActivity.createActionRow(accountActivity, "Delete", Color.parseColor("#CC3333"));
                linearLayout.addView(createActionRow.container);
                AlertDialog.Builder builder = new AlertDialog.Builder(accountActivity, R.style.Theme_Braritia_Dialog);
                builder.setTitle("Delete account?");
                builder.setView(linearLayout);
                AlertDialog dialog = builder.create();
                // The delete button gets MultiActionClickListener action 0, which dismisses this
                // dialog and then deletes the account when an access token is stored, or signs out
                // otherwise.
                MultiActionClickListener multiActionClickListener = new MultiActionClickListener(0, dialog, accountActivity);
                createActionRow.primary.setOnClickListener(multiActionClickListener);
                // Cancel only dismisses the dialog.
                createActionRow.cancel.setOnClickListener(new OkClickListener(dialog, 0));
                dialog.show();
                accountActivity.styleDialogWindow(dialog);
                return;
            }
            case 3: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                // Opens the password prompt titled for creating a backup; what happens with the
                // entered password is decided by the ActivityActionFunction passed in.
                accountActivity.showPasswordDialog("Create backup password", true, new ActivityActionFunction(0, accountActivity));
                return;
            }
            case 4:
                // Passes two MIME types to the launcher: the binary octet-stream type and a
                // wildcard accepting any file.
                accountActivity.saveBackupLauncher.launch(new String[]{"application/octet-stream", "*/*"});
                return;
            case 5: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                accountActivity.getClass();
                GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
                Scope scope = new Scope("https://www.googleapis.com/auth/drive.file");
                Scope[] scopeArr = new Scope[0];
                // Extends the default sign-in options to also request the account email and the
                // Drive scope limited to files the app creates or opens; the empty array adds no
                // further scopes.
                GoogleSignInOptions googleSignInOptions3 = new GoogleSignInOptions.Builder(googleSignInOptions).requestEmail().requestScopes(scope, scopeArr).build();
                GoogleSignInClient signInClient = GoogleSignIn.getClient(accountActivity, googleSignInOptions3);
                Intent intent = signInClient.getSignInIntent();
                // The sign-in intent's result is delivered to the callback registered for
                // importKeyLauncher.
                accountActivity.importKeyLauncher.launch(intent);
                return;
            }
            case 6: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                float density2 = accountActivity.getResources().getDisplayMetrics().density;
                int padding2 = (int) (20 * density2);
                LinearLayout linearLayout2 = new LinearLayout(accountActivity);
                linearLayout2.setOrientation(1);
                linearLayout2.setPadding(padding2, padding2, padding2, padding2);
                // Creates the URL, username and password fields in that order; only the password
                // field passes true for createTextField's last parameter.
                EditText createTextField = AccountActivity.createTextField(accountActivity, density2, "https://nextcloud.example.com/remote.php/dav/files/user", false);
                EditText createTextField2 = AccountActivity.createTextField(accountActivity, density2, "Username", false);
                EditText createTextField3 = AccountActivity.createTextField(accountActivity, density2, "Password", true);
                linearLayout2.addView(createTextField);
                linearLayout2.addView(createTextField2);
                linearLayout2.addView(createTextField3);
                View view2 = new View(accountActivity);
                // An empty 16dp-tall view acts as a spacer between the fields and the button row.
                view2.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (16 * density2)));
                linearLayout2.addView(view2);
                DialogActionRow createActionRow2 = AccountActivity.createActionRow(accountActivity, "Connect");
                linearLayout2.addView(createActionRow2.container);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(accountActivity, R.style.Theme_Braritia_Dialog);
                builder2.setTitle("Configure WebDAV");
                builder2.setView(linearLayout2);
                AlertDialog dialog2 = builder2.create();
                createActionRow2.cancel.setOnClickListener(new OkClickListener(dialog2, 1));
                // Connect hands all three fields and the dialog to WebDavConnectListener, while
                // cancel just dismisses.
                createActionRow2.primary.setOnClickListener(new WebDavConnectListener(createTextField, createTextField2, createTextField3, accountActivity, dialog2));
                dialog2.show();
                accountActivity.styleDialogWindow(dialog2);
                return;
            }
            case 7: {
                CloudRepository cloudRepository = accountActivity.cloudRepository;
                // A null repository stops the click with an exception instead of continuing.
                if (cloudRepository == null) {
                    u2.h.i("cloudRepository");
                    throw null;
                }
                // The in-memory provider is switched to NoCloudProvider, and saveProvider is then
                // called with NONE and null details, so the running object and the saved choice
                // both drop the old provider.
                cloudRepository.provider = NoCloudProvider.INSTANCE;
                cloudRepository.saveProvider(ProviderType.NONE, null, null, null);
                Log.i("CloudRepository", "Provider cleared");
                // The UI is refreshed after the change so the cloud section reflects the cleared
                // provider before the toast appears.
                accountActivity.refreshCloudBackupUi();
                accountActivity.showToast("Cloud backup disconnected");
                return;
            }
            default: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                accountActivity.getClass();
                // This confirmation uses the default dialog theme; Cancel has no listener and
                // simply closes it, while Revert runs AccountActionListener kind 0.
                AlertDialog.Builder builder3 = new AlertDialog.Builder(accountActivity);
                builder3.setTitle("Revert to Free?");
                builder3.setMessage("This is a dev-only action. Premium credit will be cleared.");
                builder3.setNegativeButton("Cancel", null);
                AccountActionListener accountActionListener = new AccountActionListener(accountActivity, 0);
                builder3.setPositiveButton("Revert", accountActionListener);
                builder3.create().show();
                return;
            }
        }
    }
}
