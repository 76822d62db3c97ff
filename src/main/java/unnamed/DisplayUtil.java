package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting of values for display.
 */
public class DisplayUtil {

    /** The time in milliseconds written in pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
