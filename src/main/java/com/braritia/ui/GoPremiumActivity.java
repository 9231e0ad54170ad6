/*
 * Drives the premium purchase screen. It binds the layout, wires the toolbar and five buttons to
 * GoPremiumClickListener, and fetches plans in a coroutine; the pay button stays disabled until
 * showPlan enables it. An open invoice is kept under four active_invoice_* keys together with the
 * account it belongs to. Reopening the screen restores that invoice for the same account and
 * discards it after an account switch. showInvoice chooses between a mock-payment layout and a
 * checkout layout, and only the checkout layout saves the invoice and starts polling. At most one
 * polling coroutine is held in invoiceJob; onPause cancels it and onResume restarts it while
 * activeInvoice is set.
 */
package com.braritia.ui;

import app.api.BillingApiClient;
import app.api.Invoice;
import app.api.Plan;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import app.media.BillingProvider;
import app.media.FetchPlansTask;
import app.media.SaveTokenTask;
import app.media.GoPremiumPoller;
import app.media.GoPremiumClickListener;

import androidx.activity.EdgeToEdge;

import S2.l_2;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.Arrays;

import u2.h;

import databinding.ActivityGoPremiumBinding;

public final class GoPremiumActivity extends AppCompatActivity {
    /**
     * Assigned once in onCreate after every required view is found. Every later read is guarded by
     * h.i and throw null, so methods that touch views must not run before onCreate reaches that
     * assignment.
     */
    public ActivityGoPremiumBinding binding;
    /**
     * The invoice currently on screen. startPolling launches nothing while it is null, and
     * onResume restarts polling only when it is set.
     */
    public Invoice activeInvoice;
    public static int zero;
    /**
     * Handle of the running poller, or null. onPause cancels and clears it so that onResume's null
     * check allows a restart.
     */
    public Job invoiceJob;
    public Plan plan;
    /**
     * Both lazies are built by BillingProvider with selector 0 or 1. Each is computed on its first
     * getValue and reused after that, and getViewModel and getPreferences cast the results.
     */
    public final Lazy viewModel = LazyKt.lazy(new BillingProvider(this, 0));
    public final Lazy preferences = LazyKt.lazy(new BillingProvider(this, 1));

    /**
     * Reading the lazy creates the client on the first call rather than when the activity is
     * constructed.
     */
    public static final BillingApiClient getViewModel(GoPremiumActivity goPremiumActivity) {
        return (BillingApiClient) goPremiumActivity.viewModel.getValue();
    } 

    /**
     * Reads refresh_token from the auth preferences. Without a token it only shows an error.
     * Otherwise it passes the preferences, this activity and the token to SaveTokenTask, which
     * runs in a coroutine on the lifecycle scope and is cancelled when the activity is destroyed.
     */
    public static final void refreshSession(final GoPremiumActivity goPremiumActivity) {
        SharedPreferences sharedPreferences = goPremiumActivity.getSharedPreferences("auth", 0);
        final String string = sharedPreferences.getString("refresh_token", null);
        if (string == null) {
            // No token request is made on this path, and the message stays visible until hideError
            // runs.
            goPremiumActivity.showError("Missing refresh token — please log out and back in");
        } else {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(goPremiumActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveTokenTask(sharedPreferences, goPremiumActivity, string, null));
        }
    } 

    @Override 
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, which is why the toolbar's insets listener
        // below pads its top by the status bar height.
        EdgeToEdge.enable(this);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Inflated without a parent; the same root is used for every lookup and then becomes the
        // content view.
        View inflate = getLayoutInflater().inflate(2131427358, null, false);
        // i always holds the id being looked up. When a lookup gives null, the nested ifs fall
        // through to the final throw, which names that id's resource in the NullPointerException
        // message.
        int i = 2131230821;
        MaterialButton materialButton = (MaterialButton) l_2.q(inflate, 2131230821);
        if (materialButton != null) {
            i = 2131230822;
            MaterialButton materialButton2 = (MaterialButton) l_2.q(inflate, 2131230822);
            if (materialButton2 != null) {
                i = 2131230825;
                MaterialButton materialButton3 = (MaterialButton) l_2.q(inflate, 2131230825);
                if (materialButton3 != null) {
                    i = 2131230841;
                    MaterialButton materialButton4 = (MaterialButton) l_2.q(inflate, 2131230841);
                    if (materialButton4 != null) {
                        i = 2131230846;
                        MaterialButton materialButton5 = (MaterialButton) l_2.q(inflate, 2131230846);
                        if (materialButton5 != null) {
                            i = 2131230863;
                            MaterialCardView materialCardView = (MaterialCardView) l_2.q(inflate, 2131230863);
                            if (materialCardView != null) {
                                i = 2131230865;
                                // This view and the one tested the same way further down are only
                                // required to exist; neither is passed to the binding.
                                if (((MaterialCardView) l_2.q(inflate, 2131230865)) != null) {
                                    i = 2131231275;
                                    MaterialToolbar materialToolbar = (MaterialToolbar) l_2.q(inflate, 2131231275);
                                    if (materialToolbar != null) {
                                        i = 2131231292;
                                        TextView textView = (TextView) l_2.q(inflate, 2131231292);
                                        if (textView != null) {
                                            i = 2131231298;
                                            TextView textView2 = (TextView) l_2.q(inflate, 2131231298);
                                            if (textView2 != null) {
                                                i = 2131231304;
                                                TextView textView3 = (TextView) l_2.q(inflate, 2131231304);
                                                if (textView3 != null) {
                                                    i = 2131231305;
                                                    TextView textView4 = (TextView) l_2.q(inflate, 2131231305);
                                                    if (textView4 != null) {
                                                        i = 2131231317;
                                                        if (((TextView) l_2.q(inflate, 2131231317)) != null) {
                                                            i = 2131231319;
                                                            TextView textView5 = (TextView) l_2.q(inflate, 2131231319);
                                                            if (textView5 != null) {
                                                                i = 2131231329;
                                                                TextView textView6 = (TextView) l_2.q(inflate, 2131231329);
                                                                if (textView6 != null) {
                                                                    // The binding receives the root and thirteen views
                                                                    // in the order they were looked up.
                                                                    this.binding = new ActivityGoPremiumBinding((CoordinatorLayout) inflate, materialButton, materialButton2, materialButton3, materialButton4, materialButton5, materialCardView, materialToolbar, textView, textView2, textView3, textView4, textView5, textView6);
                                                                    // The root is cast to CoordinatorLayout, so the
                                                                    // layout's top element must be one.
                                                                    setContentView((CoordinatorLayout) inflate);
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding = this.binding;
                                                                    // The same guard repeats before every binding read
                                                                    // below. Right after the assignment above it cannot
                                                                    // trigger, but it keeps each read from running on a
                                                                    // null binding.
                                                                    if (activityGoPremiumBinding == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    setSupportActionBar(activityGoPremiumBinding.toolbar);
                                                                    ActionBar supportActionBar = getSupportActionBar();
                                                                    // getSupportActionBar can return null, so the up
                                                                    // arrow is enabled only when an action bar exists.
                                                                    if (supportActionBar != null) {
                                                                        supportActionBar.setDisplayHomeAsUpEnabled(true);
                                                                    }
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding2 = this.binding;
                                                                    if (activityGoPremiumBinding2 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    // Listener selectors are 0 for toolbar navigation
                                                                    // and 1 to 5 for the pay, mock pay, checkout, cancel
                                                                    // and refresh buttons, in that order.
                                                                    activityGoPremiumBinding2.toolbar.setNavigationOnClickListener(new GoPremiumClickListener(this, 0));
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding3 = this.binding;
                                                                    if (activityGoPremiumBinding3 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    MaterialToolbar toolbar = activityGoPremiumBinding3.toolbar;
                                                                    // Only the top padding changes, to the status bar
                                                                    // inset. Left, right and bottom keep their values,
                                                                    // and the insets are returned unchanged.
                                                                    ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
                                                                        v.setPadding(v.getPaddingLeft(), insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.getPaddingRight(), v.getPaddingBottom());
                                                                        return insets;
                                                                    });
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding4 = this.binding;
                                                                    if (activityGoPremiumBinding4 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    activityGoPremiumBinding4.payButton.setOnClickListener(new GoPremiumClickListener(this, 1));
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding5 = this.binding;
                                                                    if (activityGoPremiumBinding5 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    activityGoPremiumBinding5.mockPayButton.setOnClickListener(new GoPremiumClickListener(this, 2));
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding6 = this.binding;
                                                                    if (activityGoPremiumBinding6 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    activityGoPremiumBinding6.checkoutButton.setOnClickListener(new GoPremiumClickListener(this, 3));
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding7 = this.binding;
                                                                    if (activityGoPremiumBinding7 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    activityGoPremiumBinding7.cancelButton.setOnClickListener(new GoPremiumClickListener(this, 4));
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding8 = this.binding;
                                                                    if (activityGoPremiumBinding8 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    int i3 = 5;
                                                                    activityGoPremiumBinding8.refreshButton.setOnClickListener(new GoPremiumClickListener(this, i3));
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding9 = this.binding;
                                                                    if (activityGoPremiumBinding9 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    // Pay stays disabled and labelled Loading… until
                                                                    // showPlan relabels and enables it.
                                                                    activityGoPremiumBinding9.payButton.setEnabled(false);
                                                                    ActivityGoPremiumBinding activityGoPremiumBinding10 = this.binding;
                                                                    if (activityGoPremiumBinding10 == null) {
                                                                        h.i("binding");
                                                                        throw null;
                                                                    }
                                                                    activityGoPremiumBinding10.payButton.setText("Loading…");
                                                                    hideError();
                                                                    // The plans are fetched in a lifecycle-scoped
                                                                    // coroutine, so the restore below runs without
                                                                    // waiting for them.
                                                                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchPlansTask(this, null));
                                                                    // showInvoice's checkout branch stores the invoice
                                                                    // id together with its URL, plan and owning account,
                                                                    // and that id is what the restore starts from.
                                                                    String string = getPreferences().getString("active_invoice_id", null);
                                                                    if (string != null) {
                                                                        String string2 = getPreferences().getString("active_invoice_account", null);
                                                                        String string3 = getSharedPreferences("auth", 0).getString("account_id", null);
                                                                        // The stored account must match the current auth
                                                                        // account_id as judged by h.a. Otherwise all four
                                                                        // keys are dropped, so the invoice is not restored
                                                                        // for a different account.
                                                                        if (h.a(string2, string3)) {
                                                                            String string4 = getPreferences().getString("active_invoice_url", null);
                                                                            // If the URL or the plan is missing while the
                                                                            // account matches, nothing is restored and the
                                                                            // stored keys stay as they are.
                                                                            if (string4 != null) {
                                                                                String string5 = getPreferences().getString("active_invoice_plan", null);
                                                                                if (string5 != null) {
                                                                                    // Only the id, the plan and the checkout URL come
                                                                                    // from storage; the remaining constructor arguments
                                                                                    // are fixed literals.
                                                                                    Invoice invoice = new Invoice(string, string5, 0, "EUR", "New", "BTC", string4);
                                                                                    // activeInvoice must be set before showInvoice,
                                                                                    // because the checkout branch ends in startPolling,
                                                                                    // which launches nothing while activeInvoice is
                                                                                    // null. Once that poller is running, onResume sees
                                                                                    // invoiceJob set and does not start a second one.
                                                                                    this.activeInvoice = invoice;
                                                                                    showInvoice(invoice);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            clearActiveInvoice();
                                                                        }
                                                                    }
                                                                    // Normal exit. The throw below is reached only when
                                                                    // a required view was not found.
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override 
    public final void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground, and nothing polls again until
        // onResume.
        Job scopedJobHandle = this.invoiceJob;
        if (scopedJobHandle != null) {
            scopedJobHandle.cancel(null);
        }
        // Clearing the handle, not only cancelling it, is what lets onResume pass its invoiceJob
        // check and restart polling.
        this.invoiceJob = null;
    }

    @Override 
    public final void onResume() {
        super.onResume();
        // Example: after a restore in onCreate has started polling, invoiceJob is set and this
        // returns at once. After onPause has cleared it, polling restarts for the same
        // activeInvoice.
        if (this.activeInvoice == null || this.invoiceJob != null) {
            return;
        }
        startPolling();
    }

    public final void clearActiveInvoice() {
        // The four keys are removed in a single edit; apply updates the in-memory preferences at
        // once and writes to disk in the background. activeInvoice and invoiceJob are left
        // untouched, so the screen keeps showing the invoice.
        getPreferences().edit().remove("active_invoice_id").remove("active_invoice_url").remove("active_invoice_plan").remove("active_invoice_account").apply();
    }

    public final void hideError() {
        ActivityGoPremiumBinding activityGoPremiumBinding = this.binding;
        if (activityGoPremiumBinding != null) {
            // 8 is View.GONE, so the hidden error also takes no space in the layout.
            activityGoPremiumBinding.errorText.setVisibility(8);
        } else {
            h.i("binding");
            throw null;
        }
    }

    /**
     * The store built by the BillingProvider lazy with selector 1. The active_invoice_* keys live
     * here, while the account id is read from the separate auth preferences.
     */
    public final SharedPreferences getPreferences() {
        return (SharedPreferences) this.preferences.getValue();
    } 

    /**
     * Shows the invoice card with its id and status and hides the pay button. paidWith must be
     * non-null, since equals is called on it.
     */
    public final void showInvoice(Invoice invoice) {
        ActivityGoPremiumBinding activityGoPremiumBinding = this.binding;
        if (activityGoPremiumBinding == null) {
            h.i("binding");
            throw null;
        }
        activityGoPremiumBinding.invoiceCard.setVisibility(0);
        ActivityGoPremiumBinding activityGoPremiumBinding2 = this.binding;
        if (activityGoPremiumBinding2 == null) {
            h.i("binding");
            throw null;
        }
        activityGoPremiumBinding2.invoiceIdText.setText(invoice.invoiceId);
        ActivityGoPremiumBinding activityGoPremiumBinding3 = this.binding;
        if (activityGoPremiumBinding3 == null) {
            h.i("binding");
            throw null;
        }
        activityGoPremiumBinding3.statusText.setText(invoice.status);
        ActivityGoPremiumBinding activityGoPremiumBinding4 = this.binding;
        if (activityGoPremiumBinding4 == null) {
            h.i("binding");
            throw null;
        }
        activityGoPremiumBinding4.payButton.setVisibility(8);
        // The mock branch shows only the mock pay button. It neither saves the invoice nor starts
        // polling, so reopening the screen does not restore it.
        if (invoice.paidWith.equals("MOCK")) {
            ActivityGoPremiumBinding activityGoPremiumBinding5 = this.binding;
            if (activityGoPremiumBinding5 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding5.mockPayButton.setVisibility(0);
            ActivityGoPremiumBinding activityGoPremiumBinding6 = this.binding;
            if (activityGoPremiumBinding6 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding6.checkoutButton.setVisibility(8);
            ActivityGoPremiumBinding activityGoPremiumBinding7 = this.binding;
            if (activityGoPremiumBinding7 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding7.waitingText.setVisibility(8);
            ActivityGoPremiumBinding activityGoPremiumBinding8 = this.binding;
            if (activityGoPremiumBinding8 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding8.cancelButton.setVisibility(8);
        } else {
            // Any paidWith other than MOCK takes this branch, which shows checkout, the waiting
            // text and a Cancel button.
            ActivityGoPremiumBinding activityGoPremiumBinding9 = this.binding;
            if (activityGoPremiumBinding9 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding9.mockPayButton.setVisibility(8);
            ActivityGoPremiumBinding activityGoPremiumBinding10 = this.binding;
            if (activityGoPremiumBinding10 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding10.checkoutButton.setVisibility(0);
            ActivityGoPremiumBinding activityGoPremiumBinding11 = this.binding;
            if (activityGoPremiumBinding11 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding11.waitingText.setVisibility(0);
            ActivityGoPremiumBinding activityGoPremiumBinding12 = this.binding;
            if (activityGoPremiumBinding12 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding12.waitingText.setText("Waiting for payment confirmation…");
            ActivityGoPremiumBinding activityGoPremiumBinding13 = this.binding;
            if (activityGoPremiumBinding13 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding13.cancelButton.setVisibility(0);
            ActivityGoPremiumBinding activityGoPremiumBinding14 = this.binding;
            if (activityGoPremiumBinding14 == null) {
                h.i("binding");
                throw null;
            }
            activityGoPremiumBinding14.cancelButton.setText("Cancel");
            // Saving the current auth account_id with the invoice lets onCreate check whether the
            // invoice belongs to whoever opens the screen next.
            getPreferences().edit().putString("active_invoice_id", invoice.invoiceId).putString("active_invoice_url", invoice.checkoutUrl).putString("active_invoice_plan", invoice.planId).putString("active_invoice_account", getSharedPreferences("auth", 0).getString("account_id", null)).apply();
            // startPolling polls this.activeInvoice, not the parameter, so callers must first set
            // the field to this same invoice, as onCreate does.
            startPolling();
        }
    }

    public final void showPlan(Plan plan) {
        // Cents become a two-decimal amount: 499 gives 4.99 and the text "€4.99". String.format
        // uses the default locale, so some locales show a comma, as in €4,99.
        String format = String.format("€%.2f", Arrays.copyOf(new Object[]{Double.valueOf(plan.amountCents / 100.0d)}, 1));
        ActivityGoPremiumBinding activityGoPremiumBinding = this.binding;
        if (activityGoPremiumBinding == null) {
            h.i("binding");
            throw null;
        }
        activityGoPremiumBinding.priceText.setText(format);
        ActivityGoPremiumBinding activityGoPremiumBinding2 = this.binding;
        if (activityGoPremiumBinding2 == null) {
            h.i("binding");
            throw null;
        }
        // For 30 days and currency EUR this reads "every 30 days · EUR".
        activityGoPremiumBinding2.planSubtitle.setText("every " + plan.days + " days · " + plan.currency);
        ActivityGoPremiumBinding activityGoPremiumBinding3 = this.binding;
        if (activityGoPremiumBinding3 == null) {
            h.i("binding");
            throw null;
        }
        // The label becomes, for example, "Pay €4.99", and the button that onCreate disabled is
        // enabled.
        activityGoPremiumBinding3.payButton.setText("Pay ".concat(format));
        ActivityGoPremiumBinding activityGoPremiumBinding4 = this.binding;
        if (activityGoPremiumBinding4 != null) {
            activityGoPremiumBinding4.payButton.setEnabled(true);
        } else {
            h.i("binding");
            throw null;
        }
    } 

    public final void showError(String message) {
        ActivityGoPremiumBinding activityGoPremiumBinding = this.binding;
        if (activityGoPremiumBinding == null) {
            h.i("binding");
            throw null;
        }
        // The error is shown with 0, View.VISIBLE, and stays until hideError sets it back to GONE.
        activityGoPremiumBinding.errorText.setText(message);
        ActivityGoPremiumBinding activityGoPremiumBinding2 = this.binding;
        if (activityGoPremiumBinding2 != null) {
            activityGoPremiumBinding2.errorText.setVisibility(0);
        } else {
            h.i("binding");
            throw null;
        }
    }

    /**
     * Any earlier poller is cancelled first, so at most one runs at a time. If activeInvoice is
     * null, nothing is launched and invoiceJob still refers to the cancelled job.
     */
    public final void startPolling() {
        Job scopedJobHandle = this.invoiceJob;
        if (scopedJobHandle != null) {
            scopedJobHandle.cancel(null);
        }
        final Invoice invoice = this.activeInvoice;
        if (invoice == null) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("auth", 0);
        // The coroutine captures the auth preferences and the invoice at launch. A later change to
        // activeInvoice reaches polling only through another call to this method.
        this.invoiceJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GoPremiumPoller(sharedPreferences, this, invoice, null));
    }
}
