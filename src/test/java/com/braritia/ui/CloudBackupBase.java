package com.braritia.ui;

import static com.braritia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.media.GoLiveViewModel;
import app.media.ItemViewHolder;
import com.braritia.BackendTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** What the cloud backup tests share: a premium account signed in through the login screen, and a recorded clip. */
abstract class CloudBackupBase extends BackendTest {
    /** A new account whose monthly invoice this test settles, then signed in through the login screen. */
    static void premiumSignIn() throws Exception {
        // Same id form as in AccountTest: 16 hex characters in dash-separated groups of four.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).replaceAll("(.{4})(?!$)", "$1-");
        String token = call("POST", "https://api.backend.example/auth/register", new JSONObject().put("account_id", id).put("password", "pw").toString(), null)
            .getString("access_token");
        server.settle(call("POST", "https://api.backend.example/billing/quote", "{\"plan_id\":\"monthly\"}", token).getString("id"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.binding.accountIdInput.setText(id);
        login.binding.textField.setText("pw");
        login.binding.submitButton.performClick();
        // The login screen finishes only after a successful sign-in.
        await(login::isFinishing);
        // Premium must have been stored by the login screen itself, since nothing here writes it.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE).getBoolean("premium", false));
    }

    /** Records a clip the way Go Live finishes one; returns its folder and whether it was backed up. */
    static File record(boolean expectBackedUp) throws Exception {
        return record(new GoLiveViewModel(RuntimeEnvironment.getApplication()), "braritia_live_", expectBackedUp);
    }

    /** The same in the Go Live session of vm, under a name with prefix (AlertAction's "sentinel_motion_" for a motion clip). */
    static File record(GoLiveViewModel vm, String prefix, boolean expectBackedUp) throws Exception {
        // nanoTime keeps names from colliding when one test records several clips.
        File raw = new File(vm.outputDir(), prefix + System.nanoTime() + ".mp4");
        raw.getParentFile().mkdirs();
        // 150,000 bytes from a fixed seed. syncPlayAndDelete checks that the downloaded copy has
        // exactly this length.
        byte[] clip = new byte[150_000];
        new java.util.Random(7).nextBytes(clip);
        Files.write(raw.toPath(), clip);
        // A frame at 500,000 µs lets a thumbnail be taken from the raw file.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(raw.getAbsolutePath()), 500_000,
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Folders present before the upload. The difference afterwards is the clip's folder.
        // get(0) below throws if none was made.
        List<File> before = List.of(vm.outputDir().listFiles(File::isDirectory));
        boolean[] result = new boolean[2];
        // runBlocking waits for encryptAndUpload to return. result[0] records that the callback
        // ran and result[1] records its ok flag.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> vm.encryptAndUpload(raw, ok -> { result[0] = true; result[1] = ok; return kotlin.Unit.INSTANCE; }, cont));
        assertTrue(result[0]);
        assertEquals(expectBackedUp, result[1]);
        List<File> after = new ArrayList<>(List.of(vm.outputDir().listFiles(File::isDirectory)));
        after.removeAll(before);
        return after.get(0);
    }

    static AccountActivity account() {
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    static ItemViewHolder row(VideoListActivity list, int position) {
        RecyclerView rv = list.binding.recyclerView;
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return (ItemViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    /** Another install of the same account: the recordings' local folders are not there. */
    static void removeLocal(File... folders) {
        for (File folder : folders) {
            // Only one level deep. listFiles returns null for a missing folder, so every folder
            // must exist.
            for (File f : folder.listFiles()) f.delete();
            folder.delete();
        }
    }

    /**
     * Another install of the same account has no local copy of the backed-up recording: the recordings list brings
     * it in as CLOUD, playing it downloads and decrypts video.atl, and deleting it from the list deletes it in the cloud.
     */
    static void syncPlayAndDelete(File folder) throws Exception {
        removeLocal(folder);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Synced 1 new video(s)"));
        // Sync brings the key and thumbnail files, which is enough for a CLOUD row.
        assertTrue(new File(folder, "kem.bin").exists() && new File(folder, "thumb.atl").length() > 0);
        // A second list screen shows the rows that the first one synced.
        list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals("CLOUD", row(list, 1).model.source.getText().toString());

        row(list, 1).model.root.performClick();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        player.surfaceCreated(player.binding.surface.getHolder());
        await(() -> player.player != null && player.player.isPlaying());
        // The cached file is the decrypted video, the same 150,000 bytes as the recorded clip.
        assertEquals(150_000, player.getCachedFile().length());

        row(list, 1).itemView.performLongClick();
        list.binding.deleteButton.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Deleted from cloud".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
