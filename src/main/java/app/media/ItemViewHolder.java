package app.media;

import binding.ItemVideoBinding;

import recycler.RecyclerViewHolder;

/**
 * Holder for video rows; the binding root is the item view.
 */
public final class ItemViewHolder extends RecyclerViewHolder {
    public final ItemVideoBinding model;

    public ItemViewHolder(ItemVideoBinding model) {
        super(model.root);
        this.model = model;
    }
}
