package app.media;

import android.graphics.Bitmap;

import com.braritia.databinding.ItemVideoBinding;

import kotlin.jvm.internal.Intrinsics;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for video rows; the binding root is the item view.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ItemVideoBinding model;

    public ItemViewHolder(ItemVideoBinding model) {
        super(model.root);
        this.model = model;
    }

    /** Shows a loaded thumbnail if the row still shows the entry it was loaded for. */
    public final void showThumbnail(int position, Bitmap bitmap) {
        if (Intrinsics.areEqual(model.thumbnail.getTag(), position)) {
            model.thumbnail.setImageBitmap(bitmap);
        }
    }
}
