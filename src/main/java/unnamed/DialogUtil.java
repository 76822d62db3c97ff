/*
 * showLoading builds and shows the dialog immediately and returns it. The caller keeps it and
 * later passes it to dismiss. dismiss checks the dialog and its activity first, so it can be
 * called from a request callback that arrives late.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The small non-cancelable loading dialog (a spinner and a text) that screens show while a request
 * runs.
 */
public class DialogUtil {

    public static Dialog showLoading(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, e.g. 48 px at density 3, used for the outer padding and the gap before
        // the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(pad, 0, 0, 0);
        layout.addView(textView);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        // Back presses and outside taps do not close it, so only dismiss ends it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Does nothing for null, for a closed dialog, or when its activity is already destroyed. */
    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        // A dialog's context can be a wrapper, such as a themed context around the activity;
        // unwrapping reaches the activity itself.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Dismissing a dialog whose activity is destroyed can throw, because its window is already
        // gone.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        dialog.dismiss();
    }
}
