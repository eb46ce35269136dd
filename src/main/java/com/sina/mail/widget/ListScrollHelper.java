/*
 * Turns a mostly horizontal swipe on an item row of a SearchListView into showing that row's
 * delete button. A tap on that button is reported to FileSelectListener with a 1-based index. It
 * works when set as the list's touch listener, with getScrollListener's listener as the list's
 * scroll listener, so any scroll hides the button. At most one button is open, and the next down
 * anywhere is consumed only to hide it. Once a swipe is recognized, the list receives a
 * synthesized cancel so its press or long press stops.
 */
package com.sina.mail.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.sina.mail.R;

/**
 * 列表行的左右滑动: 在一行上横向滑动时显示该行的删除按钮 (R.id.delBtn),
 * 点删除按钮时通知FileSelectListener; 点其他地方或滚动列表时收起按钮.
 */
public class ListScrollHelper implements View.OnTouchListener {

	private final SearchListView listView;
	private final int touchSlop;
	private FileSelectListener fileSelectListener;

	private float downX;
	private float downY;
	private int downPosition = AbsListView.INVALID_POSITION;
	// 本次触摸是横向滑动 (或用来收起按钮的点击), 不再交给列表
	private boolean consumed;

	// 当前显示的删除按钮及其行号 (从1开始)
	private View shownButton;
	private int shownPosition;

	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = shownPosition;
			// The button is hidden before the listener is notified, so the listener sees no button
			// open.
			hideButton();
			if (fileSelectListener != null) {
				fileSelectListener.deleteFile(position);
			}
		}
	};

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Both touch scrolling and flinging count as not idle.
			if (scrollState != SCROLL_STATE_IDLE) {
				hideButton();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	public ListScrollHelper(SearchListView listView) {
		this.listView = listView;
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/**
	 * 列表滚动时收起删除按钮
	 */
	public AbsListView.OnScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setFileSelectListener(FileSelectListener listener) {
		this.fileSelectListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downPosition = listView.pointToPosition((int) downX, (int) downY);
			consumed = false;
			// 按钮显示时, 点别处只收起按钮
			if (shownButton != null) {
				hideButton();
				// Consuming the down keeps the list from treating this tap as a row click.
				consumed = true;
			}
			return consumed;
		case MotionEvent.ACTION_MOVE:
			if (!consumed && isItemRow(downPosition)) {
				float dx = Math.abs(event.getX() - downX);
				float dy = Math.abs(event.getY() - downY);
				// A swipe needs to pass the touch slop and be more than twice as wide as tall,
				// e.g. with a slop of 16, dx 30 and dy 10 counts, while dx 30 and dy 20 does not.
				if (dx > touchSlop && dx > dy * 2) {
					consumed = true;
					showButton(downPosition);
					// 取消列表的点击和长按
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			// Once consumed, the remaining moves and the up also return true, so the list does not
			// see them; the flag is reset at the next down.
			return consumed;
		default:
			return consumed;
		}
	}

	private boolean isItemRow(int position) {
		return position != AbsListView.INVALID_POSITION && position >= listView.getHeaderViewsCount()
				&& position < listView.getCount() - listView.getFooterViewsCount();
	}

	private void showButton(int position) {
		// Only visible rows have child views; a row that scrolled away gets no button.
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		View button = row == null ? null : row.findViewById(R.id.delBtn);
		if (button == null) {
			return;
		}
		button.setVisibility(View.VISIBLE);
		// The listener is set each time because list row views are reused.
		button.setOnClickListener(deleteClickListener);
		// With one list header, list position 1 becomes row 1.
		shownButton = button;
		// 行号不计列表头, 从1开始
		shownPosition = position - listView.getHeaderViewsCount() + 1;
	}

	private void hideButton() {
		if (shownButton != null) {
			// GONE also frees the button's space in the row.
			shownButton.setVisibility(View.GONE);
			shownButton = null;
		}
	}
}
