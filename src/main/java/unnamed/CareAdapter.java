/*
 * Binds each permission record to a row and wires its buttons. Edit goes through the list
 * library's child-click mechanism, while hide and delete call the two CareItemListener instances
 * directly. An empty-state text view is built when the adapter is attached to a RecyclerView,
 * using the id from setEmptyViewId, so that id must be set before attaching.
 */
package unnamed;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torteren.location.model.response.ResCareList;
import com.radara.location.R;

import java.util.List;

/**
 * Rows of the people who may see my position: name and phone, an edit control (reported as item
 * child click), a hide toggle showing the current state, and delete.
 */
public class CareAdapter extends BaseQuickAdapter<ResCareList, BaseViewHolder> {
    private CareItemListener deleteListener;
    private CareItemListener hideListener;
    private int emptyViewId;

    public CareAdapter(List<ResCareList> data) {
        super(R.layout.item_care, data);
        // Only edit is registered for item-child-click callbacks; hide and delete get plain click
        // listeners in convert.
        addChildClickViewIds(R.id.btn_care_edit);
    }

    public void setDeleteListener(CareItemListener listener) {
        deleteListener = listener;
    }

    public void setHideListener(CareItemListener listener) {
        hideListener = listener;
    }

    /** Id given to the "empty" view shown while the list has no rows. */
    public void setEmptyViewId(int id) {
        emptyViewId = id;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Built anew on each attach with 40 px padding on every side; the library shows it
        // whenever the data is empty.
        TextView empty = new TextView(recyclerView.getContext());
        empty.setId(emptyViewId);
        empty.setPadding(40, 40, 40, 40);
        empty.setText(R.string.care_empty);
        setEmptyView(empty);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ResCareList item) {
        holder.setText(R.id.tv_care_name, item.getNickname());
        holder.setText(R.id.tv_care_phone, item.getPhone());
        // A hide value of 1 shows the on label; any other value, such as 0, shows the off label.
        holder.setText(R.id.btn_care_hide, item.getHide() == 1 ? R.string.care_hide_on : R.string.care_hide_off);
        holder.getView(R.id.btn_care_hide).setOnClickListener(v -> hideListener.onToggleHide(item));
        holder.getView(R.id.btn_care_delete).setOnClickListener(v -> deleteListener.onDeleteClick(item));
    }
}
