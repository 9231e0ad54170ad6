package app.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braritia.ui.WatchActivity;
import com.google.android.material.card.MaterialCardView;

import app.api.LiveRoom;
import S2.l_2;
import n0.A_2;
import n0.X_2;
import u2.h;
import viewbinding.ActivityVideoListBinding;

public final class LiveChannelAdapter extends A_2 {
    public final WatchActivity activity;

    public LiveChannelAdapter(WatchActivity watchActivity) {
        this.activity = watchActivity;
    }

    @Override
    public final int a() {
        // The row count comes straight from the activity list, so that list must only change with
        // a matching adapter notification.
        return this.activity.liveRooms.size();
    }

    @Override
    public final void d(X_2 holder, int position) {
        LiveChannelViewHolder liveChannelViewHolder = (LiveChannelViewHolder) holder;
        WatchActivity watchActivity = this.activity;
        LiveRoom liveRoom = (LiveRoom) watchActivity.liveRooms.get(position);
        ActivityVideoListBinding activityVideoListBinding = liveChannelViewHolder.binding;
        ((TextView) activityVideoListBinding.titleView).setText(liveRoom.accountId);
        ((TextView) activityVideoListBinding.subtitleView).setText("Live now");
        ((MaterialCardView) activityVideoListBinding.root).setOnClickListener(new ItemClickListener(2, watchActivity, liveRoom));
    }

    @Override
    public final X_2 e(ViewGroup viewGroup, int viewType) {
        h.e(viewGroup, "parent");
        // The numeric IDs are the row layout and its two text views; missingId tracks which one
        // was not found for the error message.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131427382, viewGroup, false);
        int missingId = 2131231323;
        TextView textView = (TextView) l_2.q(inflate, 2131231323);
        if (textView != null) {
            missingId = 2131231324;
            TextView secondTextView = (TextView) l_2.q(inflate, 2131231324);
            if (secondTextView != null) {
                return new LiveChannelViewHolder(new ActivityVideoListBinding((MaterialCardView) inflate, textView, secondTextView, 24));
            }
        }
        // Reached only when a required child view is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
}
