/*
 * Stateless static helpers used across the screens, each independent of the others. The
 * display-name helpers fall back to the phone when the nickname is empty. The time helpers build a
 * fresh formatter with the default locale on every call.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: rounding, display names, time formatting (milliseconds), installed-app
 * check, dialing and string lookup.
 */
public class AppUtils {

    /** Half-up rounding to the given number of decimals, e.g. round(30.123456, 5) = 30.12346. */
    public static double round(double value, int scale) {
        // Going through Double.toString rounds the printed decimal: 2.675 to 2 places gives 2.68,
        // while new BigDecimal(2.675) would hold 2.67499… and give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** The nickname when it is not empty, else the phone. */
    public static String getDisplayName(String nickname, String phone) {
        return TextUtils.isEmpty(nickname) ? phone : nickname;
    }

    /** The nickname followed by the phone in brackets, or the phone alone without a nickname. */
    public static String formatNamePhone(String nickname, String phone) {
        return TextUtils.isEmpty(nickname) ? phone : nickname + "(" + phone + ")";
    }

    /** The time in milliseconds written in pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long millis, String pattern) {
        // A new formatter is made each call because SimpleDateFormat keeps mutable state and
        // cannot be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Milliseconds of the time written in pattern, 0 when it does not parse. */
    public static long parseTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            // Unparseable text, such as "abc" for pattern yyyy-MM-dd, ends here and yields 0.
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Required when context is not an activity, such as the application context, which cannot
        // start an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
