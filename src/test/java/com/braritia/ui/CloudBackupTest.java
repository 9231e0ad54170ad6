package com.braritia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.cloud.CloudRepository;
import app.kem.AesKeyWrap;
import app.kem.HybridKem;
import app.media.GoLiveViewModel;
import braritia.backend.BackendServer;
import braritia.keystore.AndroidKeyStoreProvider;
import com.braritia.AtalaiApplication;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Cloud backup of a premium account: WebDAV on a real server (rclone serve webdav) and Google Drive on the
 * backend replacement's Drive stand-in. Premium comes only from this test's own settle of an invoice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudBackupTest.ShadowGoogleAuthUtil.class, instrumentedPackages = "com.google.android.gms.auth")
public class CloudBackupTest {
    static {
        AndroidKeyStoreProvider.install();
    }

    /** Play services hands out OAuth tokens; here any signed-in account gets one. */
    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {
        @Implementation
        protected static String getToken(Context context, Account account, String scope) {
            return "token-for-" + account.name;
        }

        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            return "token-for-" + accountName;
        }
    }

    private static BackendServer server;
    private static Process rclone;
    private static File davRoot;
    private static String davUrl;

    @BeforeClass
    public static void startServers() throws Exception {
        server = new BackendServer();
        server.start();
        davRoot = Files.createTempDirectory("webdav").toFile();
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        davUrl = "http://127.0.0.1:" + port + "/";
        ProcessBuilder pb = new ProcessBuilder("rclone", "serve", "webdav", davRoot.getPath(), "--addr", "127.0.0.1:" + port,
            "--user", "camera", "--pass", "s3cret").redirectErrorStream(true).redirectOutput(new File(davRoot.getParent(), "rclone.log"));
        pb.environment().put("RCLONE_CONFIG", new File(davRoot.getParent(), "rclone-none.conf").getPath());
        rclone = pb.start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) { return; } catch (Exception e) { Thread.sleep(100); }
        }
        throw new AssertionError("rclone did not start");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        server.stop();
        rclone.destroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static <T> T run(Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private static SharedPreferences auth() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    private static CloudRepository repo() {
        return ((AtalaiApplication) RuntimeEnvironment.getApplication()).getCloudRepository();
    }

    private static JSONObject post(String path, String body, String token) throws Exception {
        Request.Builder b = new Request.Builder().url("https://api.backend.example" + path)
            .post(RequestBody.create(body, MediaType.get("application/json")));
        if (token != null) b.header("Authorization", "Bearer " + token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** A new account whose monthly invoice this test settles, then signed in through the login screen. */
    private static void premiumSignIn() throws Exception {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).replaceAll("(.{4})(?!$)", "$1-");
        String token = post("/auth/register", new JSONObject().put("account_id", id).put("password", "pw").toString(), null)
            .getString("access_token");
        server.settle(post("/billing/quote", "{\"plan_id\":\"monthly\"}", token).getString("id"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.binding.accountIdInput.setText(id);
        login.binding.textField.setText("pw");
        login.binding.submitButton.performClick();
        await(login::isFinishing);
        assertTrue(auth().getBoolean("premium", false));
    }

    /** Records a clip the way Go Live finishes one; returns its folder and whether it was backed up. */
    private static File record(boolean expectBackedUp) throws Exception {
        GoLiveViewModel vm = new GoLiveViewModel(RuntimeEnvironment.getApplication());
        File raw = new File(vm.outputDir(), "braritia_live_" + System.nanoTime() + ".mp4");
        raw.getParentFile().mkdirs();
        byte[] clip = new byte[150_000];
        new java.util.Random(7).nextBytes(clip);
        Files.write(raw.toPath(), clip);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(raw.getAbsolutePath()), 500_000,
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        List<File> before = List.of(vm.outputDir().listFiles(File::isDirectory));
        boolean[] result = new boolean[2];
        run((scope, cont) -> vm.encryptAndUpload(raw, ok -> { result[0] = true; result[1] = ok; return kotlin.Unit.INSTANCE; }, cont));
        assertTrue(result[0]);
        assertEquals(expectBackedUp, result[1]);
        List<File> after = new ArrayList<>(List.of(vm.outputDir().listFiles(File::isDirectory)));
        after.removeAll(before);
        return after.get(0);
    }

    /** Upload, list, sync into a fresh list, download and decrypt, delete: the same round for each provider. */
    private static void roundTrip(String providerLabel, java.util.function.Function<String, List<String>> cloudFiles) throws Exception {
        File folder = record(true);
        String name = folder.getName();
        assertEquals(List.of("cek.bin", "kem.bin", "meta.txt", "thumb.atl", "video.atl"), cloudFiles.apply(name));
        assertEquals(providerLabel, new String(Files.readAllBytes(new File(folder, "cloud.marker").toPath())));
        assertTrue(run((scope, cont) -> repo().videoExists(name, cont)));
        byte[] video = Files.readAllBytes(new File(folder, "video.atl").toPath());

        // Another install of the same account has no local copy: the recordings list brings it in.
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
        Robolectric.buildActivity(VideoListActivity.class).setup();
        await(() -> "Synced 1 new video(s)".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(new File(folder, "kem.bin").exists() && new File(folder, "thumb.atl").length() > 0);
        assertEquals(providerLabel, new String(Files.readAllBytes(new File(folder, "cloud.marker").toPath())));

        // Download and decrypt as the player does for a cloud-only recording.
        AtalaiApplication app = (AtalaiApplication) RuntimeEnvironment.getApplication();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        run((scope, cont) -> repo().getCloudProvider().downloadVideo(name, out, cont));
        assertArrayEquals(video, out.toByteArray());
        byte[] secret = HybridKem.INSTANCE.decapsulate(app.keyManager.loadPrivateKey(), app.keyManager.loadPublicKey(),
            Files.readAllBytes(new File(folder, "kem.bin").toPath()));
        byte[] cek = AesKeyWrap.unwrap(Files.readAllBytes(new File(folder, "cek.bin").toPath()), secret);
        assertEquals(150_000, AesKeyWrap.decrypt(cek, out.toByteArray()).length);

        run((scope, cont) -> repo().fetchVideoList(name, cont));
        assertFalse(run((scope, cont) -> repo().videoExists(name, cont)));
        assertEquals(List.of(), cloudFiles.apply(name));
    }

    private static List<String> davFiles(String name) {
        String[] names = new File(davRoot, "Braritia/" + name).list();
        List<String> out = names == null ? new ArrayList<>() : new ArrayList<>(List.of(names));
        out.sort(null);
        return out;
    }

    private static List<String> driveFiles(String name) {
        List<String> out = new ArrayList<>();
        for (String p : server.drive.paths()) if (p.startsWith("Braritia/" + name + "/")) out.add(p.substring(p.lastIndexOf('/') + 1));
        out.sort(null);
        return out;
    }

    private static AccountActivity account() {
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private static void connectWebDav(AccountActivity activity, String password) {
        activity.binding.cloudConnectButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<EditText> fields = new ArrayList<>();
        for (View v : views) if (v instanceof EditText) fields.add((EditText) v);
        fields.get(0).setText(davUrl);
        fields.get(1).setText("camera");
        fields.get(2).setText(password);
        for (View v : views) if (v instanceof TextView && "Connect".contentEquals(((TextView) v).getText())) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void webDavConnectBackupSyncPlayDeleteDisconnect() throws Exception {
        premiumSignIn();
        AccountActivity activity = account();
        connectWebDav(activity, "s3cret");
        assertEquals("WebDAV connected", ShadowToast.getTextOfLatestToast());
        assertEquals("WebDAV / Nextcloud", activity.binding.cloudProviderText.getText().toString());

        roundTrip("WebDAV / Nextcloud", CloudBackupTest::davFiles);

        // Manage disconnects: the section shows no provider and a new clip stays on the phone.
        activity.binding.cloudManageButton.performClick();
        assertEquals("Not configured", activity.binding.cloudProviderText.getText().toString());
        File kept = record(false);
        assertEquals(List.of(), davFiles(kept.getName()));
    }

    @Test
    public void wrongWebDavPasswordLeavesRecordingPendingUntilRetried() throws Exception {
        premiumSignIn();
        AccountActivity activity = account();
        connectWebDav(activity, "wrong");
        File folder = record(false);
        assertTrue(new File(folder, "cloud.pending").exists());
        assertFalse(new File(folder, "cloud.marker").exists());
        assertEquals(List.of(), davFiles(folder.getName()));

        activity.binding.cloudManageButton.performClick();
        connectWebDav(activity, "s3cret");
        String accountId = auth().getString("account_id", "");
        assertEquals(1, (int) run((scope, cont) -> repo().uploadPendingVideos(accountId, cont)));
        assertFalse(new File(folder, "cloud.pending").exists());
        assertEquals(5, davFiles(folder.getName()).size());
    }

    @Test
    public void googleDriveSetUpBackupSyncPlayDelete() throws Exception {
        premiumSignIn();
        AccountActivity activity = account();
        activity.binding.cloudSetupButton.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getComponent().getClassName().contains("SignIn"));
        // Play services' sign-in screen answers with the chosen account (drive.file was asked for).
        Intent data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("owner@example.com", "com.google")))
            .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Google Drive", activity.binding.cloudProviderText.getText().toString());

        roundTrip("Google Drive", CloudBackupTest::driveFiles);
    }
}
