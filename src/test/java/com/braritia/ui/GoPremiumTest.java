package com.braritia.ui;

import static com.braritia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.braritia.BackendTest;

import java.time.Duration;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Go Premium against the backend replacement: invoices stay unpaid until this test settles one itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumTest extends BackendTest {
    /**
     * Account id registered fresh for each test in signUp; every invoice in the test belongs to
     * it.
     */
    private String id;

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String status(String invoiceId) throws Exception {
        return call("GET", "https://api.backend.example/billing/status/" + invoiceId, null,
            prefs("auth").getString("access_token", null)).getString("status");
    }

    /** A new free account, signed in as the login screen stores it. */
    @Before
    public void signUp() throws Exception {
        // The first 16 characters of a random UUID, hyphens included (e.g. "1b4e28ba-2fa1-11"), so
        // no two tests share a server account.
        id = UUID.randomUUID().toString().substring(0, 16);
        JSONObject t = call("POST", "https://api.backend.example/auth/register",
            new JSONObject().put("account_id", id).put("password", "pw").toString(), null);
        // Written as the login screen writes it, so the screens under test find a signed-in
        // session in the "auth" prefs.
        LoginActivity.saveSession(RuntimeEnvironment.getApplication(), id, t.getString("access_token"), t.getString("refresh_token"), false);
    }

    private static ActivityController<GoPremiumActivity> open(Intent intent) throws InterruptedException {
        ActivityController<GoPremiumActivity> c = Robolectric.buildActivity(GoPremiumActivity.class, intent).setup();
        // Either the plan has loaded (Pay enabled) or a stored invoice was restored (card
        // visible); both count as ready.
        await(() -> c.get().binding.payButton.isEnabled() || c.get().binding.invoiceCard.getVisibility() == View.VISIBLE);
        return c;
    }

    /** Opens the screen with a new invoice of the monthly plan on it. */
    private static GoPremiumActivity pay() throws InterruptedException {
        GoPremiumActivity a = open(null).get();
        a.binding.payButton.performClick();
        await(() -> a.binding.invoiceCard.getVisibility() == View.VISIBLE);
        return a;
    }

    /** Lets the poller's five seconds pass and gives its status call time to come back. */
    private static void pollOnce() throws InterruptedException {
        // Advancing the clock five seconds fires the poller's delayed task. The loop then spends
        // about 1.5 s of real time (75 × 20 ms) draining the main looper, so the status reply from
        // the background thread gets delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void upgradeShowsPlanPaysPollsUnpaidAndCancels() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.binding.upgradeButton.performClick();
        // The upgrade button must start GoPremiumActivity; that intent is reused so the screen
        // opens as it would from the account screen.
        Intent started = shadowOf(account).getNextStartedActivity();
        assertEquals(GoPremiumActivity.class.getName(), started.getComponent().getClassName());

        GoPremiumActivity a = open(started).get();
        assertEquals("€4.99", a.binding.priceText.getText().toString());
        assertEquals("every 30 days · EUR", a.binding.planSubtitle.getText().toString());
        assertEquals("Pay €4.99", a.binding.payButton.getText().toString());

        a.binding.payButton.performClick();
        await(() -> a.binding.invoiceCard.getVisibility() == View.VISIBLE);
        String invoiceId = a.binding.invoiceIdText.getText().toString();
        assertEquals("New", a.binding.statusText.getText().toString());
        assertEquals("Waiting for payment confirmation…", a.binding.waitingText.getText().toString());
        assertEquals(View.GONE, a.binding.payButton.getVisibility());
        assertEquals(View.GONE, a.binding.mockPayButton.getVisibility());
        // The invoice id is persisted as soon as it is shown, so a recreated screen can restore
        // it.
        assertEquals(invoiceId, prefs("billing").getString("active_invoice_id", null));

        a.binding.checkoutButton.performClick();
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertEquals("https://api.service.example/checkout/" + invoiceId, checkout.getDataString());
        // The test expects this button to leave the invoice id on the clipboard.
        a.binding.refreshButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invoiceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The server only changes state here; the screen learns of it on its next poll.
        server.expire(invoiceId);
        pollOnce();
        await(() -> a.binding.statusText.getText().toString().equals("Expired"));
        assertEquals("Invoice expired. Tap below to start over.", a.binding.waitingText.getText().toString());
        assertEquals("New invoice", a.binding.cancelButton.getText().toString());
        // An expired invoice is no longer remembered.
        assertNull(prefs("billing").getString("active_invoice_id", null));

        // A new invoice stays unpaid while polled; Cancel invalidates it on the server and forgets it.
        a.binding.cancelButton.performClick();
        assertEquals(View.VISIBLE, a.binding.payButton.getVisibility());
        a.binding.payButton.performClick();
        // The card still shows the old id until the new invoice arrives, so the wait needs both a
        // new id and status "New".
        await(() -> !a.binding.invoiceIdText.getText().toString().equals(invoiceId) && a.binding.statusText.getText().toString().equals("New"));
        String second = a.binding.invoiceIdText.getText().toString();
        pollOnce();
        // Unsettled invoices stay "New" across a poll and never set premium.
        assertEquals("New", a.binding.statusText.getText().toString());
        assertFalse(prefs("auth").getBoolean("premium", false));
        a.binding.cancelButton.performClick();
        assertEquals(View.GONE, a.binding.invoiceCard.getVisibility());
        assertNull(prefs("billing").getString("active_invoice_id", null));
        // The server needs time to mark the cancelled invoice Invalid. Checked exceptions from the
        // status call are rethrown unchecked.
        await(() -> {
            try {
                return status(second).equals("Invalid");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void restoresOwnInvoiceDropsOthersAndSettlesIntoPremium() throws Exception {
        // Built directly instead of through open(): with nothing stored yet, only the enabled Pay
        // button signals readiness.
        ActivityController<GoPremiumActivity> first = Robolectric.buildActivity(GoPremiumActivity.class).setup();
        await(() -> first.get().binding.payButton.isEnabled());
        first.get().binding.payButton.performClick();
        await(() -> first.get().binding.invoiceCard.getVisibility() == View.VISIBLE);
        String invoiceId = first.get().binding.invoiceIdText.getText().toString();
        // Destroying the screen leaves the stored invoice behind for the next instance to restore.
        first.pause().stop().destroy();

        GoPremiumActivity again = open(null).get();
        assertEquals(View.VISIBLE, again.binding.invoiceCard.getVisibility());
        assertEquals(invoiceId, again.binding.invoiceIdText.getText().toString());

        // Settled, but with no refresh token the session cannot be renewed.
        String refresh = prefs("auth").getString("refresh_token", null);
        // commit() writes synchronously, so the token is gone before the poll runs.
        prefs("auth").edit().remove("refresh_token").commit();
        server.settle(invoiceId);
        pollOnce();
        await(() -> again.binding.errorText.getVisibility() == View.VISIBLE);
        assertEquals("Missing refresh token — please log out and back in", again.binding.errorText.getText().toString());
        // The invoice is forgotten once settled, even though the session renewal failed.
        assertNull(prefs("billing").getString("active_invoice_id", null));

        // An invoice stored for another account is dropped.
        prefs("billing").edit().putString("active_invoice_id", "other").putString("active_invoice_url", "u")
            .putString("active_invoice_plan", "monthly").putString("active_invoice_account", "someone-else").commit();
        GoPremiumActivity dropped = open(null).get();
        assertEquals(View.GONE, dropped.binding.invoiceCard.getVisibility());
        // The key is removed outright, not just left unused.
        assertFalse(prefs("billing").contains("active_invoice_id"));

        // Settled with the session in place: the screen refreshes it and the account is premium.
        prefs("auth").edit().putString("refresh_token", refresh).commit();
        GoPremiumActivity paid = pay();
        server.settle(paid.binding.invoiceIdText.getText().toString());
        pollOnce();
        // Success finishes the screen with RESULT_OK and marks the account premium.
        await(paid::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertTrue(prefs("auth").getBoolean("premium", false));
    }
}
