/*
 * ListView measured with an AT_MOST height far beyond any screen, so it sizes to fit all rows
 * instead of the height its parent offers.
 */
package com.torteren.location.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SearchListView extends ListView {

    /** 以足够大的 AT_MOST 高度测量，使列表展开显示全部条目 **/
    @Override
    public void onMeasure(final int aWidthMeasureSpec,final  int aHeightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to fit
        // the remaining 30.
        final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(aWidthMeasureSpec, expandSpec);
    }

    public SearchListView(final Context aContext, final AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public SearchListView(final Context aContext) {
        super(aContext);
    }

    public SearchListView(final Context aContext, final AttributeSet aAttrs, final int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
    }
}
