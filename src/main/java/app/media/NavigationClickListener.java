/*
 * Opens one of four screens from the main activity when a view is clicked, with the kind fixed at
 * construction choosing which activity starts.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.braritia.ui.AccountActivity;
import com.braritia.ui.GoLiveActivity;
import com.braritia.ui.MainActivity;
import com.braritia.ui.VideoListActivity;
import com.braritia.ui.WatchActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public NavigationClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.activity;
        // kind 0 opens WatchActivity, 1 opens VideoListActivity and 2 opens GoLiveActivity; any
        // other value, including negatives, opens AccountActivity.
        switch (this.kind) {
            case 0:
                {
                    int mode = MainActivity.MODE_NONE;
                    // Each explicit intent is started from the activity context, so no new-task
                    // flag is needed.
                    context.startActivity(new Intent(context, WatchActivity.class));
                    return;
                }
            case 1:
                {
                    int mode = MainActivity.MODE_NONE;
                    context.startActivity(new Intent(context, VideoListActivity.class));
                    return;
                }
            case 2:
                {
                    int mode = MainActivity.MODE_NONE;
                    context.startActivity(new Intent(context, GoLiveActivity.class));
                    return;
                }
            default:
                {
                    int mode = MainActivity.MODE_NONE;
                    context.startActivity(new Intent(context, AccountActivity.class));
                    return;
                }
        }
    }
}
