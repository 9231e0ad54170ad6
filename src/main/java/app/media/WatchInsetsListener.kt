/*
 * Keeps a view below the status bar and shows a message on the WatchActivity screen when
 * microphone permission is denied.
 */
package app.media

import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.braritia.ui.WatchActivity

class WatchInsetsListener(private val activity: WatchActivity) : ActivityResultCallback<Boolean>, OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val statusBarHeight = statusBars.top
        // This converts 12 dp to pixels: at density 2.75 that is 33 px, so a 66 px status bar
        // gives a top margin of 99 px.
        val paddingPx = (12 * activity.resources.displayMetrics.density).toInt()
        // The view's layout params must be MarginLayoutParams, or the cast throws.
        val params = (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = statusBarHeight + paddingPx
        }
        v.layoutParams = params
        // The insets are passed on unchanged.
        return insets
    }

    override fun onActivityResult(granted: Boolean) {
        if (granted) {
            // permission granted
        } else {
            activity.showMessage("Microphone permission needed to talk", false)
        }
    }
}
