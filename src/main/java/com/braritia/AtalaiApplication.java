/*
 * Sets up process-wide state once at application start. It applies the saved theme, installs
 * Bouncy Castle as the first security provider and initializes WebRTC. It then builds the key
 * holder and the cloud repository that the two getters hand out, deletes leftover encrypted temp
 * files under the account's movies folder, and registers two notification channels. The getters
 * throw if called before onCreate has assigned their fields, so other code must reach them only
 * after the application has been created.
 */
package com.braritia;

import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;

import app.cloud.CloudRepository;
import app.cloud.DriveStore;
import app.cloud.NoCloudProvider;

import app.core.DelegatingHolder;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.security.Security;
import java.util.Iterator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.webrtc.PeerConnectionFactory;

import u2.h;

import kotlin.sequences.SequencesKt;

public final class AtalaiApplication extends Application {
    public CloudRepository cloudRepository;
    public DelegatingHolder keyManager;

    /**
     * Returns the repository built in onCreate. While the field is still null it calls h.i with
     * the field name and then throws a NullPointerException from throw null, so it never returns
     * null.
     */
    public final CloudRepository getCloudRepository() {
        CloudRepository cloudRepository = this.cloudRepository;
        if (cloudRepository != null) {
            return cloudRepository;
        }
        h.i("cloudRepository");
        throw null;
    } 

    /**
     * Same guard as getCloudRepository, applied to the holder created in onCreate.
     */
    public final DelegatingHolder getKeyManager() {
        DelegatingHolder delegatingHolder = this.keyManager;
        if (delegatingHolder != null) {
            return delegatingHolder;
        }
        h.i("keyManager");
        throw null;
    } 

    @Override
    public final void onCreate() {
        super.onCreate();
        SharedPreferences sharedPreferences = getSharedPreferences("settings", 0);
        String string = sharedPreferences.getString("theme_mode", "system");
        if (string == null) {
            string = "system";
        }
        // "amoled" shares the dark night mode; anything unknown follows the system
        int nightMode = -1;
        // A string switch runs on hashCode, and each case re-tests the literal with equals because
        // different strings can share a hash code. The values -1, 1 and 2 are AppCompatDelegate's
        // follow-system, no-night and night modes.
        switch (string.hashCode()) {
            case -1413862040:
                if ("amoled".equals(string)) {
                    nightMode = 2;
                }
                break;
            case 3075958:
                if ("dark".equals(string)) {
                    nightMode = 2;
                }
                break;
            case 102970646:
                if ("light".equals(string)) {
                    nightMode = 1;
                }
                break;
        }
        AppCompatDelegate.setDefaultNightMode(nightMode);
        // insertProviderAt does not add a provider whose name is already installed, so any
        // existing "BC" provider is removed first. Position 1 makes Bouncy Castle the first choice
        // for algorithm lookups that name no provider.
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        // WebRTC needs this one-time initialization before any PeerConnectionFactory is built; the
        // internal tracer is turned off.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).setEnableInternalTracer(false).createInitializationOptions());

        final DelegatingHolder delegatingHolder = new DelegatingHolder(this);
        this.keyManager = delegatingHolder;
        final CloudRepository cloudRepository = new CloudRepository();
        cloudRepository.app = this;
        cloudRepository.driveStore = new DriveStore(this);
        cloudRepository.provider = NoCloudProvider.INSTANCE;
        cloudRepository.rootFolderId = "";
        // The fields are filled in before initialize() is called, and the repository is stored in
        // this.cloudRepository only after initialize() returns.
        cloudRepository.initialize();
        this.cloudRepository = cloudRepository;
        String string2 = getSharedPreferences("auth", 0).getString("account_id", "");
        // Only a null result is replaced here; a missing key already yields the "" default passed
        // to getString.
        if (string2 == null) {
            string2 = "default";
        }
        // getExternalFilesDir returns null when shared storage is unavailable, and in that case
        // the cleanup is skipped.
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File file = externalFilesDir != null ? new File(externalFilesDir, string2) : null;
        if (file != null) {
            // Matches the encrypted temp copy (<raw name>.atl) that a recording leaves beside its raw
            // braritia_*.mp4 until it is copied into its folder and deleted; folder files (video.atl) do not match.
            Function1<File, Boolean> filter = f -> f.isFile() && f.getName().startsWith("braritia_") && f.getName().endsWith(".atl");
            // The walk is recursive and top-down over the whole account folder, and the lazy
            // sequence is filtered as it is iterated.
            Iterator<File> iterator = SequencesKt.filter(FilesKt.walk(file, FileWalkDirection.TOP_DOWN), filter).iterator();
            while (iterator.hasNext()) {
                File file2 = iterator.next();
                Log.w("AtalaiApp", "deleting abandoned tmp file: " + file2.getName());
                file2.delete();
            }
        }
        // The channel ids are the ones notifications post to, such as braritia_live in
        // LiveStreamService. Re-creating an existing channel on each start updates its name and
        // description but leaves its importance as it was.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel("braritia_live", "Live stream", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Shown while the camera is streaming or listening for alerts.");
        notificationManager.createNotificationChannel(channel);
        NotificationChannel channel2 = new NotificationChannel("braritia_alerts", "Motion and sound alerts", NotificationManager.IMPORTANCE_HIGH);
        channel2.setDescription("Motion or sound picked up by your camera phone.");
        notificationManager.createNotificationChannel(channel2);
    }
}
