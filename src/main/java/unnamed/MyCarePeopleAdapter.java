/*
 * Binds only the person rows. The log-in and unlock rows are fixed layouts registered in the
 * constructor, so convert returns at once for them. Each item's getItemType must be one of the
 * three registered types.
 */
package unnamed;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.radara.location.R;
import com.torteren.location.model.response.ResMyCarePeople;

import java.util.List;

/**
 * Rows of the care tab: the log-in row, the unlock row and one row per person (name or phone,
 * battery, network and the time of the last position).
 */
public class MyCarePeopleAdapter extends BaseMultiItemQuickAdapter<ResMyCarePeople, BaseViewHolder> {

    public MyCarePeopleAdapter(List<ResMyCarePeople> data) {
        super(data);
        addItemType(ResMyCarePeople.UnLoginCell, R.layout.item_care_people_login);
        addItemType(ResMyCarePeople.UnlockCell, R.layout.item_care_people_unlock);
        addItemType(ResMyCarePeople.ItemCell, R.layout.item_care_people);
    }

    @Override
    protected void convert(BaseViewHolder holder, ResMyCarePeople item) {
        // The two fixed rows have no fields to fill.
        if (item.getItemType() != ResMyCarePeople.ItemCell) {
            return;
        }
        holder.setText(R.id.tv_nickname, AppUtils.getDisplayName(item.getNickname(), item.getPhone()));
        holder.setText(R.id.tv_battery, getContext().getString(R.string.care_battery, item.getBattery()));
        holder.setText(R.id.tv_network, getContext().getString(R.string.care_network, item.getNetwork()));
        // The network and position lines are hidden when their value is null or empty, rather than
        // showing a label with nothing after it.
        holder.setGone(R.id.tv_network, TextUtils.isEmpty(item.getNetwork()));
        holder.setText(R.id.tv_position, getContext().getString(R.string.care_position, item.getPosition()));
        holder.setGone(R.id.tv_position, TextUtils.isEmpty(item.getPosition()));
    }
}
