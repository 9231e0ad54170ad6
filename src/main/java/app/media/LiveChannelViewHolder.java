/*
 * Holds the binding for one live-room row and uses its root card as the item view, so the adapter
 * can set the row's texts and click listener when it binds.
 */
package app.media;

import com.google.android.material.card.MaterialCardView;

import androidx.recyclerview.widget.RecyclerView;
import com.braritia.databinding.ItemLiveRoomBinding;

public final class LiveChannelViewHolder extends RecyclerView.ViewHolder {
    public final ItemLiveRoomBinding binding;

    public LiveChannelViewHolder(ItemLiveRoomBinding activityVideoListBinding) {
        super((MaterialCardView) activityVideoListBinding.root);
        this.binding = activityVideoListBinding;
    }
}
