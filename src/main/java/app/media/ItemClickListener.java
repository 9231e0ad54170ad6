/*
 * Click handler for one video row: while any row is selected, a tap toggles this row's selection;
 * otherwise it hands the entry to the host's callback.
 */
package app.media;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final MediaHost this$0;
    public final int $position;
    public final VideoEntry $r;

    public ItemClickListener(MediaHost mediaHost, int position, VideoEntry entry) {
        this.this$0 = mediaHost;
        this.$position = position;
        this.$r = entry;
    }

    @Override
    public final void onClick(View view) {
        if (!this.this$0.selectedPositions.isEmpty()) {
            this.this$0.toggleSelection(this.$position);
        } else {
            this.this$0.host.invoke(this.$r);
        }
    }
}
