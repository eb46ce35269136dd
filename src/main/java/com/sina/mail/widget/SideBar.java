/*
 * Draws the 27 index labels in equal-height rows and maps a touch's y position to one of those
 * rows. onTouchEvent stores the touched row in choose, but only when the row changes. It then
 * notifies the listener, shows the letter in the optional TextView and redraws. onDraw reads
 * choose to colour and bold that row. Release or cancel resets choose to -1 and hides the
 * TextView.
 */
package com.sina.mail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条: A-Z和#从上到下平均排列,
 * 手指按到或滑过一个字母时通知SideBarListener, 并在setTextView给的TextView中放大显示该字母.
 */
public class SideBar extends View {

	/**
	 * The array order fixes the row order, so index 26 is "#" at the bottom.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 当前按到的字母, -1表示没有
	private int choose = -1;
	/**
	 * Optional; every use checks it for null first.
	 */
	private TextView textView;
	/**
	 * Optional; when it is null, touches still highlight a row but nobody is told.
	 */
	private SideBarListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// The size is given in sp, so it follows the user's font scale, e.g. 12sp at scale 1.0 and
		// density 2 gives 24px.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	/**
	 * @param textView 按住时显示当前字母的TextView, 松开后隐藏
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setListener(SideBarListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each row gets an equal share of the height, e.g. 540px / 27 = 20px per row.
		float letterHeight = (float) getHeight() / LETTERS.length;
		// This centres the text vertically in its row, since ascent is negative. Example: row 20,
		// ascent -14, descent 4 gives (20 + 14 - 4) / 2 = 15, so the glyphs span y 1 to 19.
		float baseline = (letterHeight - paint.ascent() - paint.descent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			canvas.drawText(LETTERS[i], getWidth() / 2f, letterHeight * i + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Example: y = 300 on a 540px view gives 300 / 540 * 27 = 15.0, so row 15 is "P". A y
			// just above the top truncates toward zero and still gives row 0. A y past the bottom
			// gives 27 or more and is dropped by the check below.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Sliding within the same row sends no repeat callback.
			if (index >= 0 && index < LETTERS.length && index != choose) {
				choose = index;
				if (listener != null) {
					listener.scrollToLetter(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			// Returning true on ACTION_DOWN is what lets the later MOVE and UP events reach this
			// view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
