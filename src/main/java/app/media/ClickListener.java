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

import app.cloud.CloudRepository;
import app.cloud.NoCloudProvider;
import app.cloud.ProviderType;
import com.braritia.ui.AccountActivity;
import app.media.GoPremiumActivity;
import com.braritia.ui.LoginActivity;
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

/**
 * Handles the account screen's buttons. kind picks the action and every branch returns. Kinds 0–7
 * have their own branch, and any other value opens the revert-to-free dialog.
 */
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
                accountActivity.pickFileLauncher.C0(new Intent(accountActivity, (Class<?>) GoPremiumActivity.class));
                return;
            case 1: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                int loginFlags = LoginActivity.DEFAULT_FLAGS;
                // The session is signed out before LoginActivity starts, so it is cleared before
                // the login screen opens.
                Sessions.signOut(accountActivity);
                accountActivity.startActivity(new Intent(accountActivity, (Class<?>) LoginActivity.class).addFlags(268468224));
                return;
            }
            case 2: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                // Sizes scale with display density, and the cast truncates. With density 2.75, the
                // 20 dp padding becomes 55 px and the 16 dp gap becomes 44 px.
                float density = accountActivity.getResources().getDisplayMetrics().density;
                int padding = (int) (20 * density);
                LinearLayout linearLayout = new LinearLayout(accountActivity);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(padding, padding, padding, padding);
                TextView textView = new TextView(accountActivity);
                textView.setText("All of your data will be permanently deleted from the server. This action cannot be undone.");
                textView.setTextSize(14.0f);
                textView.setTextColor(Color.parseColor("#AAAAAA"));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitting
                // the text.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                int bottomMargin = (int) (16 * density);
                layoutParams.bottomMargin = bottomMargin;
                textView.setLayoutParams(layoutParams);
                linearLayout.addView(textView);
                SharedPreferences sharedPreferences2 = accountActivity.getSharedPreferences("auth", 0);
                Long daysLeft = null;
                String warning = null;
                // The Premium warning appears only when the "premium" flag is true. A stored
                // expiry date on its own adds nothing.
                if (sharedPreferences2.getBoolean("premium", false)) {
                    String string = sharedPreferences2.getString("premium_until", null);
                    if (string != null) {
                        try {
                            Instant instant = OffsetDateTime.parse(string).toInstant();
                            // toDays() truncates, so 1 day 23 h left gives 1 and anything under 24
                            // h gives 0. Zero, a past date, a missing date or an unparsable string
                            // all leave daysLeft null and fall to the generic warning.
                            long days = Duration.between(Instant.now(), instant).toDays();
                            if (days > 0) {
                                daysLeft = Long.valueOf(days);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (daysLeft != null) {
                        long longValue = daysLeft.longValue();
                        // The plural follows the count: 1 gives "1 day" and 2 gives "2 days".
                        warning = "You still have " + daysLeft + " day" + (longValue == 1 ? "" : "s") + " of Premium left. Deleting your account forfeits it — no refund.";
                    } else {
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
                // The listeners are attached only after the dialog is built, because both buttons
                // need the dialog reference.
                ButtonRow createActionRow = AccountActivity.createActionRow(accountActivity, "Delete", Color.parseColor("#CC3333"), 4);
                linearLayout.addView(createActionRow.container);
                O2.p_2 builder = new O2.p_2(accountActivity, 2131755674);
                g.d_2 params = (g.d_2) builder.b;
                params.d = "Delete account?";
                params.n = linearLayout;
                g.h dialog = builder.a();
                // Action 0 dismisses this dialog and then deletes the account using the stored
                // access token.
                MultiActionClickListener multiActionClickListener = new MultiActionClickListener(0, dialog, accountActivity);
                createActionRow.primary.setOnClickListener(multiActionClickListener);
                createActionRow.cancel.setOnClickListener(new OkClickListener(dialog, 0));
                dialog.show();
                // Styling is applied after show(), to the dialog that is now showing.
                accountActivity.styleDialogWindow(dialog);
                return;
            }
            case 3: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                accountActivity.showPasswordDialog("Create backup password", true, new PasswordCallback(0, accountActivity));
                return;
            }
            case 4:
                accountActivity.saveBackupLauncher.C0(new String[]{"application/octet-stream", "*/*"});
                return;
            case 5: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                accountActivity.getClass();
                GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.l;
                new HashSet();
                new HashMap();
                L0.r_2.e(googleSignInOptions);
                HashSet hashSet = new HashSet(googleSignInOptions.b);
                boolean idTokenRequested = googleSignInOptions.d;
                String serverClientId = googleSignInOptions.g;
                Account account = googleSignInOptions.c;
                String hostedDomain = googleSignInOptions.h;
                HashMap extensions = GoogleSignInOptions.b(googleSignInOptions.j);
                String logSessionId = googleSignInOptions.k;
                hashSet.add(GoogleSignInOptions.m);
                // The drive.file scope is added to the default options' scopes before the checks
                // below run, so those checks see it.
                Scope scope = new Scope(1, "https://www.googleapis.com/auth/drive.file");
                Scope[] scopeArr = new Scope[0];
                hashSet.add(scope);
                hashSet.addAll(Arrays.asList(scopeArr));
                Scope gamesScope = GoogleSignInOptions.q;
                Scope gamesLiteScope = GoogleSignInOptions.p;
                // When both q and p are present, only q is kept.
                if (hashSet.contains(gamesScope) && hashSet.contains(gamesLiteScope)) {
                    hashSet.remove(gamesLiteScope);
                }
                // n is added only when an ID token is requested and either no account is set or
                // the scope set is nonempty.
                if (idTokenRequested && (account == null || !hashSet.isEmpty())) {
                    hashSet.add(GoogleSignInOptions.n);
                }
                GoogleSignInOptions googleSignInOptions3 = new GoogleSignInOptions(3, new ArrayList(hashSet), account, idTokenRequested, googleSignInOptions.e, googleSignInOptions.f, serverClientId, hostedDomain, extensions, logSessionId);
                w1.e_2 exceptionMapper = new w1.e_2(4);
                Looper mainLooper = accountActivity.getMainLooper();
                L0.r_2.f(mainLooper, "Looper must not be null.");
                J0.f_2 settings = new J0.f_2(exceptionMapper, mainLooper);
                G0.a_2 signInClient = new G0.a_2(accountActivity, accountActivity, F0.a_2.a, googleSignInOptions3, settings);
                int implementation = signInClient.c();
                // mode is implementation minus one. A value of 3 gives mode 2 and the
                // APPAUTH_SIGN_IN intent, 4 gives mode 3 and the plain intent, and any other
                // nonzero value gives the NO_IMPL intent.
                int mode = implementation - 1;
                if (implementation == 0) {
                    throw null;
                }
                Intent intent;
                if (mode == 2) {
                    Context context = signInClient.a;
                    GoogleSignInOptions signInOptions = (GoogleSignInOptions) signInClient.d;
                    H0.h.a.b("getFallbackSignInIntent()", new Object[0]);
                    intent = H0.h.a(context, signInOptions);
                    intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                } else {
                    if (mode != 3) {
                        Context context2 = signInClient.a;
                        GoogleSignInOptions signInOptions2 = (GoogleSignInOptions) signInClient.d;
                        H0.h.a.b("getNoImplementationSignInIntent()", new Object[0]);
                        intent = H0.h.a(context2, signInOptions2);
                        intent.setAction("com.google.android.gms.auth.NO_IMPL");
                    } else {
                        Context context3 = signInClient.a;
                        intent = H0.h.a(context3, (GoogleSignInOptions) signInClient.d);
                    }
                }
                // The intent goes to importKeyLauncher whichever mode produced it.
                accountActivity.importKeyLauncher.C0(intent);
                return;
            }
            case 6: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                float density2 = accountActivity.getResources().getDisplayMetrics().density;
                int padding2 = (int) (20 * density2);
                LinearLayout linearLayout2 = new LinearLayout(accountActivity);
                linearLayout2.setOrientation(1);
                linearLayout2.setPadding(padding2, padding2, padding2, padding2);
                // The fields are passed to WebDavConnectListener by position as URL, username and
                // password, so this order must match. Only the password field is created with the
                // true flag.
                EditText createTextField = AccountActivity.createTextField(accountActivity, density2, "https://nextcloud.example.com/remote.php/dav/files/user", false);
                EditText createTextField2 = AccountActivity.createTextField(accountActivity, density2, "Username", false);
                EditText createTextField3 = AccountActivity.createTextField(accountActivity, density2, "Password", true);
                linearLayout2.addView(createTextField);
                linearLayout2.addView(createTextField2);
                linearLayout2.addView(createTextField3);
                View view2 = new View(accountActivity);
                // A 16 dp spacer separates the fields from the button row.
                view2.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (16 * density2)));
                linearLayout2.addView(view2);
                ButtonRow createActionRow2 = AccountActivity.createActionRow(accountActivity, "Connect", 0, 6);
                linearLayout2.addView(createActionRow2.container);
                O2.p_2 builder2 = new O2.p_2(accountActivity, 2131755674);
                g.d_2 params2 = (g.d_2) builder2.b;
                params2.d = "Configure WebDAV";
                params2.n = linearLayout2;
                g.h dialog2 = builder2.a();
                createActionRow2.cancel.setOnClickListener(new OkClickListener(dialog2, 1));
                createActionRow2.primary.setOnClickListener(new WebDavConnectListener(createTextField, createTextField2, createTextField3, accountActivity, dialog2));
                dialog2.show();
                accountActivity.styleDialogWindow(dialog2);
                return;
            }
            case 7: {
                CloudRepository cloudRepository = accountActivity.cloudRepository;
                // A missing repository throws before anything is changed.
                if (cloudRepository == null) {
                    u2.h.i("cloudRepository");
                    throw null;
                }
                // The running provider becomes NoCloudProvider, and NONE is saved with null
                // settings. Both are cleared before the UI refresh reads them.
                cloudRepository.provider = NoCloudProvider.INSTANCE;
                cloudRepository.saveProvider(ProviderType.NONE, null, null, null);
                Log.i("CloudRepository", "Provider cleared");
                accountActivity.refreshCloudBackupUi();
                accountActivity.showToast("Cloud backup disconnected");
                return;
            }
            default: {
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                accountActivity.getClass();
                O2.p_2 builder3 = new O2.p_2(accountActivity);
                g.d_2 params3 = (g.d_2) builder3.b;
                params3.d = "Revert to Free?";
                // Only the Revert button gets a listener (AccountActionListener kind 0). Cancel
                // has no listener of its own.
                params3.f = "This is a dev-only action. Premium credit will be cleared.";
                params3.i = "Cancel";
                AccountActionListener accountActionListener = new AccountActionListener(accountActivity, 0);
                params3.g = "Revert";
                params3.h = accountActionListener;
                builder3.a().show();
                return;
            }
        }
    }
}
