package com.braritia.ui;

import static com.braritia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import app.api.BillingApiClient;
import app.core.DelegatingHolder;

import braritia.backend.BackendServer;
import com.braritia.BackendTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up and sign-in through LoginActivity's own views, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTest {

    private static SharedPreferences auth() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    /** Creates an account through the form: Create one, Generate, copy, password, Create Account. */
    private static String signUp(String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.binding.toggleButton.performClick();
        assertTrue(activity.getGenerateMode());
        activity.binding.generateButton.performClick();
        String id = activity.binding.accountIdInput.getText().toString();
        // Generated ids are four groups of four lowercase hex digits, e.g. "3f2a-09bc-7d1e-a044".
        assertTrue(id, id.matches("[0-9a-f]{4}(-[0-9a-f]{4}){3}"));
        // The account-id field's end icon copies the generated id to the clipboard.
        activity.binding.accountIdLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Runs main-looper tasks posted within 1.5 s of the copy before the form is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.binding.textField.setText(password);
        activity.binding.submitButton.performClick();
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return id;
    }

    /**
     * Returns without waiting, so callers can check both synchronous validation and the later
     * server reply.
     */
    private static LoginActivity signIn(String id, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.binding.accountIdInput.setText(id);
        activity.binding.textField.setText(password);
        activity.binding.submitButton.performClick();
        return activity;
    }

    @Test
    public void signUpThenSignIn() throws Exception {
        String id = signUp("correct horse");
        assertEquals(id, auth().getString("account_id", null));
        String firstToken = auth().getString("access_token", null);
        assertNotNull(firstToken);

        LoginActivity.clearSession(RuntimeEnvironment.getApplication());
        LoginActivity activity = signIn(id, "correct horse");
        await(activity::isFinishing);
        // Every sign-in issues a new access token.
        assertNotEquals(firstToken, auth().getString("access_token", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With a token stored, the launcher goes straight to the hub.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Finishing during setup() shows the stored token routed straight past the form.
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsError() throws Exception {
        String id = signUp("right password");
        LoginActivity.clearSession(RuntimeEnvironment.getApplication());

        LoginActivity activity = signIn(id, "wrong password");
        await(() -> activity.binding.errorText.getVisibility() == View.VISIBLE);
        assertEquals("Invalid account ID or password", activity.binding.errorText.getText().toString());
        assertTrue(activity.binding.submitButton.isEnabled());
        // A refused sign-in stores no token.
        assertTrue(!auth().contains("access_token"));

        // An empty field is refused before any request.
        LoginActivity empty = signIn(id, "");
        // Checked without any wait: the empty password is rejected before any request is sent.
        assertEquals("Enter a password", empty.binding.errorText.getText().toString());
        assertTrue(empty.binding.submitButton.isEnabled());
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndRetried() throws Exception {
        // With a 1 ms lifetime, sign-up stores an access token that is already expired. The
        // lifetime is static, so finally resets it to 15 minutes (900 000 ms) for later tests.
        BackendServer.setAccessTokenLifetimeMillis(1);
        try {
            signUp("pw");
        } finally {
            BackendServer.setAccessTokenLifetimeMillis(15 * 60 * 1000L);
        }
        // Makes sure the 1 ms lifetime has passed before the token is used.
        Thread.sleep(10);
        String access = auth().getString("access_token", null);
        String refresh = auth().getString("refresh_token", null);

        // The stale token gets a 401; the authenticator refreshes with the stored refresh token and
        // retries once with the new Bearer.
        BillingApiClient client = new BillingApiClient(new DelegatingHolder(4, auth()));
        assertNotNull(client.fetchTurnConfig(access));
        assertNotEquals(access, auth().getString("access_token", null));
        // Refreshing rotates the refresh token too, so the old one becomes unknown to the server.
        assertNotEquals(refresh, auth().getString("refresh_token", null));

        // A refresh token the server no longer knows: the refresh fails and the session is cleared.
        auth().edit().putString("refresh_token", refresh).commit();
        // Whether or not the call throws, only the cleared session is asserted.
        try {
            client.fetchTurnConfig(access);
        } catch (Exception expected) {
            // 401 passed back to the caller as "invalid or expired token"
        }
        assertTrue(!auth().contains("access_token"));
    }
}
