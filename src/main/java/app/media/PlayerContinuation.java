/*
 * Holds the suspended state of `VideoPlayerActivity.loadVideo`. The buffer, output stream,
 * position and result fields keep that function's working values between suspensions. When
 * resumed, it stores the result, marks the label and calls loadVideo again with itself, so the
 * function continues where it stopped.
 */
package app.media;

import com.braritia.ui.VideoPlayerActivity;

import continuations.ContinuationImpl;

import java.io.ByteArrayOutputStream;

public final class PlayerContinuation extends ContinuationImpl {
    public byte[] buffer;
    public ByteArrayOutputStream output;
    public long position;
    public Object result;
    public int label;
    public final VideoPlayerActivity activity;

    public PlayerContinuation(VideoPlayerActivity activity, ContinuationImpl cont) {
        super(cont);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit of label marks this as a resumption, so loadVideo can tell it apart
        // from a fresh call that passes a new continuation.
        this.label |= 0x80000000;
        return VideoPlayerActivity.loadVideo(activity, this);
    }
}
