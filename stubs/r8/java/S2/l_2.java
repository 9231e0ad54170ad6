// Stand-in for the R8 name S2.l_2 that the first commit calls: q is AndroidX ViewBinding's
// ViewBindings.findChildViewById, to which it hands on.
package S2;

import android.view.View;
import androidx.viewbinding.ViewBindings;

public final class l_2 {
    private l_2() {
    }

    public static View q(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
