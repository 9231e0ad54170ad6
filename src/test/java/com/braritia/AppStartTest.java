package com.braritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;

import app.cloud.NoCloudProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
// The application is made on first use, so the key store below is installed before onCreate.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    static {
        braritia.keystore.AndroidKeyStoreProvider.install();
    }

    @Test
    public void startAppliesThemeSweepsTmpFilesAndSetsUpChannelsAndKeys() throws Exception {
        // Getting the application creates it; this is the first start.
        AtalaiApplication app = (AtalaiApplication) RuntimeEnvironment.getApplication();
        // The first start has run; store what a previous run left behind, then start again.
        app.getSharedPreferences("settings", 0).edit().putString("theme_mode", "dark").commit();
        app.getSharedPreferences("auth", 0).edit().putString("account_id", "acct1").commit();
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "acct1");
        // A recording folder holding video.atl, which the start must leave in place.
        File recording = new File(dir, "0123456789abcdef0123456789abcdef");
        assertTrue(recording.mkdirs());
        File video = new File(recording, "video.atl");
        assertTrue(video.createNewFile());
        // A leftover live temp file in the account folder, which the start must delete.
        File tmp = new File(dir, "braritia_live_1700000000000.atl");
        assertTrue(tmp.createNewFile());

        // onCreate runs again on the same instance, so the start work sees the files stored above.
        app.onCreate();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(tmp.exists());
        assertTrue(video.exists());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("braritia_live"));
        assertNotNull(nm.getNotificationChannel("braritia_alerts"));
        // Only totals are checked. X25519 keys are 32 bytes, which leaves 1184 and 2400 bytes, the
        // ML-KEM-768 public and private key sizes.
        assertEquals(1216, app.getKeyManager().loadPublicKey().x25519Pub.length + app.getKeyManager().loadPublicKey().mlkemPub.length);
        assertEquals(2432, app.getKeyManager().loadPrivateKey().x25519Priv.length + app.getKeyManager().loadPrivateKey().mlkemPriv.length);
        // With no provider configured, the repository falls back to NoCloudProvider.
        assertTrue(app.getCloudRepository().provider instanceof NoCloudProvider);
    }
}
