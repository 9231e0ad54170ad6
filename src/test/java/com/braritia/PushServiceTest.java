package com.braritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;

import com.braritia.streaming.PushService;

import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

/** PushService: a camera device's motion and sound alerts reach the account's other devices as notifications. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushServiceTest {
    static {
        braritia.keystore.AndroidKeyStoreProvider.install();
    }

    static braritia.backend.BackendServer backend;
    static final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new braritia.backend.BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    static JSONObject post(String path, String token, String body) throws Exception {
        Request.Builder b = new Request.Builder().url("https://api.backend.example" + path)
            .post(RequestBody.create(body, MediaType.get("application/json")));
        if (token != null) b.header("Authorization", "Bearer " + token);
        try (Response r = http.newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            SystemClock.sleep(50);
        }
    }

    static boolean posted(NotificationManager nm, String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return true;
        }
        return false;
    }

    @Test
    public void anAlertFromTheCameraDeviceIsPostedOnTheOtherDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = "acct" + System.nanoTime();
        JSONObject s = post("/auth/register", null, new JSONObject().put("account_id", id).put("password", "pw").toString());
        app.getSharedPreferences("auth", 0).edit().putString("account_id", id)
            .putString("access_token", s.getString("access_token")).putString("refresh_token", s.getString("refresh_token")).commit();
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        Notification listening = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Listening for motion and sound alerts.", listening.extras.getString(Notification.EXTRA_TEXT));

        // The camera phone: same account, its own session, live in a room.
        String token = post("/auth/login", null, new JSONObject().put("account_id", id).put("password", "pw").toString()).getString("access_token");
        String room = post("/stream/rooms", token, "{}").getString("room_id");
        WebSocket camera = http.newWebSocket(new Request.Builder()
            .url("wss://ws.streaming.example/stream/ws/" + room + "/broadcast?token=" + token).build(), new WebSocketListener() { });
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // An alert tagged with this device's own tag is not sent back to it; the camera's is.
        String ownTag = PushService.deviceTag(app);
        waitFor(() -> {
            camera.send("{\"type\":\"sound-alert\",\"payload\":\"" + ownTag + "\"}");
            camera.send("{\"type\":\"motion-alert\",\"payload\":\"camera-phone\"}");
            return posted(nm, "Motion detected");
        });
        assertFalse(posted(nm, "Sound detected"));
        camera.send("{\"type\":\"sound-alert\",\"payload\":\"camera-phone\"}");
        waitFor(() -> posted(nm, "Sound detected"));
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("Sound detected".equals(n.extras.getString(Notification.EXTRA_TITLE))) assertEquals("braritia_alerts", n.getChannelId());
        }
        camera.close(1000, null);
        service.destroy();
    }

    @Test
    public void noTokenStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("auth", 0).edit().clear().commit();
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
