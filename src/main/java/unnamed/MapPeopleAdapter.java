/*
 * Binds each cared-for person to a cell. The label falls back to the phone through
 * AppUtils.getDisplayName. The avatar is loaded by Glide from the head icon URL, with the
 * placeholder head shown until it arrives.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.radara.location.R;
import com.torteren.location.model.response.ResMyCarePeople;

import java.util.List;

/**
 * The map tab's horizontal people row: one cell per person with the avatar (or the placeholder
 * head) and the nickname (or the phone).
 */
public class MapPeopleAdapter extends BaseQuickAdapter<ResMyCarePeople, BaseViewHolder> {

    public MapPeopleAdapter(Context context, List<ResMyCarePeople> data) {
        super(R.layout.item_map_header2, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ResMyCarePeople item) {
        holder.setText(R.id.tv_nickname, AppUtils.getDisplayName(item.getNickname(), item.getPhone()));
        ImageView icon = holder.getView(R.id.iv_icon);
        // An empty URL skips Glide and sets the placeholder directly, so no load is started for a
        // missing icon.
        if (TextUtils.isEmpty(item.getHeadicon())) {
            icon.setImageResource(R.drawable.ic_head_place);
        } else {
            Glide.with(getContext()).load(item.getHeadicon()).placeholder(R.drawable.ic_head_place).into(icon);
        }
    }
}
