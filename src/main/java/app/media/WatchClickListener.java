/*
 * Resets WatchActivity from the live viewer to its list. It closes and drops the WebRTC viewer,
 * clears the watching flag, hides the viewer, toolbar and talk panels, shows the room-list layout
 * and then calls showRoomList. The binding must be set before any click; each access reads it
 * again and throws if it is null.
 */
package app.media;

import android.view.View;

import com.braritia.ui.WatchActivity;

import app.camera.recording.WebRtcViewer;
import u2.h;
import com.braritia.databinding.WatchBinding;

/**
 * Mode 0 goes back as the back button does; any other mode leaves the live viewer and returns to
 * the room list.
 */
public final class WatchClickListener implements View.OnClickListener {
    public final int mode;
    public final WatchActivity activity;

    public WatchClickListener(WatchActivity watchActivity, int mode) {
        this.mode = mode;
        this.activity = watchActivity;
    }

    @Override
    public final void onClick(View view) {
        WatchActivity watchActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = WatchActivity.DEFAULT_MODE;
                // Going through the dispatcher runs any registered back callbacks, the same as a
                // system back press.
                watchActivity.getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                WebRtcViewer webRtcViewer = watchActivity.viewer;
                if (webRtcViewer != null) {
                    // The viewer is closed only if one exists, and the field is cleared
                    // afterwards, so a second click doesn't close it twice.
                    webRtcViewer.close();
                }
                watchActivity.viewer = null;
                watchActivity.watching = false;
                WatchBinding watchBinding = watchActivity.binding;
                if (watchBinding == null) {
                    h.i("binding");
                    throw null;
                }
                watchBinding.viewerLayout.setVisibility(8);
                WatchBinding toolbarBinding = watchActivity.binding;
                if (toolbarBinding == null) {
                    h.i("binding");
                    throw null;
                }
                toolbarBinding.viewerToolbar.setVisibility(8);
                WatchBinding talkBinding = watchActivity.binding;
                if (talkBinding == null) {
                    h.i("binding");
                    throw null;
                }
                talkBinding.talkLayout.setVisibility(8);
                WatchBinding listBinding = watchActivity.binding;
                if (listBinding == null) {
                    h.i("binding");
                    throw null;
                }
                // The room list is made visible before showRoomList runs.
                listBinding.roomListLayout.setVisibility(0);
                watchActivity.showRoomList();
                break;
        }
    }
}
