package app.media

import android.view.View
import com.braritia.ui.WatchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun liveListCoroutine(activity: WatchActivity, userId: String) {
    val list = withContext(Dispatchers.IO) { LiveSessionsCoroutine(activity, userId) }
    // The list is replaced whole rather than merged, so streams that ended drop out.
    activity.streams.clear()
    activity.streams.addAll(list)
    activity.adapter.notifyDataSetChanged()

    // The count label and empty view are toggled in opposite ways, so exactly one shows; with
    // three streams the label reads "3 live".
    if (activity.streams.isEmpty()) {
        activity.binding.liveCount.visibility = View.GONE
        activity.binding.emptyView.visibility = View.VISIBLE
    } else {
        activity.binding.liveCount.visibility = View.VISIBLE
        activity.binding.liveCount.text = "${activity.streams.size} live"
        activity.binding.emptyView.visibility = View.GONE
    }
}
