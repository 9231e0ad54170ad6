package com.braritia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import braritia.gms.ShadowGoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        for (String p : server.drive.paths()) if (p.startsWith("Braritia/" + name + "/")) out.add(p.substring(p.lastIndexOf('/') + 1));
        out.sort(null);
        return out;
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

        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
        File folder = record(true);
        String name = folder.getName();
        assertEquals(List.of("cek.bin", "kem.bin", "meta.txt", "thumb.atl", "video.atl"), driveFiles(name));
        assertEquals("Google Drive", new String(Files.readAllBytes(new File(folder, "cloud.marker").toPath())));

        syncPlayAndDelete(folder);
        assertEquals(List.of(), driveFiles(name));

        // Manage disconnects: the section shows no provider and a new clip stays on the phone.
        activity.binding.cloudManageButton.performClick();
        assertEquals("Not configured", activity.binding.cloudProviderText.getText().toString());
        assertEquals(List.of(), driveFiles(record(false).getName()));
    }
}
