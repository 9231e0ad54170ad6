// Opens a screen of the app under Robolectric (the host), performs the steps given on the command line, then
// prints the texts on screen and writes a PNG of the window to target/start/<Screen>.png.
// Arguments: [Screen] [type:<view id>=<text>] [click:<view id>] [wait:<seconds>] ... (Screen defaults to LoginActivity)
package braritia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // made on first use, after the key store is installed
public final class StartScreen {
    static {
        // Runs at class load, before the lazily made application exists.
        braritia.keystore.AndroidKeyStoreProvider.install();
    }

    private Activity activity;

    @Test
    public void start() throws Exception {
        // With no arguments this gives one empty string, which the check below handles.
        String[] args = System.getProperty("start.args", "").split("\n");
        int first = 0;
        String screen = "LoginActivity";
        // Steps always contain a colon, so a first argument without one is taken as the screen
        // name.
        if (args.length > 0 && !args[0].isEmpty() && !args[0].contains(":")) {
            screen = args[0];
            first = 1;
        }
        // Screen names are simple class names in com.braritia.ui.
        open(new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.braritia.ui." + screen)));
        for (int i = first; i < args.length; i++) {
            String step = args[i];
            if (step.startsWith("type:")) {
                // Limit 2, so an "=" inside the typed text is kept.
                String[] kv = step.substring(5).split("=", 2);
                ((TextView) find(kv[0])).setText(kv[1]);
            } else if (step.startsWith("click:")) {
                find(step.substring(6)).performClick();
            } else if (step.startsWith("wait:")) {
                // The requested wait comes first, then the usual half-second after every step.
                settle(Double.parseDouble(step.substring(5)));
            }
            // Every step is followed by a settle, which also opens whatever screen the step
            // started.
            settle(0.5);
        }
        show();
    }

    private void open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        activity = controller.setup().get();
        settle(0.5);
    }

    /** Lets the main looper and the app's background work run, and follows any screen the app opened. */
    private void settle(double seconds) throws Exception {
        // The loop runs at least once, so even a zero-second wait idles the looper and sleeps 50
        // ms.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // Only the next started activity is followed. open replaces activity, so later steps and
        // the picture use the new screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        }
    }

    private View find(String idName) {
        // Ids are looked up by name in the app's package. An unknown name gives 0, findViewById
        // then returns null, and the error below names the screen.
        int id = activity.getResources().getIdentifier(idName, "id", "com.braritia");
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    private void show() throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        print(root);
        // At least 1 × 1, since Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start", activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // Hidden views and everything under them are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = "";
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // a view without an id, or with one made at run time
            }
            // An empty field prints its hint instead.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + (id.isEmpty() ? "" : "[" + id + "] ") + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
