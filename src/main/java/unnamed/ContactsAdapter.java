/*
 * Binds each emergency contact to a row and forwards taps. The send and delete buttons call the
 * ContactActionListener with the row's item at tap time. A tap elsewhere on the row goes to the
 * plain click listener, which gets only the view and is captured when the row is bound, so it must
 * be set before rows are shown.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torteren.location.model.response.ResContactPeople;
import com.radara.location.R;

import java.util.List;

/**
 * Emergency contact rows: name, phone, "send message" (only where the server allows it) and delete.
 */
public class ContactsAdapter extends BaseQuickAdapter<ResContactPeople, BaseViewHolder> {
    private ContactActionListener actionListener;
    private View.OnClickListener clickListener;

    public ContactsAdapter(List<ResContactPeople> data) {
        super(R.layout.item_contact, data);
    }

    public void setActionListener(ContactActionListener listener) {
        actionListener = listener;
    }

    /** Listener for a tap on a whole row. */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ResContactPeople item) {
        holder.setText(R.id.tv_contact_name, item.getNickname());
        holder.setText(R.id.tv_contact_phone, item.getPhone());
        // When can_send is false the send button is gone and takes no space, so it cannot be
        // tapped.
        holder.setGone(R.id.btn_contact_send, !item.isCan_send());
        holder.getView(R.id.btn_contact_send).setOnClickListener(v -> actionListener.onSendMessage(item));
        holder.getView(R.id.btn_contact_delete).setOnClickListener(v -> actionListener.onDelete(item));
        holder.itemView.setOnClickListener(clickListener);
    }
}
