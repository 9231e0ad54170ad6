package com.braritia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import app.media.GoPremiumClickListener;
import braritia.backend.BackendServer;
import braritia.keystore.AndroidKeyStoreProvider;
import com.braritia.AtalaiApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Go Premium against the backend replacement, whose billing answers unpaid: only this test's own
 * settle/expire calls change an invoice.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPremiumTest {
    static {
        AndroidKeyStoreProvider.install();
    }

    private static BackendServer server;
    private String id;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static JSONObject call(String method, String url, String body, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(url)
            .method(method, body == null ? null : RequestBody.create(body, MediaType.get("application/json")));
        if (token != null) b.header("Authorization", "Bearer " + token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string()).put("code", r.code());
        }
    }

    private static JSONObject login(String id, String password) throws Exception {
        return call("POST", "https://api.backend.example/auth/login",
            new JSONObject().put("account_id", id).put("password", password).toString(), null);
    }

    /** A new free account, signed in (session stored as the login screen stores it). */
    @Before
    public void signUp() throws Exception {
        id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).replaceAll("(.{4})(?!$)", "$1-");
        JSONObject t = call("POST", "https://api.backend.example/auth/register",
            new JSONObject().put("account_id", id).put("password", "pw").toString(), null);
        LoginActivity.saveSession(RuntimeEnvironment.getApplication(), id, t.getString("access_token"), t.getString("refresh_token"), false);
    }

    /** The test's own purchase: an invoice of the account, settled in the backend replacement. */
    private void settleForAccount() throws Exception {
        String token = prefs("auth").getString("access_token", null);
        server.settle(call("POST", "https://api.service.example/billing/quote", "{\"plan_id\":\"monthly\"}", token).getString("id"));
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** Types the password(s) into the latest password dialog and taps its button. */
    private static void answerDialog(String button, String... texts) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<EditText> fields = views(root, EditText.class);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        for (Button b : views(root, Button.class)) if (b.getText().toString().equals(button)) b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AccountActivity account() throws InterruptedException {
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }


    private static GoPremiumActivity payMonthly() throws InterruptedException {
        GoPremiumActivity p = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        await(() -> p.binding.payButton.isEnabled());
        assertEquals("€4.99", p.binding.priceText.getText().toString());
        assertEquals("every 30 days · EUR", p.binding.planSubtitle.getText().toString());
        p.binding.payButton.performClick();
        await(() -> p.binding.invoiceCard.getVisibility() == View.VISIBLE);
        assertEquals("New", p.binding.statusText.getText().toString());
        return p;
    }

    /** One poll: the 5 s wait, then the status request. */
    private static void poll(GoPremiumActivity p, String status) throws InterruptedException {
        p.binding.statusText.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> p.binding.statusText.getText().toString().equals(status));
    }

    @Test
    public void invoiceStaysUnpaidWhilePolledAndResumesOnReopen() throws Exception {
        GoPremiumActivity p = payMonthly();
        String invoiceId = p.binding.invoiceIdText.getText().toString();
        assertEquals(invoiceId, prefs("billing").getString("active_invoice_id", null));
        p.binding.checkoutButton.performClick();
        Intent checkout = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertEquals("https://api.service.example/checkout/" + invoiceId, checkout.getDataString());
        poll(p, "New");
        poll(p, "New");
        assertFalse(prefs("auth").getBoolean("premium", false));

        GoPremiumActivity reopened = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        assertEquals(invoiceId, reopened.binding.invoiceIdText.getText().toString());
        poll(reopened, "New");

        reopened.binding.cancelButton.performClick();
        assertEquals(View.GONE, reopened.binding.invoiceCard.getVisibility());
        assertEquals(View.VISIBLE, reopened.binding.payButton.getVisibility());
        assertFalse(prefs("billing").contains("active_invoice_id"));
        String token = prefs("auth").getString("access_token", null);
        await(() -> {
            try {
                return call("GET", "https://api.backend.example/billing/status/" + invoiceId, null, token).getString("status").equals("Invalid");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void settledInvoiceMakesAccountPremium() throws Exception {
        GoPremiumActivity p = payMonthly();
        String oldToken = prefs("auth").getString("access_token", null);
        server.settle(p.binding.invoiceIdText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(p::isFinishing);
        assertEquals("Welcome to Premium!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs("auth").getBoolean("premium", false));
        assertFalse(oldToken.equals(prefs("auth").getString("access_token", null)));
        assertTrue(login(id, "pw").getBoolean("premium"));
        assertTrue(account().binding.tierBadgeText.getText().toString().contains("PREMIUM"));
    }

    @Test
    public void expiredInvoiceOffersANewOne() throws Exception {
        GoPremiumActivity p = payMonthly();
        server.expire(p.binding.invoiceIdText.getText().toString());
        poll(p, "Expired");
        assertEquals("Invoice expired. Tap below to start over.", p.binding.waitingText.getText().toString());
        assertEquals("New invoice", p.binding.cancelButton.getText().toString());
        assertFalse(prefs("billing").contains("active_invoice_id"));
        p.binding.cancelButton.performClick();
        assertTrue(p.binding.payButton.isEnabled());
        assertEquals(View.VISIBLE, p.binding.payButton.getVisibility());
    }

    @Test
    public void devSettleNeverMakesPremium() throws Exception {
        GoPremiumActivity p = payMonthly();
        assertEquals(View.GONE, p.binding.mockPayButton.getVisibility());
        // Even when the dev path is driven directly, the backend refuses it.
        new GoPremiumClickListener(p, 2).onClick(p.binding.mockPayButton);
        await(() -> p.binding.errorText.getVisibility() == View.VISIBLE);
        assertTrue(p.binding.errorText.getText().toString().startsWith("Settle failed: "));
        poll(p, "New");
        assertFalse(prefs("auth").getBoolean("premium", false));
        assertFalse(login(id, "pw").getBoolean("premium"));
    }
}
