/*
 * Fills one plan row from ResPayment: the plan name, the price and original price with a currency
 * sign, the per-day price, the discount and the labels. The recommend flag alone decides the
 * highlight. The adapter therefore keeps no selection of its own, and changing the selection means
 * changing the flags and rebinding.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.radara.location.R;
import com.torteren.location.model.response.ResPayment;

import java.util.List;

/**
 * Rows of the VIP plans on UnlockActivity; the plan whose recommend flag is set is the selected one
 * and is drawn highlighted.
 */
public class PaymentAdapter extends BaseQuickAdapter<ResPayment, BaseViewHolder> {

    /**
     * The context is not kept; the row layout comes from the caller.
     */
    public PaymentAdapter(Context context, int layoutResId, List<ResPayment> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ResPayment item) {
        boolean selected = item.getRecommend();
        holder.setText(R.id.tv_payment, item.getPayment())
                .setText(R.id.tv_price, "￥" + item.getPrice())
                .setText(R.id.tv_ori_price, "￥" + item.getOri_price())
                .setText(R.id.tv_daypay, item.getDaypay())
                .setText(R.id.tv_discount, item.getDiscount())
                .setGone(R.id.tv_discount, TextUtils.isEmpty(item.getDiscount()))
                .setText(R.id.tv_labels, item.getLabels() == null ? "" : TextUtils.join("  ", item.getLabels()))
                .setBackgroundResource(R.id.layout_payment, selected ? R.drawable.bg_payment_selected : R.drawable.bg_payment_normal)
                .setTextColorRes(R.id.tv_price, selected ? R.color.red : R.color.black);
        TextView oriPrice = holder.getView(R.id.tv_ori_price);
        // The strike flag is OR-ed into the current flags, so the other paint flags stay. Setting
        // it again on a recycled row changes nothing.
        oriPrice.setPaintFlags(oriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
