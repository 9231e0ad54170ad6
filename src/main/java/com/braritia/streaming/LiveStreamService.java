/*
 * Keeps the live stream running as a foreground service with an ongoing notification that reopens
 * GoLiveActivity, and stops recording and the service itself when it receives the STOP_LIVE
 * action.
 */
package com.braritia.streaming;

import app.camera.recording.ServiceUtils;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.braritia.R;
import com.braritia.ui.GoLiveActivity;

import u2.h;

public final class LiveStreamService extends Service {
    @Override 
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }

    @Override 
    public final int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, GoLiveActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "braritia_live");
        builder.setSmallIcon(R.drawable.ic_stream);
        builder.setContentTitle("Braritia is live");
        builder.setContentText("Your camera is streaming. Tap to return.");
        builder.setContentIntent(activity);
        builder.setOngoing(true);
        Notification build = builder.build();
        h.d(build, "build(...)");
        // startForeground runs before the action check, so even a stop request posts notification
        // 1 on the braritia_live channel before shutting down.
        startForeground(1, build);
        // The intent is null when the system recreates the sticky service, so its action is read
        // as null in that case.
        if (h.a(intent != null ? intent.getAction() : null, "com.braritia.STOP_LIVE")) {
            ServiceUtils.stopRecording(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service after it is killed, and a recreated
        // service receives a null intent.
        return START_STICKY;
    }
}
