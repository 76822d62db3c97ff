/*
 * Static helpers with no shared state. forEvent and the version and product getters read the
 * user's cid, the package's versionName and the package name. showUpdate builds the update prompt
 * from a ResCheckver reply. The version and product values feed HttpUtil.buildCommonParams.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.radara.location.R;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResCheckver;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics event parameters, the app's version and product name sent with requests, and the update
 * prompt of the version check.
 */
public class AnalyticsParams {

    /** Parameters sent with an analytics event: the event id and the user's cid. */
    public static Map<String, Object> forEvent(String event) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("cid", UserManager.getInstance().getCid());
        return params;
    }

    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package, so the not-found branch only supplies an
            // empty-string fallback.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The product the server knows the app by: its package name. */
    public static String getProductName(Context context) {
        return context.getPackageName();
    }

    /**
     * Names the new version; the update button opens down_url. A forced update (force 1) cannot be
     * cancelled and has no "later" button.
     */
    public static void showUpdate(final Activity activity, final ResCheckver resCheckver) {
        // Only force equal to 1 forces the update; any other value, e.g. 0 or 2, gives a prompt
        // that Back can close and that has a later button.
        boolean force = resCheckver.getForce() == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_message, resCheckver.getVersion()))
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // down_url is opened by whatever app handles ACTION_VIEW for it; when
                            // none does, the exception is only printed.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resCheckver.getDown_url())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
        if (!force) {
            // A null listener still closes the dialog on tap, which is all the later button does.
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }
}
