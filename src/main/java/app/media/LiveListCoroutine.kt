/*
 * Loads the live rooms on the IO dispatcher, replaces the activity's list and adapter data with
 * them, and switches between the room count and the empty view.
 */
package app.media

import android.view.View
import app.api.LiveRoom
import com.braritia.ui.WatchActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun liveListCoroutine(activity: WatchActivity, userId: String) {
    @Suppress("UNCHECKED_CAST")
    val list = withContext(Dispatchers.IO, LoadTokensCoroutine(activity, userId, null) as suspend CoroutineScope.() -> List<LiveRoom>)
    // The list is cleared before the new rooms are added, so a refresh replaces the old entries
    // instead of appending duplicates.
    activity.liveRooms.clear()
    activity.liveRooms.addAll(list)
    activity.adapter.notifyDataSetChanged()

    // An empty result hides the count and shows the empty view. Otherwise the count reads, for
    // example, "3 live".
    if (activity.liveRooms.isEmpty()) {
        activity.binding.liveCount.visibility = View.GONE
        activity.binding.emptyView.visibility = View.VISIBLE
    } else {
        activity.binding.liveCount.visibility = View.VISIBLE
        activity.binding.liveCount.text = "${activity.liveRooms.size} live"
        activity.binding.emptyView.visibility = View.GONE
    }
}
