package app.media;

import android.content.Intent;
import android.widget.ProgressBar;

import com.braritia.ui.AccountActivity;
import com.braritia.ui.VideoListActivity;
import com.braritia.ui.VideoPlayerActivity;
import com.braritia.ui.WatchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import C2.o_2;
import C2.w_2;
import O2.p_2;
import androidx.lifecycle.V_2;
import g.d_2;
import g2.i_2;
import h2.c_2;
import h2.k_2;
import t2.l_2;
import u2.h;

/**
 * One lambda class serving several call sites; kind picks the branch and fixes the runtime types
 * of both target and the argument, so a mismatched pair fails with ClassCastException.
 */
public final class ActivityActionFunction implements l_2 {
    public final int kind;
    public final Object target;

    public ActivityActionFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        i_2 unit = i_2.a;
        Object receiver = this.target;
        switch (this.kind) {
            case 0:
                // Kind 0: the password array is handed to the export job as is, not copied, so the
                // caller must not clear it before that job is done with it.
                char[] password = (char[]) value;
                int i = AccountActivity.DEFAULT_INDEX;
                h.e(password, "password");
                AccountActivity accountActivity = (AccountActivity) receiver;
                p_2 dialogBuilder = new p_2(accountActivity, 2131755674);
                d_2 alertDialogParams = (d_2) dialogBuilder.b;
                alertDialogParams.d = "Generating backup…";
                ProgressBar progressBar = new ProgressBar(accountActivity);
                progressBar.setPadding(0, 48, 0, 32);
                alertDialogParams.n = progressBar;
                // Not cancelable, so the user cannot dismiss the progress dialog while the backup
                // is still being written.
                alertDialogParams.j = false;
                g.h dialog = dialogBuilder.a();
                dialog.show();
                // The export runs in the activity's lifecycle scope, so leaving the activity
                // cancels it; the job is given the dialog so it can close it when finished.
                w_2.k(V_2.e(accountActivity), null, new ExportKeyAction(password, dialog, accountActivity, null), 3);
                return unit;
            case 1:
                File file = (File) value;
                h.e(file, "rawFile");
                GoLiveViewModel goLiveViewModel = (GoLiveViewModel) receiver;
                // Kind 1: cleanup of the raw file runs on the view model's scope, so it stops when
                // the view model is cleared.
                w_2.k(goLiveViewModel.scope, null, new FileCleanup(goLiveViewModel, file, null), 3);
                return unit;
            case 2:
                RecordingItem recordingItem = (RecordingItem) value;
                int flags = VideoListActivity.FLAG_NONE;
                h.e(recordingItem, "item");
                // Kind 2: each item type maps to a different extra on VideoPlayerActivity: one mp4
                // path, a list of clip paths, one folder, or a list of folders; the player has to
                // read the matching key.
                boolean isLive = recordingItem instanceof LiveVideoItem;
                VideoListActivity videoListActivity = (VideoListActivity) receiver;
                if (isLive) {
                    videoListActivity.startActivity(new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class).putExtra("mp4_path", ((LiveVideoItem) recordingItem).file.getAbsolutePath()));
                } else if (recordingItem instanceof MotionVideoItem) {
                    videoListActivity.startActivity(new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class).putExtra("mp4_path", ((MotionVideoItem) recordingItem).file.getAbsolutePath()));
                } else if (recordingItem instanceof ClipGroupItem) {
                    Intent intent = new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class);
                    Iterable files = ((ClipGroupItem) recordingItem).files;
                    ArrayList paths = new ArrayList(k_2.F0(files));
                    Iterator fileIterator = files.iterator();
                    while (fileIterator.hasNext()) {
                        paths.add(((File) fileIterator.next()).getAbsolutePath());
                    }
                    videoListActivity.startActivity(intent.putStringArrayListExtra("clip_paths", new ArrayList<>(paths)));
                } else if (recordingItem instanceof EncryptedItem) {
                    Intent folderIntent = new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class);
                    EncryptedItem encryptedItem = (EncryptedItem) recordingItem;
                    videoListActivity.startActivity(folderIntent.putExtra("folder_path", encryptedItem.folder.getAbsolutePath()).putExtra("is_cloud", encryptedItem.cloud));
                } else {
                    // Any other item type throws, so adding a new RecordingItem subtype needs a
                    // branch here.
                    if (!(recordingItem instanceof FolderItem)) {
                        throw new o_2();
                    }
                    Intent foldersIntent = new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class);
                    FolderItem folderItem = (FolderItem) recordingItem;
                    Iterable folders = folderItem.folders;
                    ArrayList folderPaths = new ArrayList(k_2.F0(folders));
                    Iterator folderIterator = folders.iterator();
                    while (folderIterator.hasNext()) {
                        folderPaths.add(((File) folderIterator.next()).getAbsolutePath());
                    }
                    videoListActivity.startActivity(foldersIntent.putStringArrayListExtra("folder_paths", new ArrayList<>(folderPaths)).putExtra("is_cloud", folderItem.cloud));
                }
                return unit;
            case 3:
                String line = (String) value;
                WatchActivity watchActivity = (WatchActivity) receiver;
                // Kind 3: the line may arrive off the main thread, so the UI update is posted to
                // it.
                watchActivity.runOnUiThread(new WatchUiRunnable(watchActivity, line, 0));
                return unit;
            default:
                c_2 collection = (c_2) receiver;
                // Default: turns one element into text and shows the collection itself as a
                // placeholder so a collection that holds itself does not recurse forever.
                if (value == collection) {
                    return "(this Collection)";
                }
                return String.valueOf(value);
        }
    }
}
