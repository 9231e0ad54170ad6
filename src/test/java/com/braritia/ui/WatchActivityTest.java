package com.braritia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.MediaConstraints;
import org.webrtc.NV21Buffer;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

/** Watch: the room list, a room opened in the viewer with video and push-to-talk, leaving, "Live ended". */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchActivityTest {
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

    static JSONObject call(String method, String url, String token, String body) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        if (token != null) b.header("Authorization", "Bearer " + token);
        if (body != null) b.method(method, RequestBody.create(body, MediaType.get("application/json")));
        try (Response r = http.newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** A new account, signed in on this device; returns a second session of it for the camera phone. */
    static JSONObject signIn(Application app) throws Exception {
        String id = "acct" + System.nanoTime();
        JSONObject s = call("POST", "https://api.backend.example/auth/register", null,
            new JSONObject().put("account_id", id).put("password", "pw").toString());
        app.getSharedPreferences("auth", 0).edit().putString("account_id", id)
            .putString("access_token", s.getString("access_token")).putString("refresh_token", s.getString("refresh_token")).commit();
        return call("POST", "https://api.backend.example/auth/login", null,
            new JSONObject().put("account_id", id).put("password", "pw").toString());
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            SystemClock.sleep(20);
        }
    }

    /** The camera phone's side of a live room, built on the same org.webrtc calls as the broadcaster. */
    static final class Camera extends WebSocketListener {
        final String accountId;
        final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        final VideoSource source = factory.createVideoSource(false);
        final Set<String> viewers = ConcurrentHashMap.newKeySet();
        final ConcurrentHashMap<String, PeerConnection> peers = new ConcurrentHashMap<>();
        WebSocket socket;

        Camera(JSONObject session) throws Exception {
            accountId = session.getString("account_id");
            String token = session.getString("access_token");
            String room = call("POST", "https://api.backend.example/stream/rooms", token, "{}").getString("room_id");
            source.getCapturerObserver().onCapturerStarted(true);
            socket = http.newWebSocket(new Request.Builder()
                .url("wss://ws.streaming.example/stream/ws/" + room + "/broadcast?token=" + token).build(), this);
        }

        @Override public void onMessage(WebSocket ws, String text) {
            try {
                JSONObject m = new JSONObject(text);
                String session = m.optString("session_id");
                switch (m.getString("type")) {
                    case "viewer-joined": viewers.add(session); break;
                    case "viewer-left": viewers.remove(session); break;
                    case "offer": answer(session, m.getString("payload")); break;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        void answer(String session, String offer) {
            PeerConnection pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(List.of()), new PeerConnection.Observer() { });
            peers.put(session, pc);
            pc.addTrack(factory.createVideoTrack("v0", source), List.of("stream"));
            pc.setRemoteDescription(new Sdp() {
                @Override public void onSetSuccess() {
                    pc.createAnswer(new Sdp() {
                        @Override public void onCreateSuccess(SessionDescription answer) {
                            pc.setLocalDescription(new Sdp(), answer);
                            try {
                                socket.send(new JSONObject().put("type", "answer").put("session_id", session).put("payload", answer.description).toString());
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }, new MediaConstraints());
                }
            }, new SessionDescription(SessionDescription.Type.OFFER, offer));
        }

        /** A solid red frame (NV21). */
        void sendFrame() {
            int w = 64, h = 48;
            byte[] nv21 = new byte[w * h * 3 / 2];
            Arrays.fill(nv21, 0, w * h, (byte) 81);
            for (int i = w * h; i < nv21.length; i += 2) { nv21[i] = (byte) 240; nv21[i + 1] = (byte) 90; }
            source.getCapturerObserver().onFrameCaptured(new VideoFrame(new NV21Buffer(nv21, w, h, null), 0, System.nanoTime()));
        }

        void stop() {
            for (PeerConnection pc : peers.values()) pc.dispose();
            socket.close(1000, null);
        }
    }

    static class Sdp implements SdpObserver {
        @Override public void onCreateSuccess(SessionDescription sdp) { }
        @Override public void onSetSuccess() { }
        @Override public void onCreateFailure(String error) { }
        @Override public void onSetFailure(String error) { }
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void clickNavigation(View toolbar) {
        android.view.ViewGroup g = (android.view.ViewGroup) toolbar;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ImageButton) g.getChildAt(i).performClick();
        }
    }

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void listsTheLiveRoomWatchesTalksAndLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera camera = new Camera(signIn(app));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<WatchActivity> controller = Robolectric.buildActivity(WatchActivity.class).setup().visible();
        WatchActivity activity = controller.get();

        waitFor(() -> activity.liveRooms.size() == 1 && activity.binding.roomList.getChildCount() == 1);
        assertEquals("1 live", text(activity.binding.liveCount));
        assertEquals(View.GONE, activity.binding.emptyView.getVisibility());
        View row = activity.binding.roomList.getChildAt(0);
        assertEquals(camera.accountId, text(row.findViewById(com.braritia.R.id.titleView)));
        assertEquals("Live now", text(row.findViewById(com.braritia.R.id.subtitleView)));

        row.performClick();
        waitFor(() -> ("Watching " + camera.accountId).equals(text(activity.binding.statusText)));
        assertEquals(View.VISIBLE, activity.binding.viewerLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.roomListLayout.getVisibility());
        assertEquals(1, camera.viewers.size());

        // The camera's frames reach remoteView, which draws them.
        Bitmap shot = Bitmap.createBitmap(activity.binding.remoteView.getWidth(), activity.binding.remoteView.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            camera.sendFrame();
            activity.binding.remoteView.draw(new Canvas(shot));
            int c = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
            return Color.red(c) > 200 && Color.green(c) < 60;
        });

        // Push-to-talk: held, the viewer's microphone track is on; released, off.
        assertFalse(activity.viewer.audioTrack.enabled());
        touch(activity.binding.talkButton, MotionEvent.ACTION_DOWN);
        assertTrue(activity.viewer.audioTrack.enabled());
        assertEquals("Talking…", text(activity.binding.talkButton));
        touch(activity.binding.talkButton, MotionEvent.ACTION_UP);
        assertFalse(activity.viewer.audioTrack.enabled());
        assertEquals("Hold to Talk", text(activity.binding.talkButton));

        // Leave: back to the room list; the camera's viewer count goes down.
        clickNavigation(activity.binding.viewerToolbar);
        assertNull(activity.viewer);
        assertFalse(activity.watching);
        assertEquals(View.VISIBLE, activity.binding.roomListLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.viewerLayout.getVisibility());
        waitFor(() -> camera.viewers.isEmpty());

        // The broadcast ends while watching: "Live ended".
        activity.binding.roomList.getChildAt(0).performClick();
        waitFor(() -> ("Watching " + camera.accountId).equals(text(activity.binding.statusText)));
        camera.stop();
        waitFor(() -> "Live ended".equals(text(activity.binding.statusText)));
        controller.destroy();
    }

    @Test
    public void noLiveRoomShowsTheEmptyViewAndAnErrorShowsAnEmptyList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        WatchActivity activity = Robolectric.buildActivity(WatchActivity.class).setup().get();
        waitFor(() -> activity.binding.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.binding.liveCount.getVisibility());

        // A token the backend does not know (and no refresh token): the list fails and stays empty.
        app.getSharedPreferences("auth", 0).edit().clear().putString("access_token", "bogus").commit();
        WatchActivity other = Robolectric.buildActivity(WatchActivity.class).setup().get();
        waitFor(() -> other.binding.emptyView.getVisibility() == View.VISIBLE);
        assertTrue(other.liveRooms.isEmpty());
    }

    @Test
    public void aRoomThatIsGoneShowsTheError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        WatchActivity activity = Robolectric.buildActivity(WatchActivity.class).setup().get();
        activity.openRoom("no-such-room", "someone");
        waitFor(() -> text(activity.binding.statusText).startsWith("Error: "));
        assertEquals("Error: Room not found", text(activity.binding.statusText));
    }

    @Test
    public void talkWithoutMicrophonePermissionAsksAndADenialIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera camera = new Camera(signIn(app));
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        WatchActivity activity = Robolectric.buildActivity(WatchActivity.class).setup().get();
        waitFor(() -> activity.binding.roomList.getChildCount() == 1);
        activity.binding.roomList.getChildAt(0).performClick();
        waitFor(() -> activity.viewer != null);

        touch(activity.binding.talkButton, MotionEvent.ACTION_DOWN);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertFalse(activity.viewer.audioTrack.enabled());
        assertNotEquals("Talking…", text(activity.binding.talkButton));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Microphone permission needed to talk", ShadowToast.getTextOfLatestToast());
        camera.stop();
    }
}
