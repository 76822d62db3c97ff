/*
 * Wraps an AlertDialog.Builder. The setters only configure the builder, show builds and displays a
 * dialog, and dismiss closes the last dialog shown. Setters must therefore run before show; one
 * called afterwards affects only the next show. A button click closes the dialog by AlertDialog's
 * own behavior and passes this wrapper to the listener when one was given.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A title, a message, and a cancel and a confirm button, each reporting to its listener.
 */
public class ConfirmDialog {

    public interface OnCancelListener {
        void onCancel(ConfirmDialog dialog);
    }

    public interface OnConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    private final AlertDialog.Builder builder;
    /**
     * Null until show runs, so dismiss before show does nothing; each show replaces it with the
     * new dialog.
     */
    private AlertDialog dialog;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setCancelButton(String text, final OnCancelListener listener) {
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // A null listener is allowed; the button then only closes the dialog.
                if (listener != null) {
                    listener.onCancel(ConfirmDialog.this);
                }
            }
        });
    }

    public void setConfirmButton(String text, final OnConfirmListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog.this);
                }
            }
        });
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
