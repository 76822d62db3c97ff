package com.torteren.location.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** EditText_Clear's clear icon and SearchListView's full height. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void clearIconShowsWhileFocusedWithTextAndClears() {
        EditText_Clear edit = new EditText_Clear(activity);
        activity.setContentView(edit);
        edit.setText("abc");
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        assertSame(edit.clearIcon, edit.getCompoundDrawables()[2]);
        edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 400, 100);
        long now = SystemClock.uptimeMillis();
        float x = 400 - edit.getPaddingRight() - 2;
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);

        // Once the icon is hidden (focus lost), a tap on its place keeps the text.
        edit.setFocusable(false);
        edit.setText("xyz");
        assertNull(edit.getCompoundDrawables()[2]);
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals("xyz", edit.getText().toString());
    }

    @Test
    public void searchListViewMeasuresAllRows() {
        SearchListView list = new SearchListView(activity);
        list.setDividerHeight(0);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[30]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return row;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(30 * 40, list.getMeasuredHeight());
    }
}
