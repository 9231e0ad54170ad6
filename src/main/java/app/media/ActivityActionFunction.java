/*
 * Acts as one Function1 whose behaviour is picked by kind, with target cast to the receiver that
 * kind needs. Kind 0 shows a progress dialog that can't be cancelled and launches ExportKeyAction
 * in the account screen's lifecycle scope. Kind 1 launches FileCleanup in the GoLiveViewModel
 * scope. Kind 2 opens VideoPlayerActivity for a tapped recording, with extras chosen by the
 * recording's subtype. Kind 3 posts a status line to the watch screen's UI thread. Any other kind
 * formats one element of a collection. Kinds 0 to 3 return Unit, and the last kind returns a
 * String.
 */
package app.media;

import android.content.Intent;
import android.widget.ProgressBar;

import com.braritia.R;
import com.braritia.ui.AccountActivity;
import com.braritia.ui.VideoListActivity;
import com.braritia.ui.VideoPlayerActivity;
import com.braritia.ui.WatchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import u2.h;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ActivityActionFunction implements Function1 {
    public final int kind;
    public final Object target;

    public ActivityActionFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        Object receiver = this.target;
        switch (this.kind) {
            case 0:
                // The char array is passed on to ExportKeyAction unchanged; nothing here wipes it.
                char[] password = (char[]) value;
                int i = AccountActivity.DEFAULT_INDEX;
                h.e(password, "password");
                AccountActivity accountActivity = (AccountActivity) receiver;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(accountActivity, R.style.Theme_Braritia_Dialog);
                                dialogBuilder.setTitle("Generating backup…");
                ProgressBar progressBar = new ProgressBar(accountActivity);
                // setPadding takes pixels: 48 on top and 32 below the spinner.
                progressBar.setPadding(0, 48, 0, 32);
                dialogBuilder.setView(progressBar);
                // The dialog can't be dismissed by back or outside taps; its reference goes to
                // ExportKeyAction with the password.
                dialogBuilder.setCancelable(false);
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                // The lifecycle scope cancels this coroutine when the activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(accountActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportKeyAction(password, dialog, accountActivity, null));
                return unit;
            case 1:
                File file = (File) value;
                h.e(file, "rawFile");
                GoLiveViewModel goLiveViewModel = (GoLiveViewModel) receiver;
                // The cleanup runs in the view model's own scope, so it is not tied to the
                // caller's lifecycle.
                BuildersKt.launch(goLiveViewModel.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FileCleanup(goLiveViewModel, file, null));
                return unit;
            case 2:
                RecordingSource recordingItem = (RecordingSource) value;
                int flags = VideoListActivity.FLAG_NONE;
                h.e(recordingItem, "item");
                // Each subtype sends different extras: single files send "mp4_path", a file group
                // sends "clip_paths", and folders send "folder_path" or "folder_paths" along with
                // "is_cloud".
                boolean isLive = recordingItem instanceof LiveFile;
                VideoListActivity videoListActivity = (VideoListActivity) receiver;
                if (isLive) {
                    videoListActivity.startActivity(new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class).putExtra("mp4_path", ((LiveFile) recordingItem).file.getAbsolutePath()));
                } else if (recordingItem instanceof MotionFile) {
                    videoListActivity.startActivity(new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class).putExtra("mp4_path", ((MotionFile) recordingItem).file.getAbsolutePath()));
                } else if (recordingItem instanceof MotionFileGroup) {
                    Intent intent = new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class);
                    Iterable files = ((MotionFileGroup) recordingItem).files;
                    // collectionSizeOrDefault uses the real size when files is a Collection and 10
                    // otherwise, only as the initial capacity.
                    ArrayList paths = new ArrayList(CollectionsKt.collectionSizeOrDefault(files, 10));
                    Iterator fileIterator = files.iterator();
                    while (fileIterator.hasNext()) {
                        paths.add(((File) fileIterator.next()).getAbsolutePath());
                    }
                    // An empty group still opens the player, with an empty "clip_paths" list.
                    videoListActivity.startActivity(intent.putStringArrayListExtra("clip_paths", new ArrayList<>(paths)));
                } else if (recordingItem instanceof EncryptedFolder) {
                    Intent folderIntent = new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class);
                    EncryptedFolder encryptedItem = (EncryptedFolder) recordingItem;
                    videoListActivity.startActivity(folderIntent.putExtra("folder_path", encryptedItem.folder.getAbsolutePath()).putExtra("is_cloud", encryptedItem.isCloud));
                } else {
                    if (!(recordingItem instanceof EncryptedFolderGroup)) {
                        // A RecordingSource subtype with no branch here throws, so each new
                        // subtype needs its own branch.
                        throw new NoWhenBranchMatchedException();
                    }
                    Intent foldersIntent = new Intent(videoListActivity, (Class<?>) VideoPlayerActivity.class);
                    EncryptedFolderGroup folderItem = (EncryptedFolderGroup) recordingItem;
                    Iterable folders = folderItem.folders;
                    ArrayList folderPaths = new ArrayList(CollectionsKt.collectionSizeOrDefault(folders, 10));
                    Iterator folderIterator = folders.iterator();
                    while (folderIterator.hasNext()) {
                        folderPaths.add(((File) folderIterator.next()).getAbsolutePath());
                    }
                    videoListActivity.startActivity(foldersIntent.putStringArrayListExtra("folder_paths", new ArrayList<>(folderPaths)).putExtra("is_cloud", folderItem.isCloud));
                }
                return unit;
            case 3:
                String line = (String) value;
                WatchActivity watchActivity = (WatchActivity) receiver;
                // runOnUiThread runs at once on the main thread and posts otherwise, so the line
                // reaches the view from any calling thread.
                watchActivity.runOnUiThread(new WatchStatusRunnable(watchActivity, line, 0));
                return unit;
            default:
                AbstractCollection collection = (AbstractCollection) receiver;
                // The identity check stops a collection that contains itself from recursing into
                // its own toString; such an element prints as "(this Collection)".
                if (value == collection) {
                    return "(this Collection)";
                }
                // String.valueOf turns a null element into "null".
                return String.valueOf(value);
        }
    }
}
