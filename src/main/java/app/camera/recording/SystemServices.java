/*
 * Mostly one-line static wrappers over Android platform calls: a microphone permission check,
 * building a camera2 InputConfiguration and a Keystore key spec builder, and looking up the
 * camera, power, clipboard and window system services from an application or a given activity. The
 * service getters return the service typed as Object, so callers cast it themselves.
 */
package app.camera.recording;

import android.app.Application;
import android.content.ClipboardManager;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.InputConfiguration;
import android.os.PowerManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.WindowManager;

import com.braritia.ui.GoLiveActivity;
import com.braritia.ui.LoginActivity;

public abstract class SystemServices {
    public static int recordAudioPermission(Application application) {
        // Returns PackageManager.PERMISSION_GRANTED when the app holds the microphone permission,
        // otherwise PERMISSION_DENIED.
        return application.checkSelfPermission("android.permission.RECORD_AUDIO");
    }

    public static InputConfiguration createInputConfiguration(int width, int height, int format) {
        return new InputConfiguration(width, height, format);
    }

    public static KeyGenParameterSpec.Builder newKeyGenBuilder(String alias) {
        return new KeyGenParameterSpec.Builder(alias, 3);
    }

    public static Object getCameraManager(Application application) {
        return application.getSystemService(CameraManager.class);
    }

    public static Object getPowerManager(GoLiveActivity activity) {
        return activity.getSystemService(PowerManager.class);
    }

    public static Object getClipboardManager(LoginActivity activity) {
        return activity.getSystemService(ClipboardManager.class);
    }

    public static void doNothing() {
    }

    public static Object getWindowManager(Application application) {
        return application.getSystemService(WindowManager.class);
    }
}
