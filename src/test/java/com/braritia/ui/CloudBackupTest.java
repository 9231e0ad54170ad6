package com.braritia.ui;

import static com.braritia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.media.GoLiveViewModel;
import braritia.backend.DriveFiles;
import braritia.gms.ShadowGoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud backup of a premium account to Google Drive on the backend replacement's Drive stand-in. Premium comes only from this test's own settle of an invoice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleAuthUtil.class, instrumentedPackages = "com.google.android.gms.auth")
public class CloudBackupTest extends CloudBackupBase {

    private static SharedPreferences auth() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    private static List<String> driveFiles(String name) {
        List<String> out = new ArrayList<>();
        // Returns only the file names directly under Braritia/<folder>/, sorted so that
        // comparisons do not depend on Drive order.
        for (String p : server.drive.paths()) if (p.startsWith("Braritia/" + name + "/")) out.add(p.substring(p.lastIndexOf('/') + 1));
        out.sort(null);
        return out;
    }

    /** Each case starts with an empty Drive and Drive's own page size. */
    @After
    public void resetDrive() {
        // Cleared so that a page size of 1 set by one case does not carry into the next.
        System.clearProperty("braritia.drive.pageSize");
        synchronized (server.drive) {
            server.drive.files.clear();
        }
    }

    /** Connects Google Drive on the Account screen; returns that screen. */
    private static AccountActivity connectGoogleDrive() {
        AccountActivity activity = account();
        activity.binding.cloudSetupButton.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The Play services sign-in screen is expected, not a screen of the app.
        assertTrue(signIn.getComponent().getClassName().contains("SignIn"));
        // Play services' sign-in screen answers with the chosen account (drive.file was asked for).
        Intent data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("owner@example.com", "com.google")))
            .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // The sign-in result is delivered here, and the idle lets the screen apply it before the
        // provider check.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Google Drive", activity.binding.cloudProviderText.getText().toString());
        return activity;
    }

    @Test
    public void googleDriveSetUpBackupSyncPlayDelete() throws Exception {
        premiumSignIn();
        AccountActivity activity = connectGoogleDrive();

        // Gives the player a 60 s duration so that the downloaded video can start playing.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
        File folder = record(true);
        String name = folder.getName();
        // Exactly these five files per clip, compared by sorted name.
        assertEquals(List.of("cek.bin", "kem.bin", "meta.txt", "thumb.atl", "video.atl"), driveFiles(name));
        // The folder records which provider holds its backup.
        assertEquals("Google Drive", new String(Files.readAllBytes(new File(folder, "cloud.marker").toPath())));

        syncPlayAndDelete(folder);
        assertEquals(List.of(), driveFiles(name));

        // Manage disconnects: the section shows no provider and a new clip stays on the phone.
        activity.binding.cloudManageButton.performClick();
        assertEquals("Not configured", activity.binding.cloudProviderText.getText().toString());
        // Once disconnected, record(false) requires that no upload happened and that Drive has
        // nothing for that folder.
        assertEquals(List.of(), driveFiles(record(false).getName()));
    }

    /** Drive lists a page at a time (here one folder a page): another install's sync reads every page and brings back both clips. */
    @Test
    public void googleDriveSyncReadsEveryPage() throws Exception {
        premiumSignIn();
        connectGoogleDrive();
        File first = record(true), second = record(true);
        removeLocal(first, second);
        // Set only after both uploads, so that only the sync's listing goes page by page: two
        // folders give two pages.
        System.setProperty("braritia.drive.pageSize", "1");
        Robolectric.buildActivity(VideoListActivity.class).setup();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Synced 2 new video(s)"));
        assertTrue(new File(first, "kem.bin").exists() && new File(second, "kem.bin").exists());
    }

    /**
     * In the player of a cloud motion group, a clip whose video.atl was not in the Drive yet fails to load; once it is
     * there, stepping to the next clip and back downloads it again and plays it.
     */
    @Test
    public void googleDrivePlayerRetriesFailedDownload() throws Exception {
        premiumSignIn();
        connectGoogleDrive();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        GoLiveViewModel session = new GoLiveViewModel(RuntimeEnvironment.getApplication());
        // Both clips come from one session with the motion prefix, so the list shows them as one
        // group.
        removeLocal(record(session, "sentinel_motion_SD_", true), record(session, "sentinel_motion_SD_", true));
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Synced 2 new video(s)"));
        row(list, 1).model.root.performClick();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        String name = new File(player.folderPath).getName();
        DriveFiles.DriveFile atl;
        synchronized (server.drive) {
            // Finds the video.atl whose parent folder is the clip that the player opened, and
            // removes it from Drive.
            atl = server.drive.files.values().stream()
                .filter(f -> f.name.equals("video.atl") && server.drive.files.get(f.parents.get(0)).name.equals(name)).findFirst().get();
            server.drive.files.remove(atl.id);
        }
        player.surfaceCreated(player.binding.surface.getHolder());
        // The player reports the missing file instead of playing.
        await(() -> player.binding.statusText.getText().toString().contains("video.atl not found"));

        synchronized (server.drive) {
            // Put back under the same id, so the next download finds it.
            server.drive.files.put(atl.id, atl);
        }
        // Stepping away and back is what triggers the second download.
        player.binding.nextButton.performClick();
        await(() -> player.player != null && player.player.isPlaying());
        player.binding.prevButton.performClick();
        await(() -> player.player != null && player.player.isPlaying());
        // Back on the first clip, now fully downloaded.
        assertEquals(name, new File(player.folderPath).getName());
        assertEquals(150_000, player.getCachedFile().length());
    }
}
