package futures;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.impl.DeferrableSurface;

public interface CompleterAttacher {
    Object attachCompleter(Completer completer) throws CameraAccessExceptionCompat, DeferrableSurface.SurfaceClosedException;
}
