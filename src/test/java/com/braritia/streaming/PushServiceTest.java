package com.braritia.streaming;

import static com.braritia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.api.BillingApiClient;
import app.api.TokenPair;
import app.camera.recording.WebRtcBroadcaster;

import com.braritia.BackendTest;

import java.util.UUID;

import okhttp3.RequestBody;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The alert listener of a signed-in device: alerts of the account's camera phone become notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends BackendTest {

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void alertOfTheCameraPhoneIsPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BillingApiClient api = new BillingApiClient(null);
        // A random account ID for each run keeps tests on the shared server from colliding.
        TokenPair tokens = api.requestTokens("/auth/register", RequestBody.create(
            new JSONObject().put("account_id", UUID.randomUUID().toString()).put("password", "pw").toString(), api.jsonMediaType));
        // commit() writes synchronously, so the service started next already finds the tokens.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("access_token", tokens.accessToken)
            .putString("refresh_token", tokens.refreshToken).commit();

        ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        assertEquals("Listening for motion and sound alerts.",
            shadowOf(shadowOf(controller.get()).getLastForegroundNotification()).getContentText());
        // The push connection opens asynchronously; this waits until the server sees exactly one
        // listener.
        await(() -> server.pushListenerCount() == 1);

        // The camera phone of the same account goes live and raises a motion alert under its own tag.
        String access = app.getSharedPreferences("auth", Context.MODE_PRIVATE).getString("access_token", null);
        String room = api.createRoom(access);
        WebRtcBroadcaster camera = new WebRtcBroadcaster(app, "wss://ws.streaming.example/stream/ws/" + room + "/broadcast?token=" + access,
            640, 360, "turn:127.0.0.1:3478", "u", "p");
        camera.start();
        camera.sendMessage("motion-alert", "camera-phone");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> title(n).equals("Motion detected")));

        // The push server closes the session normally: the service answers the close, connects again after its
        // back-off and the next alert arrives too.
        server.closePushListeners();
        // The count returns to one only after the service has reconnected.
        await(() -> server.pushListenerCount() == 1);
        camera.sendMessage("motion-alert", "camera-phone");
        // Two "Motion detected" notifications show the second alert arrived over the new
        // connection.
        await(() -> shadowOf(nm).getAllNotifications().stream().filter(n -> title(n).equals("Motion detected")).count() == 2);
        camera.stop();
        controller.destroy();
        // Destroying the service must also close its push connection.
        await(() -> server.pushListenerCount() == 0);
    }

    @Test
    public void withoutATokenTheServiceStops() throws Exception {
        // clear() removes every auth key, so the service starts with no token at all.
        RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE).edit().clear().commit();
        PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
        // The service stops itself instead of staying in the foreground.
        await(() -> shadowOf(service).isStoppedBySelf());
    }
}
