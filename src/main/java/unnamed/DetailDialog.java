/*
 * Builds a plain Dialog from dialog_map_detail once in the constructor and wires its single
 * button. setData fills three text views from a lookup result and works before or after show. The
 * button closes the dialog first and then calls the listener, which may be null.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.radara.location.R;
import com.torteren.location.model.response.ResTraceLookFor;

/**
 * Shows the person found by phone number (name or phone, address, coordinates) with one button
 * that hands over to the listener.
 */
public class DetailDialog {

    public interface DetailDialogListener {
        void onDetailClick();
    }

    public Dialog dialog;
    public DetailDialogListener listener;

    public DetailDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_map_detail);
        dialog.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onDetailClick();
            }
        });
    }

    public void setListener(DetailDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The coordinates are written latitude first, e.g. 30.5,114.3, the reverse of the order
     * LocationSearch sends to the geocoder.
     */
    public void setData(ResTraceLookFor data) {
        ((TextView) dialog.findViewById(R.id.tv_nickname)).setText(AppUtils.getDisplayName(data.getNickname(), data.getPhone()));
        ((TextView) dialog.findViewById(R.id.tv_address)).setText(data.getAddress());
        ((TextView) dialog.findViewById(R.id.tv_coordinate)).setText(data.getLat() + "," + data.getLng());
    }

    public void show() {
        dialog.show();
    }
}
