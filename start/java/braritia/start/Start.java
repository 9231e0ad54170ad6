// The start: brings the stand-ins up (the backend replacement, unless one already listens on its port) and runs
// StartScreen under Robolectric, which opens the app the way a phone would. Run by start.sh; see README.md.
package braritia.start;

import braritia.backend.BackendServer;
import java.net.Socket;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {
    public static void main(String[] args) throws Exception {
        // JUnitCore passes no arguments to a test, so they go through a system property that
        // StartScreen splits on newlines.
        System.setProperty("start.args", String.join("\n", args));
        BackendServer backend = null;
        // A connection to port 443 succeeds only if something already listens there; that backend
        // is used and never stopped.
        try (Socket probe = new Socket("127.0.0.1", 443)) {
            System.out.println("backend replacement: already running on 127.0.0.1:443");
        } catch (Exception notRunning) {
            backend = new BackendServer();
            backend.start();
        }
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (backend != null) {
            backend.stop();
        }
        // The exit status tells start.sh whether the run passed; System.exit also ends any threads
        // still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
