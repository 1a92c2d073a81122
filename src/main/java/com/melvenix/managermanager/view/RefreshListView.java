/*
 * A ListView with a pull-down header for refreshing and a footer for loading more. Both are hidden
 * by a negative top padding equal to their measured height. Dragging down at the top pulls the
 * header into view and switches between the pull and release states. Letting go in the release
 * state shows the whole header, enters the refreshing state and calls onRefresh. When a scroll
 * stops with the footer in view, the footer is revealed and onLoadMore is called. The owner must
 * call onRefreshComplete when either job finishes, which hides the view that was used and allows
 * the next refresh or load.
 */
package com.melvenix.managermanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.managermanager.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滑到底部加载更多的ListView。
 * 条目点击的position从数据的第一条开始为0，头布局为-1。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final int STATE_PULL_REFRESH = 0;// 下拉刷新
	private static final int STATE_RELEASE_REFRESH = 1;// 松开刷新
	public static final int STATE_REFRESHING = 2;// 正在刷新

	private View mHeaderView;
	private View mFooterView;
	/**
	 * Measured once at construction; drag distances are compared against it.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	/**
	 * -1 means no start point is recorded, so the next move uses its own position as the start.
	 */
	private int startY = -1;
	private int mCurrentState = STATE_PULL_REFRESH;
	private boolean isLoadingMore;

	private ImageView ivArrow;
	private ProgressBar pbProgress;
	private TextView tvTitle;
	private TextView tvTime;
	private RotateAnimation animUp;
	private RotateAnimation animDown;

	private OnRefreshListener mListener;
	private OnItemClickListener mItemClickListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		initFooterView();
	}

	private void initHeaderView() {
		mHeaderView = View.inflate(getContext(), R.layout.refresh_head, null);
		ivArrow = (ImageView) mHeaderView.findViewById(R.id.iv_arr);
		pbProgress = (ProgressBar) mHeaderView.findViewById(R.id.pb_pull_list_header);
		tvTitle = (TextView) mHeaderView.findViewById(R.id.tv_pull_list_header_title);
		tvTime = (TextView) mHeaderView.findViewById(R.id.tv_time);
		addHeaderView(mHeaderView);
		// measure(0, 0) passes unspecified specs, which gives the header's natural height before
		// it has a parent size.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);

		animUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animUp.setDuration(200);
		animUp.setFillAfter(true);
		animDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animDown.setDuration(200);
		animDown.setFillAfter(true);
		// Sets the starting pull-state text and arrow.
		refreshState();
	}

	private void initFooterView() {
		mFooterView = View.inflate(getContext(), R.layout.refresh_listview_footer, null);
		// 脚布局不可点击
		addFooterView(mFooterView, null, false);
		mFooterView.measure(0, 0);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		// The list listens to its own scrolling. Setting another scroll listener would replace
		// this one and stop load-more from working.
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1) {
				startY = (int) ev.getRawY();
			}
			// While refreshing, moves are left to the normal list scroll.
			if (mCurrentState == STATE_REFRESHING) {
				break;
			}
			int dy = (int) ev.getRawY() - startY;
			if (dy > 0 && getFirstVisiblePosition() == 0) {
				// Example: with a header height of 100, a drag of 150 px gives padding 50 and the
				// release state, while a drag of 80 px gives -20 and stays in the pull state.
				int padding = dy - mHeaderViewHeight;
				mHeaderView.setPadding(0, padding, 0, 0);
				int state = padding > 0 ? STATE_RELEASE_REFRESH : STATE_PULL_REFRESH;
				// The header is updated only when the state changes, so the arrow animation is not
				// restarted on every move.
				if (state != mCurrentState) {
					mCurrentState = state;
					refreshState();
				}
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			if (mCurrentState == STATE_RELEASE_REFRESH) {
				mCurrentState = STATE_REFRESHING;
				// Zero padding shows the whole header for as long as the refresh lasts.
				mHeaderView.setPadding(0, 0, 0, 0);
				refreshState();
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mCurrentState == STATE_PULL_REFRESH) {
				// Let go before reaching the release state: the header is hidden again and no
				// refresh happens.
				mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 根据当前状态刷新头布局
	 */
	private void refreshState() {
		switch (mCurrentState) {
		case STATE_PULL_REFRESH:
			tvTitle.setText("下拉刷新");
			ivArrow.setVisibility(View.VISIBLE);
			pbProgress.setVisibility(View.INVISIBLE);
			// animDown brings the arrow back from the turned angle, and it also runs when the
			// header is first set up.
			ivArrow.startAnimation(animDown);
			break;
		case STATE_RELEASE_REFRESH:
			tvTitle.setText("松开刷新");
			ivArrow.setVisibility(View.VISIBLE);
			pbProgress.setVisibility(View.INVISIBLE);
			ivArrow.startAnimation(animUp);
			break;
		case STATE_REFRESHING:
			tvTitle.setText("正在刷新...");
			// Clears the fill-after rotation before hiding the arrow.
			ivArrow.clearAnimation();
			ivArrow.setVisibility(View.INVISIBLE);
			pbProgress.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 刷新或加载更多结束后收起头布局或脚布局
	 * 
	 * @param success 刷新成功时更新最后刷新时间
	 */
	public void onRefreshComplete(boolean success) {
		// A load-more in progress is finished first; in that case the header is left as it is.
		if (isLoadingMore) {
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			isLoadingMore = false;
		} else {
			mCurrentState = STATE_PULL_REFRESH;
			mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			refreshState();
			if (success) {
				// After a failed refresh, the previous time stays shown.
				tvTime.setText("最后刷新时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
		}
	}

	/**
	 * Returns 0, 1 or 2, matching the state constants; only STATE_REFRESHING is public.
	 */
	public int getmCurrentState() {
		return mCurrentState;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer. With 10 items it is 12, so a last visible index
		// of 11 means the footer is on screen.
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			// 滑到底部时加载更多
			if (getLastVisiblePosition() == getCount() - 1 && !isLoadingMore) {
				// The flag blocks further onLoadMore calls until onRefreshComplete clears it.
				isLoadingMore = true;
				mFooterView.setPadding(0, 0, 0, 0);
				// Scrolls to the footer so the loading row just revealed can be seen.
				setSelection(getCount() - 1);
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		// The list registers itself as the real listener so it can shift positions before passing
		// clicks on.
		super.setOnItemClickListener(this);
		mItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mItemClickListener != null) {
			// Subtracts the header count: adapter position 1, the first data row, arrives as 0,
			// and the header arrives as -1.
			mItemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
		}
	}
}
