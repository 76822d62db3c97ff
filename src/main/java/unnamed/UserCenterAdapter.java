/*
 * Binds each UserCenter item's icon resource and name into the caller's layout, which must contain
 * iv_item_icon and tv_item_name; the context argument is not kept.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torteren.location.model.UserCenter;
import com.radara.location.R;

import java.util.List;

/**
 * Menu rows of the user centre and the settings screen: the item's icon and its name.
 */
public class UserCenterAdapter extends BaseQuickAdapter<UserCenter, BaseViewHolder> {

    public UserCenterAdapter(Context context, int layoutResId, List<UserCenter> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, UserCenter item) {
        holder.setImageResource(R.id.iv_item_icon, item.getIcon());
        holder.setText(R.id.tv_item_name, item.getName());
    }
}
