/*
 * onTouchEvent turns vertical drags into header height or footer pull distance, both damped by
 * OFFSET_RADIO. On release it starts a refresh or a load when a threshold is passed, and the
 * header springs back through a Scroller stepped in computeScroll. The owner gets onRefresh or
 * onLoadMore through IXListViewListener and must then call stopRefresh or stopLoadMore. Until it
 * does, the busy flags bRefreshing and bLoading block new requests.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.oblevik.yqtui.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * The pull-to-refresh header is the list's first header row, so item click positions run one
 * higher than the adapter's. The load-more footer is the last row and is not an item.
 */
public class XListView extends ListView {
	private static final int SCROLL_DURATION = 400;
	/**
	 * Drag distance is divided by this value, so a 90 px finger move changes the header or footer
	 * pull by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int PULL_LOAD_DELTA_DP = 50;

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * -1 means no drag is being tracked; the next touch event then takes its own position as the
	 * start.
	 */
	private float fLastY = -1;

	// 头部
	private XListViewHeader mHeaderView;
	private int iHeaderHeight;
	private int iHeaderVisible = 0;
	private boolean bEnablePullRefresh = true;
	private boolean bRefreshing = false;

	// 底部
	private View mFooterView;
	private View vFooterContent;
	private View vFooterProgress;
	private TextView tvFooterHint;
	private int iPullLoadDelta;
	private float fFooterPull = 0;
	private boolean bEnablePullLoad = false;
	private boolean bLoading = false;
	private boolean bNoMoreData = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float fDensity = context.getResources().getDisplayMetrics().density;
		// Example: at density 2 the refresh threshold is 120 px and the load-more threshold is 100
		// px.
		iHeaderHeight = (int) (HEADER_HEIGHT_DP * fDensity);
		iPullLoadDelta = (int) (PULL_LOAD_DELTA_DP * fDensity);
		mScroller = new Scroller(context);

		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		vFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		vFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		tvFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		updateFooter();
	}

	public void setPullRefreshEnable(boolean enable) {
		bEnablePullRefresh = enable;
	}

	/**
	 * Turning loading on also clears the no-more-data mark.
	 */
	public void setPullLoadEnable(boolean enable) {
		bEnablePullLoad = enable;
		if (enable) {
			bNoMoreData = false;
		}
		updateFooter();
	}

	/**
	 * While set, the footer says there is no more data and loading more does not start.
	 */
	public void setNoMoreData(boolean bNoMore) {
		bNoMoreData = bNoMore;
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		if (bRefreshing) {
			bRefreshing = false;
			// Does nothing unless a refresh is running. Once bRefreshing is false,
			// resetHeaderHeight collapses the header to 0.
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (bLoading) {
			bLoading = false;
			updateFooter();
		}
	}

	/** Whether the footer shows the no-more-data line. */
	protected boolean showNoMoreFooter() {
		return true;
	}

	private void updateFooter() {
		if (bNoMoreData) {
			vFooterContent.setVisibility(showNoMoreFooter() ? View.VISIBLE : View.GONE);
			vFooterProgress.setVisibility(View.GONE);
			tvFooterHint.setText("没有更多数据了");
		} else if (bEnablePullLoad) {
			vFooterContent.setVisibility(View.VISIBLE);
			if (bLoading) {
				vFooterProgress.setVisibility(View.VISIBLE);
				tvFooterHint.setText("正在加载...");
			} else {
				vFooterProgress.setVisibility(View.GONE);
				// Example: with a 100 px threshold, a damped pull of 120 px shows the release hint
				// and 80 px shows the default hint.
				tvFooterHint.setText(fFooterPull > iPullLoadDelta ? "松开载入更多" : "查看更多");
			}
		} else {
			vFooterContent.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		// Loading is skipped when it is disabled, when there is no more data or when it is already
		// running, so a footer tap during a load does not call onLoadMore twice.
		if (!bEnablePullLoad || bNoMoreData || bLoading)
			return;
		bLoading = true;
		updateFooter();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int iHeight) {
		iHeaderVisible = iHeight < 0 ? 0 : iHeight;
		mHeaderView.setVisiableHeight(iHeaderVisible);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + iHeaderVisible);
		// While refreshing, the header keeps its refreshing state. Otherwise it shows ready only
		// once it is pulled past its full height.
		if (!bRefreshing) {
			mHeaderView.setState(iHeaderVisible > iHeaderHeight ? XListViewHeader.STATE_READY
					: XListViewHeader.STATE_NORMAL);
		}
		setSelection(0);
	}

	// 回弹：刷新中停在头部高度，否则收起
	private void resetHeaderHeight() {
		// Example with a 120 px header height: refreshing at 150 px scrolls back to 120,
		// refreshing at 90 px stays where it is, and not refreshing at 90 px collapses to 0.
		if (iHeaderVisible == 0)
			return;
		if (bRefreshing && iHeaderVisible <= iHeaderHeight)
			return;
		int iFinal = bRefreshing ? iHeaderHeight : 0;
		mScroller.startScroll(0, iHeaderVisible, 0, iFinal - iHeaderVisible, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setHeaderHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a move that arrives without a down first, so the first delta is 0 rather than a
		// jump measured from -1.
		if (fLastY == -1) {
			fLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fLastY = ev.getRawY();
			fFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - fLastY;
			fLastY = ev.getRawY();
			// The header grows on a downward drag at the top. It also follows any move while it is
			// already open, so an upward drag shrinks it again.
			if (bEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (iHeaderVisible > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				fFooterPull -= deltaY / OFFSET_RADIO;
				if (!bLoading)
					updateFooter();
			}
			break;
		default:
			fLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header is released past its full height and no
				// refresh is running. The header then stays at its height until stopRefresh.
				if (bEnablePullRefresh && !bRefreshing && iHeaderVisible > iHeaderHeight) {
					bRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// Loading more needs the last row visible at release and a pull beyond the threshold;
			// startLoadMore then applies its own checks.
			if (fFooterPull > iPullLoadDelta && getLastVisiblePosition() == getCount() - 1) {
				fFooterPull = 0;
				startLoadMore();
			} else {
				fFooterPull = 0;
				if (!bLoading)
					updateFooter();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
