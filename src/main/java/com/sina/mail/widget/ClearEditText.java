/*
 * Shows a clear icon in the right compound-drawable slot only while the field is focused and not
 * empty. The icon is recomputed after every focus or text change, and a touch that ends over that
 * slot empties the text. Any left, top and bottom drawables are kept.
 */
package com.sina.mail.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除图标的输入框: 有焦点且有内容时右侧显示清除图标, 点图标清空内容.
 * 图标取布局的drawableRight, 没有时用系统的清除图标.
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable, in the order left, top, right, bottom.
		Drawable drawable = getCompoundDrawables()[2];
		if (drawable == null) {
			drawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// Sizes the icon at 1.5 times the text size, e.g. 16 px text gives a 24x24 icon; bounds
		// must be set because setCompoundDrawables uses them as given.
		int size = (int) (getTextSize() * 1.5f);
		drawable.setBounds(0, 0, size, size);
		clearDrawable = drawable;
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit zone runs from the right edge of the text area to the inner edge of the right
		// padding, which covers the icon and its drawable padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	private void updateClearIcon() {
		// 父类构造时 (设置初始文字) 图标还没有准备好
		if (clearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = isFocused() && length() > 0 ? clearDrawable : null;
		// The drawables are set only on a change, so typing further characters does not trigger a
		// relayout each time.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
