package com.braritia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.DelegatingHolder;
import app.kem.HybridKem;
import com.braritia.BackendTest;
import com.braritia.AtalaiApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import kotlin.Pair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account screen against the backend replacement. Premium comes only from this test's own settle of an invoice.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {
    private String id;

    /**
     * Polls up to 500 times with a 20 ms sleep, so about 10 s plus looper time. Each round drains
     * the main looper so that posted UI work runs. The failure message carries the latest toast
     * because most screens report errors that way.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static JSONObject login(String id, String password) throws Exception {
        return call("POST", "https://api.backend.example/auth/login",
            new JSONObject().put("account_id", id).put("password", password).toString(), null);
    }

    /** A new free account, signed in (session stored as the login screen stores it). */
    @Before
    public void signUp() throws Exception {
        // Takes 16 hex characters of a random UUID and puts a dash after every group of four
        // except the last: "1a2b3c4d5e6f7a8b" becomes "1a2b-3c4d-5e6f-7a8b". The (?!$) lookahead
        // is what keeps a dash off the end.
        id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).replaceAll("(.{4})(?!$)", "$1-");
        JSONObject t = call("POST", "https://api.backend.example/auth/register",
            new JSONObject().put("account_id", id).put("password", "pw").toString(), null);
        // Only the tokens come from the register response; the rest of the session is written by
        // the login screen's own method, so these tests read the same keys the app reads.
        LoginActivity.saveSession(RuntimeEnvironment.getApplication(), id, t.getString("access_token"), t.getString("refresh_token"), false);
    }

    /** The test's own purchase: an invoice of the account, settled in the backend replacement. */
    private void settleForAccount() throws Exception {
        String token = prefs("auth").getString("access_token", null);
        // The quote is made with this account's token, so the invoice belongs to it. Settling it
        // is the only way these tests obtain premium.
        server.settle(call("POST", "https://api.service.example/billing/quote", "{\"plan_id\":\"monthly\"}", token).getString("id"));
    }

    /**
     * Depth-first and including root, so EditTexts come back in layout order. answerDialog relies
     * on that order to fill the password fields.
     */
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
        // Texts fill the first fields in tree order. More texts than fields throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        // Clicks every button with this label, not only the first.
        for (Button b : views(root, Button.class)) if (b.getText().toString().equals(button)) b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final List<ActivityController<AccountActivity>> opened = new ArrayList<>();

    /**
     * Every screen is remembered so that closeScreens can tear it down.
     */
    private ActivityController<AccountActivity> open() {
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        opened.add(c);
        return c;
    }

    /** Screens are closed after each test, so a later night-mode change recreates none of them. */
    @After
    public void closeScreens() {
        for (ActivityController<AccountActivity> c : opened) c.pause().stop().destroy();
    }

    private AccountActivity account() throws InterruptedException {
        AccountActivity a = open().get();
        // Lets work that onCreate posts finish before the caller asserts on the views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void showsTierAndRefreshesPremiumFromMe() throws Exception {
        AccountActivity free = account();
        assertEquals(id, free.binding.accountIdText.getText().toString());
        assertEquals("FREE TIER", free.binding.tierBadgeText.getText().toString());
        assertEquals(View.VISIBLE, free.binding.upgradeButton.getVisibility());
        assertEquals(View.GONE, free.binding.cloudBackupCard.getVisibility());

        settleForAccount();
        // A fresh screen is needed because the one above was built while the account was still
        // free. The badge only turns premium once the screen's refresh from the backend returns,
        // hence the await.
        ActivityController<AccountActivity> c = open();
        await(() -> c.get().binding.tierBadgeText.getText().toString().contains("PREMIUM"));
        AccountActivity premium = c.get();
        assertTrue(prefs("auth").getBoolean("premium", false));
        assertEquals(View.GONE, premium.binding.upgradeButton.getVisibility());
        // Awaited separately, because the until-date can appear after the badge has changed.
        await(() -> premium.binding.premiumUntilText.getVisibility() == View.VISIBLE);
        assertTrue(premium.binding.premiumUntilText.getText().toString().startsWith("valid until "));
        assertNotNull(prefs("auth").getString("premium_until", null));

        // HD and motion alerts are stored and read back by the next screen.
        boolean hd = !premium.binding.hdSwitch.isChecked();
        boolean motion = !premium.binding.motionAlertsSwitch.isChecked();
        premium.binding.hdSwitch.performClick();
        premium.binding.motionAlertsSwitch.performClick();
        // The default is the opposite of the expected value, so the assertion fails if the key was
        // never written.
        assertEquals(hd, prefs("auth").getBoolean("hd_enabled", !hd));
        assertEquals(motion, prefs("auth").getBoolean("motion_alerts_enabled", !motion));
        // The quality line follows the HD switch at once, without a new screen.
        assertEquals(hd ? "1280×720 · 4 Mbps" : "640×360 · 1.5 Mbps", premium.binding.streamQualityText.getText().toString());
        AccountActivity again = account();
        assertEquals(hd, again.binding.hdSwitch.isChecked());
        assertEquals(motion, again.binding.motionAlertsSwitch.isChecked());
    }

    @Test
    public void themeModeIsStoredAndApplied() throws Exception {
        ActivityController<AccountActivity> c = open();
        c.get().binding.themeDarkButton.performClick();
        assertEquals("dark", prefs("settings").getString("theme_mode", null));
        RuntimeEnvironment.setQualifiers("+night");   // what the device does for the night mode the screen asks for
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Fetched again because the night-mode change can recreate the screen.
        AccountActivity shown = c.get();
        assertEquals(shown.binding.themeDarkButton.getId(), shown.binding.themeToggleGroup.getCheckedButtonId());
        assertEquals("Always dark", shown.binding.themeDescriptionText.getText().toString());
        shown.binding.themeLightButton.performClick();
        assertEquals("light", prefs("settings").getString("theme_mode", null));
        RuntimeEnvironment.setQualifiers("+notnight");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void signOutClearsSessionAndOpensSignIn() throws Exception {
        AccountActivity a = account();
        a.binding.optionsButton.performClick();
        // Checked without await: sign-out clears the token before this line runs.
        assertFalse(prefs("auth").contains("access_token"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // An exact match, so any extra flag fails the test. CLEAR_TASK drops the account screen
        // from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void deleteAccountRemovesIt() throws Exception {
        AccountActivity a = account();
        a.binding.securityButton.performClick();
        answerDialog("Delete");
        await(() -> !prefs("auth").contains("access_token"));
        await(() -> "Account deleted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After deletion the backend rejects the old credentials with 401.
        assertEquals(401, login(id, "pw").getInt("code"));
    }

    @Test
    public void revertReturnsPremiumToFree() throws Exception {
        settleForAccount();
        // Set locally so the screen shows its premium controls without waiting for its own
        // refresh.
        prefs("auth").edit().putBoolean("premium", true).apply();
        AccountActivity a = account();
        a.binding.revertButton.performClick();
        answerDialog("Revert");
        await(() -> !prefs("auth").getBoolean("premium", true));
        // The backend's login response, not the local flag, proves the revert happened.
        assertFalse(login(id, "pw").getBoolean("premium"));
    }

    @Test
    public void keyBackupExportThenImportRestoresKeys() throws Exception {
        settleForAccount();
        prefs("auth").edit().putBoolean("premium", true).apply();
        DelegatingHolder keys = ((AtalaiApplication) RuntimeEnvironment.getApplication()).getKeyManager();
        // A recording key made with the current keys. The last assertion proves the restored keys
        // open it again.
        Pair<byte[], byte[]> recording = HybridKem.INSTANCE.encapsulate(keys.loadPublicKey());

        AccountActivity a = account();
        a.binding.backupButton.performClick();
        // Empty passwords are refused with a toast, and nothing is exported.
        answerDialog("Confirm", "", "");
        assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
        answerDialog("Confirm", "backup pw", "backup pw");
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started activity is a chooser; the share intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File backup = new File(a.getCacheDir(), "braritia-key-backup.bin");
        // The backup has a fixed size of 3700 bytes, so any change to its format changes this
        // number.
        assertEquals(3700, backup.length());

        keys.generateAndStoreKeyPair();   // keys lost: the earlier recording no longer opens
        byte[] otherKeys = keys.loadPublicKey().x25519Pub;
        restore(a, backup, "wrong pw");
        // A wrong password leaves the newly generated keys in place.
        assertArrayEquals(otherKeys, keys.loadPublicKey().x25519Pub);

        File damaged = new File(a.getCacheDir(), "damaged.bin");
        byte[] bytes = Files.readAllBytes(backup.toPath());
        // A single flipped bit at offset 100 must make the restore fail without touching the
        // current keys.
        bytes[100] ^= 1;
        Files.write(damaged.toPath(), bytes);
        restore(a, damaged, "backup pw");
        assertArrayEquals(otherKeys, keys.loadPublicKey().x25519Pub);

        restore(a, backup, "backup pw");
        assertEquals("Keys restored", ShadowToast.getTextOfLatestToast());
        // The restored pair yields the same shared secret as at encapsulation time.
        assertArrayEquals(recording.getSecond(), HybridKem.INSTANCE.decapsulate(keys.loadPrivateKey(), keys.loadPublicKey(), recording.getFirst()));
    }

    private static void restore(AccountActivity a, File file, String password) throws InterruptedException {
        // Cleared so that the await below waits for this restore's toast, not one left from an
        // earlier step.
        ShadowToast.reset();
        a.binding.restoreButton.performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Hands the file back as the document picker's result.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        answerDialog("Confirm", password);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
