package com.braritia.ui;

import static com.braritia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import com.braritia.AtalaiApplication;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud backup of a premium account to a real WebDAV server, Debian's rclone, which this class starts on a free
 * loopback port over a temporary folder. Premium comes only from this test's own settle of an invoice.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavBackupTest extends CloudBackupBase {
    private static Process rclone;
    private static File root;
    private static String url;

    @BeforeClass
    public static void startWebDav() throws Exception {
        root = Files.createTempDirectory("webdav").toFile();
        int port;
        // Port 0 lets the system choose a free port; the socket is closed so rclone can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The output goes to the test's own console. These credentials are the ones connect and
        // dav send.
        rclone = new ProcessBuilder("rclone", "serve", "webdav", root.getPath(), "--addr", "127.0.0.1:" + port,
            "--user", "owner", "--pass", "secret").inheritIO().start();
        // The app's folder on the server; served reads the same folder straight from root.
        url = "http://127.0.0.1:" + port + "/Braritia/";
        // Up to 100 tries, 100 ms apart (about 10 s), until the port takes a connection.
        for (int i = 0; i < 100; i++) {
            try (Socket up = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("rclone did not start");
    }

    @AfterClass
    public static void stopWebDav() throws Exception {
        rclone.destroy();
        // Waits until the process is gone, so the port is free again after the class.
        rclone.waitFor();
    }

    /** The files of a recording's folder on the WebDAV server. */
    private static List<String> served(String name) {
        String[] files = new File(root, "Braritia/" + name).list();
        // list gives null when the folder does not exist; that counts as no files.
        List<String> out = files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
        // Sorted, so the result compares in order with List.of.
        out.sort(null);
        return out;
    }

    /** One WebDAV request (DELETE, MKCOL) of a path under the app's folder on the server; it has to succeed. */
    private static void dav(String method, String path) throws IOException {
        // Neither DELETE nor MKCOL is sent with a body here.
        Request request = new Request.Builder().url(url + path).header("Authorization", Credentials.basic("owner", "secret")).method(method, null).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(method + " " + path + ": " + response.code(), response.isSuccessful());
        }
    }

    private static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    /** "Connect WebDAV" on the Account screen, URL, user and password typed, "Connect"; returns the dialog. */
    private static AlertDialog connect(AccountActivity activity, String user, String password) {
        activity.binding.cloudConnectButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        views(dialog.getWindow().getDecorView(), all);
        String[] typed = {url, user, password};
        int field = 0;
        // Assumes exactly three fields in view order: URL, user, password.
        for (View v : all) if (v instanceof EditText) ((EditText) v).setText(typed[field++]);
        for (View v : all) if (v instanceof Button && "Connect".contentEquals(((Button) v).getText())) v.performClick();
        return dialog;
    }

    @Test
    public void webDavConnectBackupSyncPlayDeleteDisconnect() throws Exception {
        premiumSignIn();
        // A closed dialog means the fields were accepted.
        assertFalse(connect(account(), "owner", "secret").isShowing());
        assertEquals("WebDAV connected", ShadowToast.getTextOfLatestToast());
        // After a restart the provider comes back from the cloud preferences.
        ((AtalaiApplication) RuntimeEnvironment.getApplication()).onCreate();
        AccountActivity activity = account();
        assertEquals("WebDAV / Nextcloud", activity.binding.cloudProviderText.getText().toString());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        File folder = record(true);
        String name = folder.getName();
        // The five files of an uploaded recording, in sorted order.
        assertEquals(List.of("cek.bin", "kem.bin", "meta.txt", "thumb.atl", "video.atl"), served(name));
        assertEquals("WebDAV / Nextcloud", new String(Files.readAllBytes(new File(folder, "cloud.marker").toPath())));

        syncPlayAndDelete(folder);
        assertFalse(new File(root, "Braritia/" + name).exists());

        // Manage disconnects: the section shows no provider and a new clip stays on the phone.
        activity.binding.cloudManageButton.performClick();
        assertEquals("Not configured", activity.binding.cloudProviderText.getText().toString());
        assertEquals(List.of(), served(record(false).getName()));
    }

    @Test
    public void blankFieldKeepsDialogOpenAndWrongPasswordLeavesClipPending() throws Exception {
        premiumSignIn();
        AccountActivity activity = account();
        assertTrue(connect(activity, "owner", "").isShowing());
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast());
        // A wrong password still sets the provider; the failure shows only when a clip is
        // uploaded.
        connect(activity, "owner", "wrong");
        assertEquals("WebDAV / Nextcloud", activity.binding.cloudProviderText.getText().toString());

        File folder = record(false);
        // cloud.pending without cloud.marker: the upload did not happen and is still owed.
        assertTrue(new File(folder, "cloud.pending").exists());
        assertFalse(new File(folder, "cloud.marker").exists());
        assertEquals(List.of(), served(folder.getName()));
    }

    /**
     * A kem.bin the server fails to serve (a folder put in its place: GET answers 405, the listing still works)
     * fails the sync on another install: nothing is imported as a cloud recording with an empty key.
     */
    @Test
    public void failedKeyDownloadImportsNothing() throws Exception {
        premiumSignIn();
        connect(account(), "owner", "secret");
        File folder = record(true);
        String name = folder.getName();
        dav("DELETE", name + "/kem.bin");
        // A folder now takes the key's place, so a GET of kem.bin fails while the listing still
        // shows it.
        dav("MKCOL", name + "/kem.bin");
        // Without the local copy, the sync has to fetch the recording from the server.
        removeLocal(folder);
        try {
            Robolectric.buildActivity(VideoListActivity.class).setup();
            // Either toast ends the sync. String.valueOf turns a missing toast into "null", so the
            // match does not fail before one appears.
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("Synced .*|Already up to date"));
            assertEquals("Already up to date", ShadowToast.getTextOfLatestToast());
            assertFalse(new File(folder, "cloud.marker").exists());
        } finally {
            // The server folder is shared by the whole class, so the recording is removed even
            // when the test fails.
            dav("DELETE", name);
        }
    }
}
