package com.braritia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import braritia.keystore.AndroidKeyStoreProvider;

import com.braritia.streaming.PushService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The hub: navigation, and the camera and microphone request with both answers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void keyStore() {
        // Runs once for the class, before any activity is built, so the key store provider is in
        // place when the app first needs it.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void grantedPermissionsStartTheCamera() {
        // Both permissions are granted before setup, so the hub finds them held and reports the
        // camera ready without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Camera and microphone ready", ((TextView) activity.binding.cameraStatusText).getText().toString());
        // Signed in: the hub starts the alert listener.
        assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // account screen.
        activity.binding.watchButton.performClick();
        assertEquals(WatchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.binding.accountButton.performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsShowToast() {
        // Nothing is granted here, so setup has to send out the request checked below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request goes out for both; the user denies the camera.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        // The answers follow the order of the request: the camera is denied and the microphone
        // granted. One denial out of two is enough for the toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Camera and microphone permissions are required", ShadowToast.getTextOfLatestToast());
    }
}
