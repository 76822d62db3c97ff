/*
 * Text field that keeps a search icon on the left and shows a clear icon on the right only while
 * it has focus and holds text; an ACTION_UP inside the clear icon's area empties the text and
 * records the tap in clearPressed.
 */
package com.torteren.location.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.radara.location.R;

public class EditText_Clear extends AppCompatEditText {

	public Drawable clearIcon;                    //清除
	public Drawable searchIcon;            //搜索
	/**
	 * Set by each ACTION_UP: true when that release landed on the clear icon, false otherwise.
	 */
	public boolean clearPressed = false;    //是否点击清除

	public EditText_Clear(Context context) {
		super(context);
		init();
	}

	public final void init() {
		clearIcon = getResources().getDrawable(R.drawable.clear);								//清除图标
		searchIcon = getResources().getDrawable(R.drawable.search);								//搜索图标
		// Starts with only the search icon; the clear icon appears later through
		// setClearIconVisible.
		setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
	}

	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {

			boolean visible = length() > 0;
			setClearIconVisible(visible);

		} else {
			// Losing focus always hides the clear icon, even when text remains.
			setClearIconVisible(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start,
	                             int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		boolean visible = false;
		if (hasFocus()) {
			visible = text.length() > 0;
		}
		setClearIconVisible(visible);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only while the clear icon shows: the hit strip is clearIcon's bounds width, measured
			// inward from the right padding edge. clearPressed is rewritten on every ACTION_UP.
			if (getCompoundDrawables()[2] != null &&
					event.getX() <= (this.getWidth() - this.getPaddingRight()) &&
					event.getX() >= (this.getWidth() - this.getPaddingRight() - clearIcon.getBounds().width())) {
				// Emptying the text runs onTextChanged, which hides the clear icon since the
				// length is now 0.
				setText("");
				clearPressed = true;
			} else {
				clearPressed = false;
			}
		}
		return super.onTouchEvent(event);
	}



	public void setClearIconVisible(boolean visible) {
		// The right-hand slot, index 2, is the one onTouchEvent checks, so hiding the icon there
		// also disables the clear tap.
		setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, visible ? clearIcon : null, null);
	}

	public EditText_Clear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditText_Clear(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

}
