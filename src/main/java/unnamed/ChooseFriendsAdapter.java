/*
 * Displays selectable friends. It keeps no index, so any number of rows can be marked, and
 * changing a mark means flipping that model's isSelected and refreshing. bindToRecyclerView
 * expects R.id.recyclerView in the activity's layout.
 */
package unnamed;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.radara.location.R;
import com.torteren.location.model.ChooseFriendModel;

import java.util.List;

/**
 * Friend rows of ChooseFriendsActivity: name and phone, with a tick that shows the row's isSelected.
 */
public class ChooseFriendsAdapter extends BaseQuickAdapter<ChooseFriendModel, BaseViewHolder> {

    public ChooseFriendsAdapter(List<ChooseFriendModel> data) {
        super(R.layout.item_choose_friend, data);
    }

    /** Puts this adapter on the activity's R.id.recyclerView with a vertical list layout. */
    public void bindToRecyclerView(Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(this);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChooseFriendModel item) {
        // The label is nickname(phone), such as nick(123), or the phone alone when the nickname is
        // empty.
        holder.setText(R.id.tv_nickname, AppUtils.formatNamePhone(item.nickname, item.phone))
                .setImageResource(R.id.iv_check, item.isSelected ? R.drawable.ic_check_on : R.drawable.ic_check_off)
                .setBackgroundResource(R.id.layout_item, item.isSelected ? R.drawable.bg_choose_selected : R.color.white);
    }
}
