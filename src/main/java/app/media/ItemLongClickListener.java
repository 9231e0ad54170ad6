/*
 * Long-press handler that toggles its row's selection; returning true consumes the press, so
 * Android does not also deliver a normal click.
 */
package app.media;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MediaHost this$0;
    public final int $position;

    public ItemLongClickListener(MediaHost mediaHost, int position) {
        this.this$0 = mediaHost;
        this.$position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.this$0.toggleSelection(this.$position);
        return true;
    }
}
