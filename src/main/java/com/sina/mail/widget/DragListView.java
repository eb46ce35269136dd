/*
 * Lets the user reorder folders by dragging a row's handle. A down on a visible handle starts a
 * drag, and each move onto another item row moves the dragged folder to that row's index in
 * MenuFolderAdapter's list. Up or cancel ends the drag. dragPosition is the shared state:
 * updateRows dims the dragged row and shows or hides handles, and layoutChildren reapplies this to
 * rows that are added or reused. Moves take effect only when the adapter, unwrapped from any
 * header wrapper, is a MenuFolderAdapter.
 */
package com.sina.mail.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sina.mail.R;
import com.sina.mail.adapter.MenuFolderAdapter;
import com.sina.mail.model.Folder;

import java.util.List;

/**
 * 可拖动排序的文件夹列表. setDragEnabled(true)后每行显示拖动柄 (R.id.drag_list_item_image),
 * 按住拖动柄上下拖动, 该行的文件夹在MenuFolderAdapter的列表中移到手指所在的行.
 */
public class DragListView extends ListView {

	private boolean dragEnabled;
	// 正在拖动的行, INVALID_POSITION表示没有拖动
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
		// Clears any drag in progress so no row stays dimmed, and requests a layout so
		// layoutChildren shows or hides the handles.
		this.dragPosition = INVALID_POSITION;
		requestLayout();
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragEnabled) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int position = pointToPosition(x, y);
				if (isOnHandle(position, x)) {
					dragPosition = position;
					updateRows();
					// Returning true keeps the press from ListView, so it starts no click or
					// scroll, while the rest of the gesture still arrives here.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragPosition != INVALID_POSITION) {
					int target = pointToPosition(x, y);
					// moveItem returns false for another adapter type, and dragPosition then stays
					// on the original row.
					if (isItemRow(target) && target != dragPosition && moveItem(dragPosition, target)) {
						dragPosition = target;
					}
					// 拖到列表上下边缘时滚动列表
					int edge = getHeight() / 6;
					int step = (int) (8 * getResources().getDisplayMetrics().density);
					if (y < edge) {
						scrollListBy(-step);
					} else if (y > getHeight() - edge) {
						scrollListBy(step);
					}
					// Consuming the move keeps ListView from also scrolling under the finger.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragPosition != INVALID_POSITION) {
					dragPosition = INVALID_POSITION;
					// Ends the drag and restores full opacity on the dragged row.
					updateRows();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void layoutChildren() {
		// The first layout creates or reuses rows, and updateRows then fixes their handles; a
		// second layout runs only when a handle switched between VISIBLE and GONE, because that
		// changes the row's size.
		super.layoutChildren();
		// 新加入或复用的行的拖动柄与当前状态不符时, 改过后重新布局这些行
		if (updateRows()) {
			super.layoutChildren();
		}
	}

	/**
	 * 按拖动状态显示或隐藏各行的拖动柄, 半透明显示正在拖动的行
	 *
	 * @return 有拖动柄的显示状态改变
	 */
	private boolean updateRows() {
		boolean changed = false;
		int visibility = dragEnabled ? View.VISIBLE : View.GONE;
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			// The child at index i shows list position firstVisible + i.
			row.setAlpha(getFirstVisiblePosition() + i == dragPosition ? 0.5f : 1f);
			View handle = row.findViewById(R.id.drag_list_item_image);
			if (handle != null && handle.getVisibility() != visibility) {
				handle.setVisibility(visibility);
				changed = true;
			}
		}
		return changed;
	}

	private boolean isItemRow(int position) {
		// Excludes header and footer rows; getCount includes them, so with 1 header, 1 footer and
		// a count of 12, the item rows are 1 to 10.
		return position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
	}

	private boolean isOnHandle(int position, int x) {
		if (!isItemRow(position)) {
			return false;
		}
		// Converts the list position to a child index; a row that is not on screen gives null and
		// no drag.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.drag_list_item_image);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		// Moves the handle's rect into list coordinates, e.g. a handle at left 300 with width 40
		// accepts x from 260; only x is checked, because pointToPosition already chose the row.
		offsetDescendantRectToMyCoords(handle, rect);
		// 拖动柄左边再留出一个柄宽, 便于按住
		return x >= rect.left - rect.width();
	}

	private boolean moveItem(int from, int to) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof MenuFolderAdapter)) {
			return false;
		}
		MenuFolderAdapter folderAdapter = (MenuFolderAdapter) adapter;
		List<Folder> folders = folderAdapter.getFolders();
		int headers = getHeaderViewsCount();
		// Positions are shifted by the header count into folder indexes, e.g. from 3 to 4 with one
		// header removes index 2 and inserts it at 3.
		folders.add(to - headers, folders.remove(from - headers));
		// Redraws the rows in the new order; dragPosition is then updated by the caller to follow
		// the moved folder.
		folderAdapter.notifyDataSetChanged();
		return true;
	}
}
