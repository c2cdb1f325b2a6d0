/*
 * Draws a vertical picker wheel with no attached children. rebuildItems fills an off-screen
 * LinearLayout with adapter rows around the current item, onMeasure and onLayout size that column,
 * and onDraw paints it shifted so the current row sits in the middle band between two divider
 * lines. Drags build up in iScrollingOffset; each time it passes a full row height, setCurrentItem
 * steps the item by one, which notifies the changing listeners and rebuilds the rows. Scroll
 * listeners mark the start and end of a drag, and a release always snaps to a whole row.
 */
package com.oblevik.yqtui.ui.cityselector.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblevik.yqtui.ui.cityselector.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器。Shows the adapter's items in a vertical column with the current item in the
 * middle row. Dragging moves the current item one row at a time and ends on a whole row; a tap
 * without dragging reports the tapped item to the clicking listeners.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int iCurrentItem = 0;
	private int iVisibleItems = 5;

	// Item views are laid out in a column that is not attached to the window and drawn by hand.
	private LinearLayout itemsLayout;
	private int iFirstItem;
	private int iItemHeight = 0;

	/**
	 * Pixel shift of the column during a drag, positive downward; doScroll keeps it under one row
	 * height in either direction.
	 */
	private int iScrollingOffset = 0;
	private boolean bScrolling = false;
	private float fLastY;
	private float fDownY;
	private int iTouchSlop;
	private Paint linePaint = new Paint();

	private List<OnWheelChangedListener> lChangingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> lScrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> lClickingListeners = new LinkedList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		iTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public void setVisibleItems(int count) {
		iVisibleItems = count;
		rebuildItems();
	}

	public int getCurrentItem() {
		return iCurrentItem;
	}

	/**
	 * Out-of-range indices, and calls made before an adapter is set, are ignored. Setting the same
	 * index again does nothing, so listeners hear only real changes, with the old and new index.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount())
			return;
		if (index != iCurrentItem) {
			int iOld = iCurrentItem;
			iCurrentItem = index;
			for (OnWheelChangedListener listener : lChangingListeners) {
				listener.onChanged(this, iOld, iCurrentItem);
			}
			rebuildItems();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		lChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		lScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		lClickingListeners.add(listener);
	}

	// 重建可见的项：当前项上下各半屏，外加一项余量
	private void rebuildItems() {
		itemsLayout.removeAllViews();
		if (viewAdapter != null) {
			int iCount = viewAdapter.getItemsCount();
			// With 5 visible rows, iHalf is 3, so rows current-3 to current+3 are built, one more
			// above and below than fit. Indices outside the adapter get blank rows, which lets the
			// first and last items reach the middle, so iFirstItem can be negative.
			int iHalf = iVisibleItems / 2 + 1;
			iFirstItem = iCurrentItem - iHalf;
			for (int i = iFirstItem; i <= iCurrentItem + iHalf; i++) {
				View view = (i >= 0 && i < iCount) ? viewAdapter.getItem(i, null, itemsLayout)
						: viewAdapter.getEmptyItem(null, itemsLayout);
				if (view != null) {
					itemsLayout.addView(view);
				}
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int iWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int iWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(iWidthSize,
				iWidthMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Every row is taken to be as tall as the first, and the view asks for exactly
		// iVisibleItems rows; for example, 5 rows of 40px request 200px.
		iItemHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
		int iWidth = resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec);
		int iHeight = resolveSize(iItemHeight * iVisibleItems, heightMeasureSpec);
		setMeasuredDimension(iWidth, iHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (iItemHeight == 0)
			return;
		// The current item's row sits in the middle of the view.
		int iTop = (iCurrentItem - iFirstItem) * iItemHeight - (getHeight() - iItemHeight) / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, -iTop + iScrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		float fCenterTop = (getHeight() - iItemHeight) / 2f;
		canvas.drawLine(0, fCenterTop, getWidth(), fCenterTop, linePaint);
		canvas.drawLine(0, fCenterTop + iItemHeight, getWidth(), fCenterTop + iItemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || iItemHeight == 0)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fLastY = event.getY();
			fDownY = fLastY;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over vertical moves, so the wheel keeps the
				// gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// fLastY is updated on every move, even before the slop is passed, so the first scroll
			// step uses only the motion since the last event and the column does not jump by the
			// slop.
			if (!bScrolling && Math.abs(event.getY() - fDownY) > iTouchSlop) {
				bScrolling = true;
				for (OnWheelScrollListener listener : lScrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (bScrolling) {
				doScroll((int) (event.getY() - fLastY));
			}
			fLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (bScrolling) {
				finishScrolling();
			} else {
				// Maps a tap to a row relative to the centre. In a 200px view with 40px rows, a
				// tap at y 30 gives (30 - 100) / 40 = -1.75, which rounds to -2, the row two above
				// current.
				int iClicked = iCurrentItem + Math.round((event.getY() - getHeight() / 2f) / iItemHeight);
				if (iClicked >= 0 && iClicked < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : lClickingListeners) {
						listener.onItemClicked(this, iClicked);
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (bScrolling) {
				finishScrolling();
			}
			break;
		}
		return true;
	}

	// Dragging down by one row height shows the item above as current, and so on.
	private void doScroll(int delta) {
		iScrollingOffset += delta;
		int iCount = viewAdapter.getItemsCount();
		// Integer division truncates toward zero, so a whole row must be passed. An offset of 50
		// with 40px rows gives 1, so the previous item becomes current and the offset drops to 10,
		// which keeps the row under the finger.
		int iPassed = iScrollingOffset / iItemHeight;
		int iNew = Math.max(0, Math.min(iCount - 1, iCurrentItem - iPassed));
		if (iNew != iCurrentItem) {
			iScrollingOffset -= (iCurrentItem - iNew) * iItemHeight;
			setCurrentItem(iNew);
		}
		// At the first or last item the offset goes back to 0 instead of letting the column move
		// past the end.
		if ((iCurrentItem == 0 && iScrollingOffset > 0) || (iCurrentItem == iCount - 1 && iScrollingOffset < 0)) {
			iScrollingOffset = 0;
		}
		invalidate();
	}

	// 松手后停在整行上
	private void finishScrolling() {
		// Snaps to the nearer row. With 40px rows, an offset of 25 exceeds 20 and selects the
		// previous item, while 15 springs back.
		if (iScrollingOffset > iItemHeight / 2) {
			setCurrentItem(iCurrentItem - 1);
		} else if (iScrollingOffset < -iItemHeight / 2) {
			setCurrentItem(iCurrentItem + 1);
		}
		iScrollingOffset = 0;
		bScrolling = false;
		invalidate();
		for (OnWheelScrollListener listener : lScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
