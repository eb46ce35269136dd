/*
 * Moves the content layer sideways through translationX across three pages. Page 0 shifts it right
 * by the menu layer's width, page 1 leaves it at rest and page 2 shifts it left. setCurrentPage
 * records the page, calls both listeners, then jumps or runs a Scroller that scrollStep applies
 * frame by frame. Touch flows from onInterceptTouchEvent into startDragIfNeeded and then
 * onTouchEvent. The content follows the finger, clamped to the menu side, and on release a page is
 * chosen by fling speed or by position. setOffset invalidates the parent so the shadow and fade
 * are redrawn.
 */
package com.sina.mail.widget.slidemenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 侧边栏的内容层, 盖在菜单层之上. 横向平移露出菜单: 第0页左侧菜单显示, 第1页只显示内容,
 * 第2页右侧菜单显示. 可用手指拖动, 松手后滑到最近的页 (或快速滑动的方向).
 */
public class CustomViewAbove extends FrameLayout {

	/**
	 * Set by SlidingMenu; its measured width decides every offset, and while it is null all
	 * offsets are 0.
	 */
	CustomViewBehind viewBehind;

	private OnPageChangeListener pageListener;
	private final OnPageChangeListener behindListener = new CustomViewAboveListener(this);

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	// TOUCHMODE_MARGIN时只能从这么宽的边缘拖出菜单
	private final int marginWidth;
	private VelocityTracker velocityTracker;

	/**
	 * 1 is the resting page with the content covering the menu.
	 */
	private int currentPage = 1;
	// 菜单所在的页: 0 (左) 或 2 (右)
	private int menuPage = 0;
	private int touchMode = SlidingMenu.TOUCHMODE_MARGIN;

	private float downX;
	private float downY;
	private float dragStartOffset;
	private boolean dragging;
	private boolean ignoreTouch;

	/**
	 * Each frame copies the Scroller's current x into the translation and reposts itself until the
	 * Scroller finishes.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				setOffset(scroller.getCurrX());
				if (!scroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	public CustomViewAbove(Context context) {
		super(context);
		scroller = new Scroller(context, new EaseOutQuintInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// Four times the system minimum, so only a brisk swipe counts as a fling.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		// 48dp in pixels, e.g. 96px at density 2.
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	void setMenuPage(int page) {
		this.menuPage = page;
	}

	void setTouchMode(int touchMode) {
		this.touchMode = touchMode;
	}

	int getCurrentPage() {
		return currentPage;
	}

	boolean isMenuShowing() {
		return currentPage != 1;
	}

	/**
	 * 切到指定页, 页变化时先通知监听者, animate为true时平滑滑过去.
	 */
	void setCurrentPage(int page, boolean animate) {
		if (page != currentPage) {
			currentPage = page;
			behindListener.onPageChanged(page);
			if (pageListener != null) {
				pageListener.onPageChanged(page);
			}
		}
		// Any running animation is stopped first, so two scrolls never drive the translation at
		// once.
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		int start = (int) getTranslationX();
		int target = offsetOf(page);
		if (animate && target != start) {
			int distance = Math.abs(target - start);
			// Example with a 600px menu: a 600px move gives 200 + 400 = 600ms and a 150px move
			// gives 300ms. The Math.max(1, …) guard avoids dividing by zero before measure.
			int duration = Math.min(600, 200 + distance * 400 / Math.max(1, behindWidth()));
			scroller.startScroll(start, 0, target - start, 0, duration);
			postOnAnimation(scrollStep);
		} else {
			setOffset(target);
		}
	}

	/**
	 * 布局后宽度可能变化, 不在滑动或拖动时把位置对齐到当前页.
	 */
	void syncOffset() {
		if (!dragging && scroller.isFinished()) {
			setOffset(offsetOf(currentPage));
		}
	}

	private int behindWidth() {
		return viewBehind == null ? 0 : viewBehind.getMeasuredWidth();
	}

	/**
	 * Page 0 pushes the content right to uncover a left menu, and page 2 pushes it left.
	 */
	private int offsetOf(int page) {
		if (page == 0) {
			return behindWidth();
		} else if (page == 2) {
			return -behindWidth();
		}
		return 0;
	}

	private void setOffset(float offset) {
		setTranslationX(offset);
		// 阴影和渐暗由SlidingMenu画, 位置变了要重画
		View parent = (View) getParent();
		if (parent != null) {
			parent.invalidate();
		}
	}

	/**
	 * Example with a 600px menu on the left: a drag to 700 becomes 600 and a drag to -50 becomes
	 * 0.
	 */
	private float clampOffset(float offset) {
		if (menuPage == 0) {
			return Math.max(0, Math.min(behindWidth(), offset));
		}
		return Math.max(-behindWidth(), Math.min(0, offset));
	}

	private boolean canDragFrom(float x) {
		switch (touchMode) {
		case SlidingMenu.TOUCHMODE_FULLSCREEN:
			return true;
		case SlidingMenu.TOUCHMODE_MARGIN:
			// With 96px margins and the menu on the left, only a touch at x < 96 may start a drag.
			// With the menu on the right, only x > width - 96 may.
			return menuPage == 0 ? x < marginWidth : x > getWidth() - marginWidth;
		default:
			// TOUCHMODE_NONE and unknown modes never start a drag.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			dragging = false;
			// 菜单显示时内容层的触摸都由本层处理: 拖动, 或点一下收起菜单
			if (isMenuShowing()) {
				return true;
			}
			// Remembered for the rest of this gesture, so later MOVE events skip the drag check.
			ignoreTouch = !canDragFrom(ev.getX());
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!ignoreTouch) {
				startDragIfNeeded(ev);
			}
			// Once dragging starts, intercepting sends the children a cancel and routes the rest
			// of the gesture to onTouchEvent.
			return dragging;
		default:
			return false;
		}
	}

	private void startDragIfNeeded(MotionEvent ev) {
		float dx = ev.getRawX() - downX;
		float dy = ev.getRawY() - downY;
		// 菜单未显示时只接受朝打开方向的横向滑动
		boolean towardMenu = menuPage == 0 ? dx > 0 : dx < 0;
		// The move must pass the slop and be more horizontal than vertical. While the menu is
		// shown, either direction counts.
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (isMenuShowing() || towardMenu)) {
			dragging = true;
			// Resetting the start point keeps the content from jumping by the slop distance when
			// the drag begins.
			downX = ev.getRawX();
			dragStartOffset = getTranslationX();
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			if (getParent() != null) {
				// Stops ancestors from taking the gesture away mid-drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// 本层在移动, 用屏幕坐标计算速度
		MotionEvent screenEvent = MotionEvent.obtain(ev);
		// Raw coordinates are used because local coordinates shift as the layer moves.
		screenEvent.setLocation(ev.getRawX(), ev.getRawY());
		velocityTracker.addMovement(screenEvent);
		screenEvent.recycle();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			dragging = false;
			// While the menu is shown, every touch is accepted so a tap can close it.
			ignoreTouch = !isMenuShowing() && !canDragFrom(ev.getX());
			if (ignoreTouch) {
				endDrag();
			}
			// Returning false on DOWN means no further events of this gesture arrive here.
			return !ignoreTouch;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !ignoreTouch) {
				startDragIfNeeded(ev);
			}
			if (dragging) {
				// Example: a start offset of 0 plus a 250px finger move gives an offset of 250,
				// then it is clamped.
				setOffset(clampOffset(dragStartOffset + ev.getRawX() - downX));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int page;
				if (Math.abs(velocity) > minFlingVelocity) {
					// 快速滑动: 朝菜单方向则打开, 否则收起
					page = (velocity > 0) == (menuPage == 0) ? menuPage : 1;
				} else {
					// Example with a 600px menu: an offset of 320 is past 300 and opens the menu,
					// while 250 snaps back to the content.
					page = Math.abs(getTranslationX()) > behindWidth() / 2f ? menuPage : 1;
				}
				setCurrentPage(page, true);
			} else if (isMenuShowing()) {
				// A tap that never became a drag closes the open menu.
				setCurrentPage(1, true);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// A cancelled drag settles back on the page it started from.
				setCurrentPage(currentPage, true);
			}
			endDrag();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Recycles the tracker; the next onTouchEvent obtains a fresh one.
	 */
	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
