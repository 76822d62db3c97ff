/*
 * Displays candidate places and marks one of them. Once selectedPosition is 0 or more it decides
 * the mark; before that, each model's own isSelected flag does. setSelectedPosition only stores
 * the index, so the caller must refresh the list to redraw. bindToRecyclerView expects the
 * activity's layout to contain R.id.recyclerView.
 */
package unnamed;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.radara.location.R;
import com.torteren.location.model.ChooseAddressModel;

import java.util.List;

/**
 * Nearby place rows of ChooseMapAddressActivity: title and address, the tapped row (or, before any
 * tap, a pre-ticked one) marked.
 */
public class ChooseAddressAdapter extends BaseQuickAdapter<ChooseAddressModel, BaseViewHolder> {

    /**
     * -1 means no row has been tapped yet, which makes convert fall back to isSelected.
     */
    public int selectedPosition = -1;

    public ChooseAddressAdapter(List<ChooseAddressModel> data) {
        super(R.layout.item_choose_address, data);
    }

    /** Puts this adapter on the activity's R.id.recyclerView with a vertical list layout. */
    public void bindToRecyclerView(Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(this);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChooseAddressModel item) {
        // With selectedPosition 2, only the row at position 2 is marked, whatever isSelected says;
        // with -1, every row whose isSelected is true is marked.
        boolean selected = selectedPosition >= 0 ? getItemPosition(item) == selectedPosition : item.isSelected;
        holder.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_subtitle, item.subtitle)
                .setImageResource(R.id.iv_check, selected ? R.drawable.ic_check_on : R.drawable.ic_check_off)
                .setBackgroundResource(R.id.layout_item, selected ? R.drawable.bg_choose_selected : R.color.white);
    }
}
