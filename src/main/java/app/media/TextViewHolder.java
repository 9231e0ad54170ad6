package app.media;

import android.widget.TextView;

import recycler.RecyclerViewHolder;

/**
 * Holder for rows that are a single TextView, such as headers.
 */
public final class TextViewHolder extends RecyclerViewHolder {
    public final TextView textView;

    public TextViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
