/*
 * Runs push-to-talk on the watch screen. When the button is pressed and the microphone permission
 * is granted, it enables the viewer's audio track and shows "Talking…". Without the permission,
 * the press only requests it. On release or cancel, the track is disabled and the label goes back
 * to "Hold to Talk". Modes other than 0 do nothing.
 */
package app.media;

import android.view.MotionEvent;
import android.view.View;

import com.braritia.ui.WatchActivity;

import org.webrtc.MediaStreamTrack;
import S2.d_2;

import app.camera.recording.WebRtcViewer;
import u2.h;
import com.braritia.databinding.WatchBinding;

public final class WatchTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public WatchTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Object receiver = this.target;
        switch (this.mode) {
            case 0:
                int i = WatchActivity.DEFAULT_MODE;
                int actionMasked = motionEvent.getActionMasked();
                WatchActivity watchActivity = (WatchActivity) receiver;
                // Other actions, such as moves, fall through and change nothing.
                if (actionMasked != 0) {
                    if (actionMasked == 1 || actionMasked == 3) {
                        WebRtcViewer webRtcViewer = watchActivity.viewer;
                        if (webRtcViewer != null) {
                            MediaStreamTrack mediaStreamTrack = webRtcViewer.audioTrack;
                            // With no viewer or no audio track yet, only the label is reset.
                            if (mediaStreamTrack != null) {
                                mediaStreamTrack.setEnabled(false);
                            }
                        }
                        WatchBinding watchBinding = watchActivity.binding;
                        if (watchBinding == null) {
                            h.i("binding");
                            throw null;
                        }
                        watchBinding.talkButton.setText("Hold to Talk");
                        break;
                    }
                } else {
                    watchActivity.getClass();
                    // When the check on RECORD_AUDIO doesn't return 0, this press only launches
                    // the permission request and leaves the track off; talking needs a new press
                    // after the permission is granted.
                    if (d_2.g(watchActivity, "android.permission.RECORD_AUDIO") != 0) {
                        watchActivity.micPermissionLauncher.launch("android.permission.RECORD_AUDIO");
                        break;
                    } else {
                        WebRtcViewer talkingViewer = watchActivity.viewer;
                        if (talkingViewer != null) {
                            MediaStreamTrack talkingTrack = talkingViewer.audioTrack;
                            // If the track isn't there yet, the label still reads "Talking…"
                            // though no audio is enabled.
                            if (talkingTrack != null) {
                                talkingTrack.setEnabled(true);
                            }
                        }
                        WatchBinding talkingBinding = watchActivity.binding;
                        if (talkingBinding == null) {
                            h.i("binding");
                            throw null;
                        }
                        talkingBinding.talkButton.setText("Talking…");
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after this listener.
        return false;
    }
}
