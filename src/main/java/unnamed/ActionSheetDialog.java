/*
 * show builds the whole sheet in code: a white vertical layout gets an optional grey title row,
 * one row per item and a final cancel row, in that order. The dialog window is pinned to the
 * bottom at full width. Item rows close the dialog before calling the listener with their index,
 * while the cancel row only closes it. The shown dialog is returned so the caller can close it
 * early.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet listing a title, the items and a cancel row; a tap on an item reports its index and
 * closes the sheet.
 */
public class ActionSheetDialog {

    public interface ActionSheetListener {
        void onItemClick(int which);
    }

    public static Dialog show(Context context, String title, String[] items, String cancelText,
                              final ActionSheetListener listener, DialogInterface.OnDismissListener dismissListener) {
        // Final so the click listeners below can capture it and dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The title row gets no click listener, so taps on it do nothing.
        if (title != null) {
            TextView titleView = row(context, layout, title);
            titleView.setTextColor(Color.GRAY);
        }
        for (int i = 0; i < items.length; i++) {
            // Captured copy of the loop index; the third item, for example, reports 2.
            final int which = i;
            row(context, layout, items[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(which);
                    }
                }
            });
        }
        // A null cancelText falls back to the built-in label.
        row(context, layout, cancelText == null ? "取消" : cancelText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        // Runs for every way the sheet closes, including an item tap, the cancel row and Back.
        dialog.setOnDismissListener(dismissListener);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView so the window spans the screen width and wraps the rows'
        // height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    private static TextView row(Context context, LinearLayout parent, String text) {
        TextView view = new TextView(context);
        // 14 dp converted to pixels, e.g. 42 px at density 3; the cast drops any fraction.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setText(text);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
