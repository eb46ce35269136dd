/*
 * Stacks the menu layer under the content layer and forwards settings to them. onMeasure gives the
 * content the full size and the menu the width minus behindOffset. onLayout pins the menu to the
 * left or right edge by mode, then re-aligns the content's offset. Opening and closing all go
 * through viewAbove.setCurrentPage with page 0, 1 or 2. After the children draw, dispatchDraw adds
 * a shadow strip and a dark veil based on the content's translationX. SavedState carries the
 * current page across recreation.
 */
package com.sina.mail.widget.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.mail.R;

/**
 * 侧边栏: 菜单层 (CustomViewBehind) 在下, 内容层 (CustomViewAbove) 在上. 打开菜单时内容层横向
 * 移开, 留出behindOffset宽的一条内容; 内容层边缘画阴影, 露出的菜单按打开程度渐暗.
 */
public class SlidingMenu extends ViewGroup {

	/** 菜单在左侧 */
	public static final int LEFT = 0;
	/** 菜单在右侧 */
	public static final int RIGHT = 1;

	/** 只能从内容层边缘拖出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 内容层任意位置都能拖出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能拖出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	/** 整个窗口 (含标题栏) 随内容层滑动 */
	public static final int SLIDING_WINDOW = 0;
	/** 只有Activity的内容随内容层滑动 */
	public static final int SLIDING_CONTENT = 1;

	OnMenuOpenedListener openedListener;
	OnMenuCloseListener closeListener;
	OnMenuOpenedListener secondOpenedListener;

	private final CustomViewBehind viewBehind;
	private final CustomViewAbove viewAbove;

	private int mode = LEFT;
	// 菜单打开后内容层露出的宽度
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private final Paint fadePaint = new Paint();

	public SlidingMenu(Context context) {
		super(context);
		viewBehind = new CustomViewBehind(context);
		viewAbove = new CustomViewAbove(context);
		// Must be set before any offset is computed, since offsets come from this layer's width.
		viewAbove.viewBehind = viewBehind;
		viewAbove.setOnPageChangeListener(new MenuPageListener(this));
		// Adding the menu first puts it underneath, because later children draw on top.
		addView(viewBehind);
		addView(viewAbove);
		fadePaint.setColor(Color.BLACK);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// RIGHT maps to page 2; any other value maps to page 0.
		viewAbove.setMenuPage(mode == RIGHT ? 2 : 0);
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		viewAbove.setTouchMode(touchMode);
	}

	/** 阴影宽度取默认的10dp */
	public void setDefaultShadowWidth() {
		// Example: 10dp at density 3 is 30px.
		shadowWidth = (int) (10 * getResources().getDisplayMetrics().density);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** 菜单打开后内容层露出的宽度取默认的dp_60 */
	public void setDefaultBehindOffset() {
		behindOffset = getResources().getDimensionPixelSize(R.dimen.dp_60);
		requestLayout();
	}

	/** 菜单未完全打开时露出部分的最大暗度, 0到1 */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
		invalidate();
	}

	/**
	 * 把Activity当前的内容 (或整个窗口) 移到内容层, 侧边栏放在它原来的位置.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// SLIDING_WINDOW takes the decor view's first child, which includes the title bar;
		// otherwise it takes the content frame's first child.
		ViewGroup parent = (ViewGroup) (slideStyle == SLIDING_WINDOW
				? activity.getWindow().getDecorView()
				: activity.findViewById(android.R.id.content));
		attachContent(parent.getChildAt(0));
	}

	void attachContent(View content) {
		ViewGroup parent = (ViewGroup) content.getParent();
		// The content is removed from its parent and this view takes its place at full size.
		parent.removeView(content);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The content layer always ends up holding just this one child.
		viewAbove.removeAllViews();
		viewAbove.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** 菜单层的内容 */
	public void setMenu(int layoutResId) {
		viewBehind.removeAllViews();
		// Passing true attaches the inflated layout directly under the menu layer.
		LayoutInflater.from(getContext()).inflate(layoutResId, viewBehind, true);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	public boolean isMenuShowing() {
		return viewAbove.isMenuShowing();
	}

	public void openMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		viewAbove.setCurrentPage(mode == RIGHT ? 2 : 0, animate);
	}

	public void showContent(boolean animate) {
		viewAbove.setCurrentPage(1, animate);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a minimum of 0, this uses the spec size for EXACTLY and AT_MOST specs and 0 for
		// UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		viewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		// Example: width 1080 and behindOffset 180 give a 900px menu; an offset wider than the
		// view gives 0.
		viewBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY),
				heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int behindWidth = viewBehind.getMeasuredWidth();
		if (mode == RIGHT) {
			viewBehind.layout(width - behindWidth, 0, width, height);
		} else {
			viewBehind.layout(0, 0, behindWidth, height);
		}
		viewAbove.layout(0, 0, width, height);
		// Runs after layout so a width change, such as rotation with the menu open, lands on the
		// new offset.
		viewAbove.syncOffset();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float offset = viewAbove.getTranslationX();
		// A closed menu needs no shadow or veil.
		if (offset == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// 内容层靠菜单一侧的边缘
		int edge = (int) (offset > 0 ? offset : width + offset);
		if (shadowDrawable != null && shadowWidth > 0) {
			if (offset > 0) {
				// The shadow sits just outside the content on the menu side.
				shadowDrawable.setBounds(edge - shadowWidth, 0, edge, height);
			} else {
				shadowDrawable.setBounds(edge, 0, edge + shadowWidth, height);
			}
			shadowDrawable.draw(canvas);
		}
		if (fadeDegree > 0) {
			// 菜单露出越少越暗, 完全打开时不暗
			float open = Math.abs(offset) / Math.max(1, viewBehind.getWidth());
			fadePaint.setAlpha((int) (fadeDegree * 255 * (1 - Math.min(1, open))));
			if (offset > 0) {
				// The veil covers only the uncovered menu, from the screen edge to the content
				// edge.
				canvas.drawRect(0, 0, edge, height, fadePaint);
			} else {
				canvas.drawRect(edge, 0, width, height, fadePaint);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), viewAbove.getCurrentPage());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// Restoring jumps straight to the page without animating.
		viewAbove.setCurrentPage(savedState.page, false);
	}

	/**
	 * 保存当前页 (菜单是否打开).
	 */
	public static class SavedState extends BaseSavedState {

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		final int page;

		SavedState(Parcelable superState, int page) {
			super(superState);
			this.page = page;
		}

		SavedState(Parcel in) {
			super(in);
			// The read order must match writeToParcel: the super state first, then the page int.
			this.page = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(page);
		}
	}
}
