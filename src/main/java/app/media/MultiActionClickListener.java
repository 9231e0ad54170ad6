/*
 * Click handler for three unrelated confirm actions, chosen by the action value, with target and
 * context cast to what that action needs. Action 0 runs after the delete-account dialog: it
 * dismisses it, then either deletes the account on the activity's lifecycle scope or, with no
 * stored token, signs out. Action 1 asks before deleting a video, wording the prompt for a local
 * recording file, a cloud clip or a local encrypted clip. Any other action opens a live room.
 */
package app.media;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.api.LiveRoom;

import com.braritia.ui.AccountActivity;
import com.braritia.ui.LoginActivity;
import com.braritia.ui.VideoPlayerActivity;
import com.braritia.ui.WatchActivity;

import java.io.File;

import session.Sessions;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object context;

    public MultiActionClickListener(int action, Object target, Object context) {
        this.action = action;
        this.target = target;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final String message;
        Object context = this.context;
        Object target = this.target;
        switch (this.action) {
            case 0:
                // Dismissing first means the dialog closes on both paths below, the login redirect
                // and the deletion.
                int defaultIndex = AccountActivity.DEFAULT_INDEX;
                ((androidx.appcompat.app.AlertDialog) target).dismiss();
                final AccountActivity accountActivity = (AccountActivity) context;
                final SharedPreferences sharedPreferences = accountActivity.getSharedPreferences("auth", 0);
                final String string = sharedPreferences.getString("access_token", null);
                // A missing access token is treated as signed out: the session is cleared and the
                // login screen replaces this one.
                if (string == null) {
                    int loginFlags = LoginActivity.DEFAULT_FLAGS;
                    Sessions.signOut(accountActivity);
                    accountActivity.startActivity(new Intent(accountActivity, (Class<?>) LoginActivity.class).addFlags(268468224));
                    return;
                }
                // The token and preferences are passed to DeleteAccountTask, which runs on the
                // activity's lifecycle scope and so ends if the activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(accountActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteAccountTask(accountActivity, sharedPreferences, string, null));
                return;
            case 1:
                // Target must be a non-null String here; a non-empty path means a plain recording
                // file on disk.
                String path = (String) target;
                int playerState = VideoPlayerActivity.DEFAULT_STATE;
                int length = path.length();
                final VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) context;
                if (length > 0) {
                    new AlertDialog.Builder(videoPlayerActivity).setTitle("Delete recording?").setMessage("This permanently deletes the video.").setPositiveButton("Delete", new DeleteVideoClickListener(videoPlayerActivity, new File(path))).setNegativeButton("Cancel", null).show();
                    return;
                }
                // An empty path means the clip is identified by the activity's intent instead. Its
                // is_cloud extra, false when absent, picks the warning text and is passed on to
                // DeleteClickListener.
                boolean booleanExtra = videoPlayerActivity.getIntent().getBooleanExtra("is_cloud", false);
                if (booleanExtra) {
                    message = "This deletes the video from the cloud and removes local keys.";
                } else {
                    message = "This permanently deletes the encrypted video and its keys.";
                }
                new AlertDialog.Builder(videoPlayerActivity).setTitle("Delete this clip?").setMessage(message).setPositiveButton("Delete", new DeleteClickListener(videoPlayerActivity, booleanExtra)).setNegativeButton("Cancel", null).show();
                return;
            default:
                // In the default action, context is the LiveRoom and target is the WatchActivity,
                // which opens the room by its id and account id.
                LiveRoom liveRoom = (LiveRoom) context;
                String roomId = liveRoom.roomId;
                int watchState = WatchActivity.DEFAULT_STATE;
                WatchActivity watchActivity = (WatchActivity) target;
                watchActivity.openRoom(roomId, liveRoom.accountId);
                return;
        }
    }
}
