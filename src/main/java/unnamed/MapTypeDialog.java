/*
 * Builds a new list dialog on every show. Tapping an entry closes the dialog and passes the
 * entry's index to the listener, if one is set. Cancel closes it with nothing reported.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.radara.location.R;

/**
 * Lets the user pick the map type: normal (0), satellite (1) or night (2).
 */
public class MapTypeDialog {

    public interface MapTypeListener {
        void onMapTypeSelected(int index);
    }

    public Context context;
    public MapTypeListener listener;

    public MapTypeDialog(Context context) {
        this.context = context;
    }

    public void setListener(MapTypeListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.map_type_title)
                .setItems(R.array.map_type_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onMapTypeSelected(which);
                    }
                })
                .setNegativeButton(R.string.map_cancel, null)
                .show();
    }
}
