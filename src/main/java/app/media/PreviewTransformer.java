/*
 * Runnable that builds a transform matrix for the camera TextureView from its current size, the
 * display rotation and the front-camera flag, then sets it on the view and logs the values. It
 * returns without changing anything while the view has no size, so it only takes effect once the
 * view has been laid out.
 */
package app.media;

import android.graphics.Matrix;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;

import com.braritia.ui.GoLiveActivity;

/**
 * Applies the display rotation and front-camera mirroring to the preview.
 */
public final class PreviewTransformer implements Runnable {

    public final TextureView    preview;
    public final GoLiveActivity activity;
    public final boolean        isFront;

    public PreviewTransformer(TextureView preview, GoLiveActivity activity, boolean isFront) {
        this.preview = preview;
        this.activity = activity;
        this.isFront = isFront;
    }

    @Override
    public final void run() {
        int activityOnCreate = GoLiveActivity.FLAGS_NONE;
        float viewW = (float) preview.getWidth();
        float viewH = (float) preview.getHeight();
        // Returning here also keeps the aspect-ratio scale below from dividing by zero.
        if (viewW == 0.0f || viewH == 0.0f) return;

        // Query display rotation
        int rotation;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotationVal = display.getRotation();
        // Maps the display rotation constants 0 to 3 to degrees; any other value counts as 0.
        switch (rotationVal) {
            case 0: rotation = 0;   break;
            case 1: rotation = 90;  break;
            case 2: rotation = 180; break;
            case 3: rotation = 270; break;
            default: rotation = 0;  break;
        }
        // Reverses the display rotation: 90 becomes 270, 270 becomes 90, 180 stays 180, and the
        // modulo turns 0 into 0 rather than 360.
        int correction = (360 - rotation) % 360;

        Matrix matrix = new Matrix();
        float cx = viewW / 2.0f;
        float cy = viewH / 2.0f;

        if (correction != 0) {
            matrix.postRotate((float) correction, cx, cy);
            // After a quarter turn the image's width and height swap, so scaling x by viewW/viewH
            // and y by viewH/viewW fits it back into the view; a 1080x1920 view scales x by 0.5625
            // and y by about 1.78.
            if (correction == 90 || correction == 270) {
                matrix.postScale(viewW / viewH, viewH / viewW, cx, cy);
            }
        }
        // The mirror is applied after the rotation, about the centre, so the front-camera preview
        // flips left to right on screen whatever the rotation.
        if (isFront) {
            matrix.postScale(-1.0f, 1.0f, cx, cy);
        }
        preview.setTransform(matrix);
        Log.d("GoLivePreview", "view=" + (int) viewW + "x" + (int) viewH
                + " display=" + rotation + " rotation=" + correction
                + " front=" + isFront);
    }
}
