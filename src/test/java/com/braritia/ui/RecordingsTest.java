package com.braritia.ui;

import static com.braritia.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.kem.ThumbCache;
import app.media.EncryptedFolder;
import app.media.EncryptedFolderGroup;
import app.media.HeaderItem;
import app.media.GoLiveViewModel;
import app.media.ItemViewHolder;
import app.media.VideoItem;

import com.braritia.AtalaiApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/**
 * Recordings made by Go Live's own encryption (GoLiveViewModel.encryptAndUpload), listed by the
 * Recordings screen, played, deleted; a changed recording is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordingsTest {
    static {
        // A static block, so the provider is installed before the lazily made application is
        // created.
        braritia.keystore.AndroidKeyStoreProvider.install();
    }

    private AtalaiApplication app;
    private GoLiveViewModel recorder;

    @Before
    public void setUp() {
        app = (AtalaiApplication) RuntimeEnvironment.getApplication();
        // The account id decides whose recordings the list shows; the second test switches it to
        // get an empty list.
        app.getSharedPreferences("auth", 0).edit().putString("account_id", "rec1").commit();
        recorder = new GoLiveViewModel(app);
        // Every clip reports 60 000 ms of length and no preparation delay, so playing and seeking
        // have a duration to work in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** Records one clip the way Go Live saves it; returns its encrypted folder. */
    private File record(String name, byte[] video, long time) throws Exception {
        File raw = new File(recorder.outputDir(), name);
        Files.write(raw.toPath(), video);
        // A frame at 500 000 µs (0.5 s), so the recorder has a picture to encrypt into thumb.atl.
        ShadowMediaMetadataRetriever.addFrame(raw.getAbsolutePath(), 500_000L, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        // A snapshot of the folder, so the single entry made by encryption can be told apart.
        HashSet<File> before = new HashSet<>(Arrays.asList(recorder.outputDir().listFiles()));
        // runBlocking drives the suspend function to completion on this thread before the folder
        // is listed again.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> recorder.encryptAndUpload(raw, null, cont));
        List<File> made = new ArrayList<>(Arrays.asList(recorder.outputDir().listFiles()));
        made.removeAll(before);
        assertEquals(1, made.size());
        assertTrue(new File(made.get(0), "video.atl").exists());
        // The modification time sets the clip's place and day header in the list. setLastModified
        // returns false if the file system refuses.
        assertTrue(made.get(0).setLastModified(time));
        return made.get(0);
    }

    private static ItemViewHolder row(VideoListActivity list, int position) {
        RecyclerView rv = list.binding.recyclerView;
        // RecyclerView binds holders only after measure and layout. At 4000 px tall there is room
        // for every row, so a holder exists for each position asked for.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return (ItemViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private static VideoPlayerActivity play(Intent intent) {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The system's surface callback, which starts playback.
        player.surfaceCreated(player.binding.surface.getHolder());
        return player;
    }

    @Test
    public void listsNewestFirstUnderDayHeadersAndPlaysDecryptedClips() throws Exception {
        long now = System.currentTimeMillis();
        byte[] liveBytes = "live clip".getBytes(), motion1 = "motion one".getBytes(), motion2 = "motion two".getBytes();
        // 24 hours back puts the live clip under "Yesterday"; the two motion clips, 60 s and 30 s
        // back, fall under "Today".
        File live = record("braritia_live_1.mp4", liveBytes, now - 24 * 3600_000L);
        File first = record("braritia_motion_1.mp4", motion1, now - 60_000);
        File second = record("braritia_motion_2.mp4", motion2, now - 30_000);
        // Cleared, so the later ThumbCache check shows the list decrypted the thumbnail itself.
        ThumbCache.bitmaps.clear();

        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Motion clips of one Go Live session form one group; the live clip of yesterday comes last.
        assertEquals(Arrays.asList(new HeaderItem("Today"), new VideoItem(new EncryptedFolderGroup(Arrays.asList(first, second), false)),
                new HeaderItem("Yesterday"), new VideoItem(new EncryptedFolder(live, false))), list.getItems());
        assertEquals(View.GONE, list.binding.emptyView.getVisibility());
        // Positions 0 and 2 hold the day headers.
        ItemViewHolder group = row(list, 1), single = row(list, 3);
        assertEquals("MOTION", group.model.kind.getText().toString());
        // Only the start is compared; anything after the quality label goes unchecked. Clips of a
        // few bytes show as 0.0 MB.
        assertTrue(group.model.size.getText().toString().startsWith("2 clips  ·  0.0 MB  ·  SD"));
        assertEquals("LIVE", single.model.kind.getText().toString());
        assertEquals("LOCAL", single.model.source.getText().toString());
        // The thumbnail is decrypted from thumb.atl with the stored private key.
        await(() -> single.model.thumbnail.getDrawable() != null && group.model.thumbnail.getDrawable() != null);
        assertNotNull(ThumbCache.get(live.getAbsolutePath()));

        group.model.root.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The group passes both folders, older first.
        assertEquals(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()), intent.getStringArrayListExtra("folder_paths"));
        VideoPlayerActivity player = play(intent);
        await(() -> player.player != null && player.player.isPlaying());
        assertArrayEquals(motion1, Files.readAllBytes(player.getCachedFile().toPath()));
        assertEquals(DataSource.toDataSource(player.getCachedFile().getAbsolutePath()), shadowOf(player.player).getDataSource());
        assertEquals("Clip 1 / 2", player.binding.clipCounter.getText().toString());

        // Seek forward, then pause and resume through the MediaController the surface tap shows.
        player.binding.forwardButton.performClick();
        // Runs the seek the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // One forward step from the start: 0 + 10 000 ms.
        assertEquals(10_000, player.player.getCurrentPosition());
        player.binding.surface.performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(player.getWindowManager());
        View pause = null;
        for (View v : windows.getViews()) {
            // The MediaController lives in its own window, so its pause button is found through
            // the window manager by the framework id android:id/pause. The last window that has
            // one wins.
            View found = v.findViewById(Resources.getSystem().getIdentifier("pause", "id", "android"));
            if (found != null) pause = found;
        }
        assertNotNull(pause);
        // The same button pauses and resumes.
        pause.performClick();
        assertFalse(player.player.isPlaying());
        pause.performClick();
        assertTrue(player.player.isPlaying());

        // The next clip of the group.
        player.binding.nextButton.performClick();
        // The next clip is decrypted again; the wait holds until the counter, the player and the
        // cached file all follow.
        await(() -> player.player != null && player.player.isPlaying() && player.getCachedFile() != null
                && player.binding.clipCounter.getText().toString().equals("Clip 2 / 2"));
        assertArrayEquals(motion2, Files.readAllBytes(player.getCachedFile().toPath()));
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheFolder() throws Exception {
        File keep = record("braritia_live_1.mp4", "keep".getBytes(), System.currentTimeMillis() - 60_000);
        File gone = record("braritia_live_2.mp4", "gone".getBytes(), System.currentTimeMillis());
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // One "Today" header plus two rows.
        assertEquals(3, list.getItems().size());
        // Row 1 is the newest clip, "gone", modified now.
        row(list, 1).itemView.performLongClick();
        assertEquals(View.VISIBLE, list.binding.selectionBar.getVisibility());
        assertEquals("1 selected", list.binding.selectionCount.getText().toString());
        // The first selection shows every row's checkbox and hides its overlay; the last deselection undoes it.
        assertEquals(View.VISIBLE, row(list, 2).model.checkBox.getVisibility());
        assertEquals(View.GONE, row(list, 2).model.overlay.getVisibility());
        row(list, 1).itemView.performLongClick();
        assertEquals(View.GONE, row(list, 2).model.checkBox.getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).model.overlay.getVisibility());
        // The third long press selects "gone" again for the delete.
        row(list, 1).itemView.performLongClick();

        list.binding.deleteButton.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the delete and the list update on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals("Deleted from local", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(new HeaderItem("Today"), new VideoItem(new EncryptedFolder(keep, false))), list.getItems());
        assertEquals(View.GONE, list.binding.selectionBar.getVisibility());

        // An account without recordings shows the empty state.
        app.getSharedPreferences("auth", 0).edit().putString("account_id", "nobody").commit();
        // Any account id without recordings gives the empty state.
        VideoListActivity empty = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.binding.emptyView.getVisibility());
    }

    @Test
    public void warmUpWithoutThePrivateKeyKeepsTheThumbnail() throws Exception {
        File folder = record("braritia_live_1.mp4", "clip".getBytes(), System.currentTimeMillis());
        ThumbCache.bitmaps.clear();
        SharedPreferences keys = app.getKeyManager().getPrefs();
        // Kept so the same wrapped key can be put back later in the test.
        String privateKey = keys.getString("hybrid_private_wrapped", null);
        keys.edit().remove("hybrid_private_wrapped").commit();
        // MainActivity's thumbnail warm-up finds no private key yet: thumb.atl is kept, not taken for corrupt.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits on the warm-up's own log line rather than a fixed delay.
        await(() -> ShadowLog.getLogsForTag("ThumbnailCache").stream().anyMatch(l -> l.msg.contains("warmUp DONE")));
        assertTrue(new File(folder, "thumb.atl").exists());
        // With the key back, the next start decrypts it.
        keys.edit().putString("hybrid_private_wrapped", privateKey).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ThumbCache.get(folder.getAbsolutePath()) != null);
    }

    @Test
    public void tamperedRecordingIsRefused() throws Exception {
        File folder = record("braritia_live_1.mp4", "secret video".getBytes(), System.currentTimeMillis());
        File atl = new File(folder, "video.atl");
        byte[] data = Files.readAllBytes(atl.toPath());
        // Flips the lowest bit of the last byte; a one-bit change must be enough to refuse the
        // clip.
        data[data.length - 1] ^= 1;
        Files.write(atl.toPath(), data);

        VideoPlayerActivity player = play(new Intent(app, VideoPlayerActivity.class).putExtra("folder_path", folder.getAbsolutePath()));
        await(() -> player.binding.statusText.getVisibility() == View.VISIBLE);
        assertTrue(player.binding.statusText.getText().toString().startsWith("Error: "));
        // A refused recording leaves no decrypted file behind.
        assertNull(player.getCachedFile());
        assertFalse(player.player.isPlaying());
    }
}
