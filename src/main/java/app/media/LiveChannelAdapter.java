/*
 * Lists the watch screen's live rooms in a RecyclerView. The adapter reads WatchActivity.liveRooms
 * directly on every count and bind, so the activity must notify the adapter whenever that list
 * changes. Each row shows the room's account id with "Live now" and gives the activity and the
 * room to a MultiActionClickListener for taps.
 */
package app.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braritia.ui.WatchActivity;
import com.google.android.material.card.MaterialCardView;

import app.api.LiveRoom;
import u2.h;
import androidx.recyclerview.widget.RecyclerView;
import com.braritia.databinding.ItemLiveRoomBinding;

public final class LiveChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final WatchActivity activity;

    public LiveChannelAdapter(WatchActivity watchActivity) {
        this.activity = watchActivity;
    }

    @Override
    public final int getItemCount() {
        // No copy is kept, so the count always matches the activity's current list.
        return this.activity.liveRooms.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveChannelViewHolder liveChannelViewHolder = (LiveChannelViewHolder) holder;
        WatchActivity watchActivity = this.activity;
        // The position must still be valid in liveRooms; changing the list without notifying can
        // make this get throw.
        LiveRoom liveRoom = (LiveRoom) watchActivity.liveRooms.get(position);
        ItemLiveRoomBinding activityVideoListBinding = liveChannelViewHolder.binding;
        ((TextView) activityVideoListBinding.titleView).setText(liveRoom.accountId);
        ((TextView) activityVideoListBinding.subtitleView).setText("Live now");
        ((MaterialCardView) activityVideoListBinding.root).setOnClickListener(new MultiActionClickListener(2, watchActivity, liveRoom));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        h.e(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131427382, viewGroup, false);
        // missingId tracks which of the two required views is being checked, so the error below
        // names the first one not found.
        int missingId = 2131231323;
        TextView textView = (TextView) inflate.findViewById(2131231323);
        if (textView != null) {
            missingId = 2131231324;
            TextView secondTextView = (TextView) inflate.findViewById(2131231324);
            if (secondTextView != null) {
                return new LiveChannelViewHolder(ItemLiveRoomBinding.bind(inflate));
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
}
