/*
 * Adds pull-to-refresh and load-more to a ListView. The pull header is a list header whose top
 * padding starts at minus its height, so it is hidden. Moves at the top of the list grow that
 * padding and step the state from IDLE through PULL to RELEASE. Lifting the finger in RELEASE pins
 * the header open, enters REFRESHING and calls OnRefreshListener. An internal scroll listener
 * calls OnLoadMoreListener once when the last row shows and forwards events to the caller's
 * listener. onRefreshComplete collapses the header and clears loadingMore.
 */
package com.sina.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.mail.R;

/**
 * 下拉刷新、滚动到底部加载更多的列表.
 * enablePullRefresh() 加上下拉头 (第一个列表头), initFooter() 加上加载更多的列表尾;
 * 刷新或加载更多结束后调用 onRefreshComplete().
 */
public class SearchListView extends ListView {

	/**
	 * The states run IDLE, PULL, RELEASE, REFRESHING; only touch handling moves forward through
	 * them, and onRefreshComplete returns to IDLE.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	// 调用者设置的滚动监听, 由本列表的滚动监听转发
	private OnScrollListener scrollListener;

	private LinearLayout headerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	/**
	 * The header's natural height serves both as the hidden offset and as the pull distance needed
	 * to reach RELEASE.
	 */
	private int headerHeight;
	private int state = STATE_IDLE;
	// 开始下拉时手指的y坐标, -1表示没有在下拉
	private float pullStartY = -1;

	private LinearLayout footerView;
	private boolean loadingMore;

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is used because the override below stores the caller's listener instead, so this
		// internal listener cannot be replaced.
		super.setOnScrollListener(new LoadMoreScrollListener());
	}

	/**
	 * 加上下拉刷新的列表头 (在setAdapter和其他列表头之前调用)
	 */
	public void enablePullRefresh() {
		if (headerView != null) {
			return;
		}
		Context context = getContext();
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerView.addView(headerProgress);
		headerText = new TextView(context);
		int padding = dp(12);
		headerText.setPadding(padding, padding, padding, padding);
		headerView.addView(headerText);
		setState(STATE_IDLE);
		// measure(0, 0) asks for an unspecified size on both axes, giving the header's natural
		// height before it is attached.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// Negative top padding pushes the content out of view, e.g. a 48 px header gets padding
		// -48.
		setHeaderTop(-headerHeight);
		// The header row cannot be selected or clicked as an item.
		addHeaderView(headerView, null, false);
	}

	/**
	 * 加上加载更多的列表尾; 设置了OnLoadMoreListener时才显示
	 */
	public void initFooter() {
		if (footerView != null) {
			return;
		}
		Context context = getContext();
		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView footerText = new TextView(context);
		int padding = dp(12);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setText(R.string.loading_more);
		footerView.addView(footerText);
		addFooterView(footerView, null, false);
		updateFooter();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * @param listener null表示没有更多数据, 不再加载更多
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
		// Clears the flag so the new listener can fire at once.
		loadingMore = false;
		updateFooter();
	}

	/**
	 * 刷新或加载更多结束: 收起下拉头, 允许再次加载更多
	 */
	public void onRefreshComplete() {
		// Only a refresh collapses the header; ending a load-more leaves the header alone.
		if (state == STATE_REFRESHING) {
			setHeaderTop(-headerHeight);
			setState(STATE_IDLE);
		}
		loadingMore = false;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches still scroll the list but no longer move the header.
		if (headerView != null && state != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts only if the list is already at the top; otherwise a later move
				// that reaches the top starts it.
				pullStartY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pullStartY < 0 && isAtTop()) {
					pullStartY = ev.getY();
				}
				if (pullStartY >= 0) {
					// 下拉距离减半, 拉到头部全部露出后松开即刷新
					int distance = (int) (ev.getY() - pullStartY) / 2;
					if (distance > 0) {
						setHeaderTop(distance - headerHeight);
						setState(distance >= headerHeight ? STATE_RELEASE : STATE_PULL);
						// Keeps the header row in view while its padding grows.
						setSelection(0);
					} else if (state != STATE_IDLE) {
						setHeaderTop(-headerHeight);
						setState(STATE_IDLE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pullStartY = -1;
				if (state == STATE_RELEASE) {
					// Zero padding shows the header at full height for the whole refresh.
					setHeaderTop(0);
					setState(STATE_REFRESHING);
					if (refreshListener != null) {
						refreshListener.refreshMails();
					}
				} else if (state == STATE_PULL) {
					setHeaderTop(-headerHeight);
					setState(STATE_IDLE);
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// The list is at the top when the first position shows and its top has not scrolled above
		// the padding; an empty list also counts.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setHeaderTop(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	private void setState(int newState) {
		state = newState;
		// The spinner is visible only while refreshing.
		headerProgress.setVisibility(newState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		switch (newState) {
		case STATE_RELEASE:
			headerText.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			headerText.setText(R.string.refreshing);
			break;
		default:
			headerText.setText(R.string.pull_to_refresh);
			break;
		}
	}

	private void updateFooter() {
		if (footerView == null) {
			return;
		}
		// The footer's children are hidden instead of removing the footer, so it stays added and
		// can be shown again when a listener is set.
		int visibility = loadMoreListener != null ? View.VISIBLE : View.GONE;
		for (int i = 0; i < footerView.getChildCount(); i++) {
			footerView.getChildAt(i).setVisibility(visibility);
		}
	}

	private int dp(int value) {
		// Converts dp to px rounded to the nearest pixel, e.g. 12 dp at density 1.5 gives 18.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 最后一行露出时加载更多 (每次加载结束前只通知一次), 并转发给调用者的滚动监听
	 */
	private final class LoadMoreScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Requires at least one data row, e.g. only a header and a footer give a total of 2
			// and trigger nothing.
			boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
			// Fires when the last visible index reaches the end, e.g. first 5 plus 10 visible
			// reaches a total of 15; loadingMore blocks repeats until onRefreshComplete or a new
			// listener clears it.
			if (loadMoreListener != null && !loadingMore && state != STATE_REFRESHING && hasRows
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				loadingMore = true;
				loadMoreListener.onLastItemVisible();
			}
			if (scrollListener != null) {
				// The caller's listener receives every scroll event, whether or not load-more
				// fired.
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
