package app.camera.recording;

import android.app.Service;

import androidx.core.app.ServiceCompat;

/** Helpers for LiveStreamService. */
public final class ServiceUtils {
    private ServiceUtils() {
    }

    /** Takes the service out of the foreground and removes its "is live" notification. */
    public static void stopRecording(Service service) {
        // STOP_FOREGROUND_REMOVE also drops the notification. The service keeps running until it
        // is stopped separately.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE);
    }
}
