package com.braritia.ui;

import static com.braritia.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodec;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import app.camera.recording.CameraEncoder;
import app.core.DelegatingHolder;
import app.kem.AesKeyWrap;
import app.kem.HybridKem;
import app.media.GoLiveViewModel;

import com.braritia.BackendTest;

import com.braritia.AtalaiApplication;
import com.braritia.streaming.LiveStreamService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** Go Live: broadcast, recording into encrypted folders, free-tier limit and premium alerts. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest extends BackendTest {
    private static final OkHttpClient http = new OkHttpClient();
    private String token;
    private String accountId;

    @Before
    public void cameras() {
        // Lifecycle keeps the first Application in a static factory; each test has its own.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The H.264 encoder: what goes in (from the camera) comes out.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(c);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        return c;
    }

    private static JSONObject call(String url, String token, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if (token != null) request.header("Authorization", "Bearer " + token);
        if (body != null) request.post(RequestBody.create(body.toString(), MediaType.get("application/json")));
        try (Response response = http.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** An account signed in as LoginActivity leaves it; premium only through an invoice the test settles. */
    private void signIn(boolean premium) throws Exception {
        accountId = UUID.randomUUID().toString();
        JSONObject login = new JSONObject().put("account_id", accountId).put("password", "pw");
        JSONObject tokens = call("https://api.backend.example/auth/register", null, login);
        if (premium) {
            JSONObject quote = call("https://api.service.example/billing/quote", tokens.getString("access_token"),
                new JSONObject().put("plan_id", "monthly"));
            server.settle(quote.getString("id"));
            tokens = call("https://api.backend.example/auth/login", null, login);
        }
        token = tokens.getString("access_token");
        RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
            .putString("account_id", accountId).putString("access_token", token)
            .putString("refresh_token", tokens.getString("refresh_token"))
            .putBoolean("premium", tokens.getBoolean("premium")).commit();
    }

    /** Opens Go Live; the platform hands the preview texture to the screen's listener. */
    private static ActivityController<GoLiveActivity> goLive() throws InterruptedException {
        ActivityController<GoLiveActivity> controller = Robolectric.buildActivity(GoLiveActivity.class).setup();
        GoLiveActivity activity = controller.get();
        // The surface texture listener is called by hand with a 640×360 size.
        activity.binding.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Encoding and signaling exist only after the surface is available, so the tests wait for
        // both.
        await(() -> activity.getViewModel().streamer != null && activity.getViewModel().streamer.signaling != null);
        return controller;
    }

    /** Encoder output, as the camera would make the H.264 encoder produce it. */
    private static void encode(CameraEncoder encoder, long ptsUs, int flags, byte[] unit) {
        // Posted to the camera handler so that the codec is used on its own thread.
        encoder.cameraHandler.post(() -> {
            MediaCodec codec = encoder.videoCodec;
            // Reads the Robolectric shadow's private list of free input buffers by reflection, so
            // it depends on that field name.
            List<Integer> free = org.robolectric.util.ReflectionHelpers.getField(Shadow.extract(codec), "inputBuffersPendingQueuing");
            if (free.isEmpty()) { // the previous unit is still in the encoder
                // Re-posts itself, retrying until the encoder frees a buffer.
                encode(encoder, ptsUs, flags, unit);
                return;
            }
            int index = free.get(0);
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(unit);
            codec.queueInputBuffer(index, 0, unit.length, ptsUs, flags);
        });
    }

    private static byte[] unit(int size, int fill) {
        byte[] b = new byte[size];
        java.util.Arrays.fill(b, (byte) fill);
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
    }

    private File rawFile() {
        File[] mp4 = recordings().listFiles(f -> f.getName().endsWith(".mp4"));
        return mp4 == null || mp4.length == 0 ? null : mp4[0];
    }

    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    private File recordings() {
        // Recordings live under Movies/<account id>.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES), accountId);
    }

    private List<File> folders() {
        List<File> out = new ArrayList<>();
        // Only folders holding video.atl count, so the raw .mp4 and unfinished folders are left
        // out.
        File[] files = recordings().listFiles(f -> new File(f, "video.atl").exists());
        if (files != null) for (File f : files) out.add(f);
        return out;
    }

    private static byte[] decrypt(File folder) throws Exception {
        DelegatingHolder keys = ((AtalaiApplication) RuntimeEnvironment.getApplication()).getKeyManager();
        // The KEM secret from kem.bin unwraps cek.bin, and that content key decrypts video.atl.
        byte[] secret = HybridKem.INSTANCE.decapsulate(keys.loadPrivateKey(), keys.loadPublicKey(),
            Files.readAllBytes(new File(folder, "kem.bin").toPath()));
        byte[] cek = AesKeyWrap.unwrap(Files.readAllBytes(new File(folder, "cek.bin").toPath()), secret);
        return AesKeyWrap.decrypt(cek, Files.readAllBytes(new File(folder, "video.atl").toPath()));
    }

    private static String rooms(String token) throws Exception {
        return call("https://api.app.example/stream/rooms/live", token, null).getJSONArray("rooms").toString();
    }

    @Test
    public void goLiveBroadcastsToAViewerAndLeavingStopsAll() throws Exception {
        signIn(false);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<GoLiveActivity> controller = goLive();
        GoLiveActivity activity = controller.get();
        GoLiveViewModel vm = activity.getViewModel();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("SD  640×360  1.5 Mbps", activity.binding.txtMode.getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LiveStreamService.class.getName(), service.getComponent().getClassName());
        // The service is started by hand because the start intent above was only recorded, not
        // run.
        LiveStreamService live = Robolectric.buildService(LiveStreamService.class, service).create().startCommand(0, 1).get();
        assertEquals("Braritia is live", shadowOf(shadowOf(live).getLastForegroundNotification()).getContentTitle());

        // A viewer of the same account finds the room and sends its offer through the relay.
        String roomId = new org.json.JSONArray(rooms(token)).getJSONObject(0).getString("room_id");
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        PeerConnection viewer = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new PeerConnection.Observer() { });
        viewer.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
            new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
        BlockingQueue<SessionDescription> offers = new LinkedBlockingQueue<>();
        // The offer comes from a receive-only video transceiver, as a viewer makes it.
        viewer.createOffer(new Sdp() { @Override public void onCreateSuccess(SessionDescription sdp) { offers.add(sdp); } }, new MediaConstraints());
        BlockingQueue<JSONObject> toViewer = new LinkedBlockingQueue<>();
        WebSocket watch = http.newWebSocket(new Request.Builder().url("wss://api.app.example/stream/ws/" + roomId + "/watch?token=" + token).build(),
            new WebSocketListener() {
                @Override public void onMessage(WebSocket ws, String text) {
                    try { toViewer.add(new JSONObject(text)); } catch (Exception e) { throw new RuntimeException(e); }
                }
            });
        // take() blocks until the offer has been created.
        watch.send(new JSONObject().put("type", "offer").put("payload", offers.take().description).toString());
        // The broadcaster's answer arrives through the relay as an SDP starting with "v=0".
        await(() -> toViewer.stream().anyMatch(m -> m.optString("type").equals("answer") && m.optString("payload").startsWith("v=0")));
        TextView viewers = activity.binding.viewerCount;
        await(() -> viewers.getText().toString().equals("1 viewer"));

        // Battery level and temperature.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
            .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 412).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("74% · 41°C", activity.binding.batteryText.getText().toString());

        // The local server takes one peer on a free account.
        int port = vm.localServer.getPort();
        BlockingQueue<String> peers = new LinkedBlockingQueue<>();
        WebSocketListener peer = new WebSocketListener() {
            @Override public void onMessage(WebSocket ws, ByteString bytes) { peers.add("open " + bytes.size()); }
            @Override public void onClosing(WebSocket ws, int code, String reason) { peers.add("closed " + code); }
        };
        http.newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + port).build(), peer);
        // The first peer gets a 9-byte binary message. The second is closed with 1013, the
        // WebSocket "try again later" code.
        assertEquals("open 9", peers.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        http.newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + port).build(), peer);
        assertEquals("closed 1013", peers.poll(10, java.util.concurrent.TimeUnit.SECONDS));

        // Leaving: the service, encoder, broadcaster and local server stop.
        CameraEncoder encoder = vm.proxy;
        activity.finish();
        activity.binding.textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        controller.pause().stop().destroy();
        assertEquals(LiveStreamService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        encoder.cameraThread.join(5000);
        assertFalse(encoder.cameraThread.isAlive());
        // The room can outlive the screen briefly, so the list is polled for up to 100 × 50 ms = 5
        // s.
        for (int i = 0; i < 100 && !rooms(token).equals("[]"); i++) Thread.sleep(50);
        assertEquals("[]", rooms(token));
        // Connecting fails once the local server has closed its port.
        assertThrows(java.io.IOException.class, () -> new java.net.Socket("127.0.0.1", port).close());
        watch.cancel();
        factory.dispose();
    }

    @Test
    public void recordSaveAndCloseAndSwitchCamera() throws Exception {
        signIn(false);
        ActivityController<GoLiveActivity> controller = goLive();
        GoLiveActivity activity = controller.get();
        CameraEncoder encoder = activity.getViewModel().proxy;
        byte[] key = unit(70_000, 1), delta = unit(700, 2);
        // The codec config unit (a start code and an SPS header) must come before frames so that
        // the muxer can start.
        encode(encoder, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, new byte[] {0, 0, 0, 1, 0x67});

        activity.binding.recordButton.performClick();
        assertEquals("⏹  Stop Recording", activity.binding.recordButton.getText().toString());
        // Camera switching is off while recording.
        assertFalse(activity.binding.backButton.isEnabled());
        await(() -> encoder.liveMuxer != null);
        encode(encoder, 33_000, 0, delta); // before the first key frame: not recorded
        encode(encoder, 66_000, MediaCodec.BUFFER_FLAG_KEY_FRAME, key);
        encode(encoder, 99_000, 0, delta);
        // Raw length 70,700 = key 70,000 + delta 700. The earlier delta and the config unit are
        // not written.
        await(() -> rawFile() != null && rawFile().length() == key.length + delta.length);
        File raw = rawFile();
        assertTrue(raw.getName(), raw.getName().matches("camapp_live_SD_\\d{8}_\\d{6}\\.mp4"));
        // A frame for the thumbnail that is made while saving.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(raw.getAbsolutePath(), 500_000L,
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        activity.binding.recordButton.performClick();
        assertEquals("Saving...", activity.binding.recordButton.getText().toString());
        await(() -> "Saved locally".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("⏺  Start Recording", activity.binding.recordButton.getText().toString());

        // One folder named by the file id: the video decrypts back to what was recorded, no plain file is left.
        List<File> folders = folders();
        assertEquals(1, folders.size());
        File folder = folders.get(0);
        // The folder name is 32 lowercase hex characters.
        assertTrue(folder.getName().matches("[0-9a-f]{32}"));
        assertArrayEquals(concat(key, delta), decrypt(folder));
        // kem.bin is 1120 bytes and cek.bin 60 bytes, both independent of the video length.
        assertEquals(1120, new File(folder, "kem.bin").length());
        assertEquals(60, new File(folder, "cek.bin").length());
        assertTrue(text(new File(folder, "meta.txt")).startsWith("type=LIVE\nsize=" + new File(folder, "video.atl").length() + "\nquality=SD\nsession="));
        assertTrue(new File(folder, "thumb.atl").exists());
        // The plain .mp4 is removed once it has been encrypted.
        assertEquals(null, rawFile());

        // Switch camera: front, and the preview gets the front-camera transform.
        assertTrue(activity.binding.backButton.isEnabled());
        activity.binding.backButton.performClick();
        await(() -> encoder.frontCamera);

        // Save & close saves the running recording, then closes the screen.
        activity.binding.recordButton.performClick();
        await(() -> encoder.liveMuxer != null);
        encode(encoder, 200_000, MediaCodec.BUFFER_FLAG_KEY_FRAME, key);
        // Only the new key frame is recorded, so the length is 70,000.
        await(() -> rawFile() != null && rawFile().length() == key.length);
        activity.binding.saveButton.performClick();
        await(activity::isFinishing);
        assertEquals("Saved locally", ShadowToast.getTextOfLatestToast());
        assertEquals(2, folders().size());
        controller.pause().stop().destroy();
    }

    @Test
    public void freeAccountStopsAtItsRecordingLimit() throws Exception {
        signIn(false);
        for (int i = 0; i < 3; i++) {
            // Names are 31 zeros plus the digit, giving 32 characters like real folders. Each
            // holds video.atl, so all three count toward the limit.
            File folder = new File(recordings(), "0000000000000000000000000000000" + i);
            assertTrue(folder.mkdirs() && new File(folder, "video.atl").createNewFile());
        }
        // Built without a surface, because the limit shows as soon as the screen is set up.
        ActivityController<GoLiveActivity> controller = Robolectric.buildActivity(GoLiveActivity.class).setup();
        assertEquals("Recording limit reached", controller.get().binding.recordButton.getText().toString());
        assertFalse(controller.get().binding.recordButton.isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void premiumMotionRecordsAClipAndAlertsPeersAndOwner() throws Exception {
        signIn(true);
        BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
        WebSocket push = http.newWebSocket(new Request.Builder()
            .url("wss://push-gateway.example/push/listen?token=" + token + "&device_tag=other-phone").build(),
            new WebSocketListener() {
                @Override public void onMessage(WebSocket ws, String text) { pushed.add(text); }
            });
        ActivityController<GoLiveActivity> controller = goLive();
        GoLiveActivity activity = controller.get();
        assertEquals("HD  1280×720  4 Mbps", activity.binding.txtMode.getText().toString());
        CameraEncoder encoder = activity.getViewModel().proxy;
        assertNotNull(encoder.motionReader);

        // A premium account's local server takes three peers.
        BlockingQueue<String> peers = new LinkedBlockingQueue<>();
        for (int i = 0; i < 3; i++) {
            http.newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + activity.getViewModel().localServer.getPort()).build(),
                new WebSocketListener() {
                    // A 1-byte message is an alert carrying its code. Otherwise a first byte of 1
                    // marks the opening message and anything else is a frame.
                    @Override public void onMessage(WebSocket ws, ByteString bytes) { peers.add(bytes.size() == 1 ? "alert " + bytes.getByte(0) : bytes.getByte(0) == 1 ? "open" : "frame"); }
                });
            assertEquals("open", peers.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        }

        // The detector fires: every peer gets 5, the account's other devices a motion-alert, and a clip records.
        encode(encoder, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, new byte[] {0, 0, 0, 1, 0x67});
        // onMotion runs on the camera thread, as the detector would call it.
        encoder.cameraHandler.post(() -> encoder.onMotion.invoke());
        await(() -> peers.stream().filter("alert 5"::equals).count() == 3);
        JSONObject alert = new JSONObject(pushed.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals("motion-alert", alert.getString("type"));
        // The alert carries this phone's tag; the listener registered as "other-phone".
        assertEquals(com.braritia.streaming.PushService.deviceTag(activity), alert.getString("device_tag"));
        byte[] key = unit(500, 3), delta = unit(90, 4);
        // The frames are 1 s and 16 s apart, and the whole clip must decrypt back.
        encode(encoder, 1_000_000, MediaCodec.BUFFER_FLAG_KEY_FRAME, key);
        encode(encoder, 16_000_000, 0, delta);
        await(() -> folders().size() == 1 && new File(folders().get(0), "meta.txt").exists());
        assertTrue(text(new File(folders().get(0), "meta.txt")).startsWith("type=MOTION\n"));
        assertArrayEquals(concat(key, delta), decrypt(folders().get(0)));
        push.cancel();
        activity.finish();
        controller.pause().stop().destroy();
    }

    @Test
    public void recordingFormatRefusesTamperingAndOtherKeys() throws Exception {
        byte[] cek = unit(32, 9), plain = new byte[150_000];
        new java.util.Random(1).nextBytes(plain);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        AesKeyWrap.encryptStream(cek, new java.io.ByteArrayInputStream(plain), out);
        byte[] atl = out.toByteArray();
        assertArrayEquals(plain, AesKeyWrap.decryptFile(cek, atl));
        // Each chunk is 4 + 12 + 65,536 + 16 = 65,568 bytes, after a 28-byte header. 150,000 bytes
        // fill two full chunks and a last one of 18,928 bytes.
        int chunk = 4 + 12 + 65_536 + 16;
        byte[] flipped = atl.clone();
        flipped[100] ^= 1;
        assertThrows(javax.crypto.AEADBadTagException.class, () -> AesKeyWrap.decryptFile(cek, flipped));
        // Drops the last chunk entirely; a clean cut at a chunk boundary must still fail.
        byte[] truncated = java.util.Arrays.copyOf(atl, 28 + 2 * chunk);
        assertThrows(javax.crypto.AEADBadTagException.class, () -> AesKeyWrap.decryptFile(cek, truncated));
        byte[] swapped = atl.clone();
        // Swaps the first two whole chunks; reordering must be detected.
        System.arraycopy(atl, 28, swapped, 28 + chunk, chunk);
        System.arraycopy(atl, 28 + chunk, swapped, 28, chunk);
        assertThrows(javax.crypto.AEADBadTagException.class, () -> AesKeyWrap.decryptFile(cek, swapped));
        byte[] foreign = atl.clone();
        // A changed first byte is refused as a foreign format (IllegalArgumentException), not as a
        // tag failure.
        foreign[0] = 'X';
        assertThrows(IllegalArgumentException.class, () -> AesKeyWrap.decryptFile(cek, foreign));

        // The content key only unwraps under the key pair it was made for.
        DelegatingHolder keys = ((AtalaiApplication) RuntimeEnvironment.getApplication()).getKeyManager();
        kotlin.Pair<byte[], byte[]> kem = HybridKem.INSTANCE.encapsulate(keys.loadPublicKey());
        byte[] wrapped = AesKeyWrap.wrapKey(cek, kem.getSecond());
        assertArrayEquals(cek, AesKeyWrap.unwrap(wrapped, HybridKem.INSTANCE.decapsulate(keys.loadPrivateKey(), keys.loadPublicKey(), kem.getFirst())));
        byte[] otherCt = kem.getFirst().clone();
        // One flipped byte in the KEM ciphertext gives a different secret, and the unwrap fails
        // its tag.
        otherCt[40] ^= 1;
        assertThrows(javax.crypto.AEADBadTagException.class,
            () -> AesKeyWrap.unwrap(wrapped, HybridKem.INSTANCE.decapsulate(keys.loadPrivateKey(), keys.loadPublicKey(), otherCt)));
    }

    /** An observer with nothing to do but what a test overrides. */
    private static class Sdp implements SdpObserver {
        @Override public void onCreateSuccess(SessionDescription sdp) { }
        @Override public void onSetSuccess() { }
        @Override public void onCreateFailure(String error) { }
        @Override public void onSetFailure(String error) { }
    }
}
