package app.media

import com.braritia.AtalaiApplication
import com.braritia.ui.VideoPlayerActivity
import com.google.android.gms.internal.auth.n_2

class LoadVideoBytesTask(val activity: VideoPlayerActivity, val forceDownload: Boolean) {
    suspend fun run(): ByteArray {
        // Without forceDownload the bytes come from folderPath using the application's keyManager;
        // otherwise they are fetched afresh.
        return if (!forceDownload) {
            val s = activity.folderPath
            val application = activity.application as AtalaiApplication
            n_2.u(s, application.keyManager)
        } else {
            VideoPlayerActivity.fetchVideoBytes(activity)
        }
    }
}
