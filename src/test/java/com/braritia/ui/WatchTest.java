package com.braritia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.camera.recording.WebRtcBroadcaster;

import braritia.backend.BackendServer;
import braritia.keystore.AndroidKeyStoreProvider;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;

/** Watch on a second device of the account: room list, viewer with frames and push-to-talk, leave, "Live ended". */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    @BeforeClass
    public static void keyStore() {
        AndroidKeyStoreProvider.install();
    }

    private BackendServer server;
    private String accountId;

    @After
    public void stopServer() throws Exception {
        // Each test starts its own server, so it is stopped here for the next one.
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 s, every 20 ms, running the main looper's tasks between tries; the
        // last check reports the timeout.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Both phones are signed in to one account; the camera phone has a camera. */
    @Before
    public void signIn() throws Exception {
        server = new BackendServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(back)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A fresh random account per test, so no earlier room or registration carries over.
        accountId = UUID.randomUUID().toString();
        // Registering over HTTP yields real tokens; they go into the "auth" preferences the
        // screens read, as a sign-in would.
        Request register = new Request.Builder().url("https://api.backend.example/auth/register").post(RequestBody.create(
            new JSONObject().put("account_id", accountId).put("password", "pw").toString(), MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(register).execute()) {
            JSONObject tokens = new JSONObject(response.body().string());
            app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("account_id", accountId)
                .putString("access_token", tokens.getString("access_token")).putString("refresh_token", tokens.getString("refresh_token")).commit();
        }
    }

    private static ActivityController<GoLiveActivity> goLive() throws InterruptedException {
        ActivityController<GoLiveActivity> controller = Robolectric.buildActivity(GoLiveActivity.class).setup();
        GoLiveActivity camera = controller.get();
        // Robolectric draws no texture view, so the available callback is fired by hand with a 640
        // × 360 size.
        camera.binding.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // The broadcast is only listed once signaling is up.
        await(() -> camera.getViewModel().streamer != null && camera.getViewModel().streamer.signaling != null);
        return controller;
    }

    /** Lists the rooms again and taps the first one. */
    private static void openRoom(WatchActivity watch) throws Exception {
        // The same token the watch screen uses, so the check sees that screen's account.
        String token = watch.getSharedPreferences("auth", Context.MODE_PRIVATE).getString("access_token", null);
        Request live = new Request.Builder().url("https://api.app.example/stream/rooms/live").header("Authorization", "Bearer " + token).build();
        // The room list is refreshed only after the server lists the room; otherwise the screen
        // could come back empty.
        await(() -> {
            try (Response response = new OkHttpClient().newCall(live).execute()) {
                return response.body().string().contains("room_id");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        watch.showRoomList();
        await(() -> watch.binding.liveCount.getText().toString().equals("1 live"));
        // Measured and laid out, so the list has child views to click.
        watch.binding.roomList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        watch.binding.roomList.layout(0, 0, 1080, 1920);
        watch.binding.roomList.getChildAt(0).performClick();
    }

    private static void touch(View view, int action) {
        // One pointer at (1, 1) with no meta state; DOWN and UP are enough to hold and release.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void watchTalkLeaveAndLiveEnded() throws Exception {
        WatchActivity watch = Robolectric.buildActivity(WatchActivity.class).setup().get();
        await(() -> watch.binding.emptyView.getVisibility() == View.VISIBLE);

        ActivityController<GoLiveActivity> live = goLive();
        WebRtcBroadcaster streamer = live.get().getViewModel().streamer;
        openRoom(watch);
        assertEquals("Live now", ((TextView) watch.binding.roomList.getChildAt(0).findViewById(2131231324)).getText().toString());
        await(() -> watch.binding.statusText.getText().toString().equals("Watching " + accountId));
        await(() -> live.get().binding.viewerCount.getText().toString().equals("1 viewer"));

        // The camera's frames reach the viewer's track, which draws into remoteView.
        assertTrue(watch.viewer.renderer == watch.binding.remoteView);
        List<VideoFrame> frames = new CopyOnWriteArrayList<>();
        await(() -> watch.viewer.remoteVideoTrack != null);
        watch.viewer.remoteVideoTrack.addSink(frames::add);
        // NV21 takes 1.5 bytes per pixel: 640 × 360 × 3 / 2 = 345 600 bytes of blank picture.
        streamer.videoSource.getCapturerObserver().onFrameCaptured(new VideoFrame(new NV21Buffer(new byte[640 * 360 * 3 / 2], 640, 360, null), 0, 1));
        await(() -> !frames.isEmpty());

        // Push-to-talk opens the microphone track while held.
        touch(watch.binding.talkButton, MotionEvent.ACTION_DOWN);
        assertEquals("Talking…", watch.binding.talkButton.getText().toString());
        assertTrue(watch.viewer.audioTrack.enabled());
        touch(watch.binding.talkButton, MotionEvent.ACTION_UP);
        assertEquals("Hold to Talk", watch.binding.talkButton.getText().toString());
        assertFalse(watch.viewer.audioTrack.enabled());

        // Close: back to the list, and the camera counts one viewer less.
        ViewGroup toolbar = watch.binding.viewerToolbar;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The close control is found by type, not by id: every ImageButton in the toolbar is
            // clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertNull(watch.viewer);
        assertEquals(View.VISIBLE, watch.binding.roomListLayout.getVisibility());
        await(() -> live.get().binding.viewerCount.getText().toString().equals("0 viewers"));

        // Open it again; when the camera stops, the viewer says so.
        openRoom(watch);
        await(() -> watch.binding.statusText.getText().toString().equals("Watching " + accountId));
        live.get().finish();
        // Without a real surface, the destroyed callback is fired by hand before the activity is
        // torn down.
        live.get().binding.textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // Carried on to destroy, so the broadcast ends and the viewer is told.
        live.pause().stop().destroy();
        await(() -> watch.binding.statusText.getText().toString().equals("Live ended"));
    }
}
