/*
 * Binds a mixed list whose first cell type holds a phone input and whose other rows are
 * application records. convert picks its branch by item type, and each type's layout is registered
 * in the constructor. The header shows the number given to setPhone when bound and sends whatever
 * is typed when invite is tapped. Record rows route delete to one listener and invite-again to the
 * other. The number must be set before rows are bound, or the list rebound after a change.
 */
package unnamed;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torteren.location.model.response.ResApplyItem;
import com.radara.location.R;

import java.util.List;

/**
 * The apply list: a top row with a phone field and an invite button, then one row per application
 * with its phone, status (0 待同意, 1 已拒绝, 2 已同意), delete and invite again.
 */
public class ApplyAdapter extends BaseMultiItemQuickAdapter<ResApplyItem, BaseViewHolder> {
    /**
     * Indexed by status code, so the order of this array must stay 0, 1, 2.
     */
    private static final int[] STATUS = {R.string.apply_status_waiting, R.string.apply_status_refused, R.string.apply_status_agreed};
    private ApplyItemListener deleteListener;
    private ApplyItemListener inviteListener;
    private String phone;

    public ApplyAdapter(List<ResApplyItem> data) {
        super(data);
        addItemType(ResApplyItem.TopCell, R.layout.item_apply_top);
        addItemType(ResApplyItem.ItemCell, R.layout.item_apply);
    }

    public void setDeleteListener(ApplyItemListener listener) {
        deleteListener = listener;
    }

    public void setInviteListener(ApplyItemListener listener) {
        inviteListener = listener;
    }

    /** Number put into the top row's phone field. */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ResApplyItem item) {
        if (item.getItemType() == ResApplyItem.TopCell) {
            EditText input = holder.getView(R.id.et_apply_phone);
            input.setText(phone);
            // Reads the field at tap time and trims it, so edits made after binding are what gets
            // sent.
            holder.getView(R.id.btn_apply_invite).setOnClickListener(
                    v -> inviteListener.invitePhone(input.getText().toString().trim()));
            return;
        }
        holder.setText(R.id.tv_apply_phone, item.getPhone());
        int status = item.getStatus();
        // A status outside 0..2, such as 3 or -1, shows an empty label instead of indexing past
        // the array.
        holder.setText(R.id.tv_apply_status, status >= 0 && status < STATUS.length ? getContext().getString(STATUS[status]) : "");
        holder.getView(R.id.btn_apply_delete).setOnClickListener(v -> deleteListener.onDeleteItem(item));
        holder.getView(R.id.btn_apply_again).setOnClickListener(v -> inviteListener.onInviteItem(item));
    }
}
