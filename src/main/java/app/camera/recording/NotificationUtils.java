package app.camera.recording;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/** Date formatting for the account screen ("valid until ..."). */
public final class NotificationUtils {
    private NotificationUtils() {
    }

    public static DateTimeFormatter dateFormatter() {
        // Follows the default locale, in medium length.
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
    }
}
