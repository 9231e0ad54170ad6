package app.media;

import com.google.android.material.card.MaterialCardView;

import n0.X_2;
import viewbinding.ActivityVideoListBinding;

/**
 * Holds the card binding for one live room row so binding needs no view lookups.
 */
public final class LiveChannelViewHolder extends X_2 {
    public final ActivityVideoListBinding binding;

    public LiveChannelViewHolder(ActivityVideoListBinding activityVideoListBinding) {
        super((MaterialCardView) activityVideoListBinding.root);
        this.binding = activityVideoListBinding;
    }
}
