package com.selbetor.doctorvip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selbetor.doctorvip.R;

/**
 * Wraps one scrollable child (a ListView). Dragging down while the child is at its top calls
 * onRefresh with the first index; dragging up while the child is at its bottom advances the page
 * index and calls onLoad with it. Which edges react is set by the direction (xml attribute
 * "direction": top, bottom or both; bottom when not given). The listener ends the indicator with
 * setRefreshing(false).
 */
public class SwipyRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		/** 下拉刷新, index is the first index set by setFirstIndex **/
		void onRefresh(int index);

		/** 上拉加载, index is the page to load next **/
		void onLoad(int index);
	}

	/** The drag moves the child by half of the finger's way. **/
	private static final float DRAG_RATE = 0.5f;
	/** Distance (dp) the child must be pulled before release triggers a load. **/
	private static final int TRIGGER_DP = 48;
	private static final int INVALID_POINTER = -1;

	private OnRefreshListener listener;
	private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.BOTTOM;
	private boolean refreshing;
	private int firstIndex;
	private int currentIndex;

	private ProgressBar progressBar;
	private int touchSlop;
	private float triggerDistance;
	private float downY;
	private boolean dragging;
	private SwipyRefreshLayoutDirection dragDirection;
	private int activePointerId = INVALID_POINTER;

	public SwipyRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipyRefreshLayout);
			direction = SwipyRefreshLayoutDirection.getFromInt(a.getInt(
					R.styleable.SwipyRefreshLayout_direction, 1));
			a.recycle();
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = TRIGGER_DP * getResources().getDisplayMetrics().density;

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the index handed to onRefresh and restarts the paging from it: the next pull at the
	 * bottom calls onLoad(index + 1).
	 */
	public void setFirstIndex(int index) {
		firstIndex = index;
		currentIndex = index;
	}

	/**
	 * Shows or hides the loading indicator. While it shows, pulls are ignored.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		if (refreshing) {
			LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
			lp.gravity = (dragDirection == SwipyRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM
					: Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
			progressBar.setLayoutParams(lp);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
		} else {
			progressBar.setVisibility(View.GONE);
			dragDirection = null;
		}
	}

	/** The wrapped list: the first child other than the indicator. **/
	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != progressBar) {
				return child;
			}
		}
		return null;
	}

	private boolean allows(SwipyRefreshLayoutDirection edge) {
		return direction == SwipyRefreshLayoutDirection.BOTH || direction == edge;
	}

	private boolean canPull() {
		return isEnabled() && !refreshing && listener != null && getTarget() != null;
	}

	/** Starts a drag once the finger moved past the slop towards an edge the list has reached. **/
	private void startDragIfNeeded(float dy) {
		if (dragging) {
			return;
		}
		View target = getTarget();
		if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP)
				&& !target.canScrollVertically(-1)) {
			dragging = true;
			dragDirection = SwipyRefreshLayoutDirection.TOP;
		} else if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM)
				&& !target.canScrollVertically(1)) {
			dragging = true;
			dragDirection = SwipyRefreshLayoutDirection.BOTTOM;
		}
	}

	private float dragOffset(float dy) {
		float offset = dy * DRAG_RATE;
		if (dragDirection == SwipyRefreshLayoutDirection.TOP) {
			return Math.max(0, offset);
		}
		return Math.min(0, offset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				return false;
			}
			startDragIfNeeded(ev.getY(index) - downY);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			activePointerId = INVALID_POINTER;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		View target = getTarget();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				return false;
			}
			float dy = ev.getY(index) - downY;
			startDragIfNeeded(dy);
			if (dragging) {
				target.setTranslationY(dragOffset(dy));
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			// 新手指接管拖动, 保持当前位移
			int index = ev.getActionIndex();
			int old = ev.findPointerIndex(activePointerId);
			float dy = old < 0 ? 0 : ev.getY(old) - downY;
			activePointerId = ev.getPointerId(index);
			downY = ev.getY(index) - dy;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_UP: {
			int index = ev.findPointerIndex(activePointerId);
			boolean trigger = false;
			if (dragging && index >= 0) {
				trigger = Math.abs(dragOffset(ev.getY(index) - downY)) >= triggerDistance;
			}
			SwipyRefreshLayoutDirection pulled = dragDirection;
			endDrag(target);
			if (trigger) {
				fire(pulled);
			}
			return false;
		}
		case MotionEvent.ACTION_CANCEL:
			endDrag(target);
			return false;
		}
		return true;
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		int index = ev.getActionIndex();
		if (ev.getPointerId(index) == activePointerId) {
			int newIndex = index == 0 ? 1 : 0;
			float dy = ev.getY(index) - downY;
			activePointerId = ev.getPointerId(newIndex);
			downY = ev.getY(newIndex) - dy;
		}
	}

	private void endDrag(View target) {
		if (target != null) {
			target.setTranslationY(0);
		}
		dragging = false;
		if (!refreshing) {
			dragDirection = null;
		}
		activePointerId = INVALID_POINTER;
	}

	/** Shows the indicator at the pulled edge and tells the listener. **/
	private void fire(SwipyRefreshLayoutDirection pulled) {
		if (listener == null || pulled == null) {
			return;
		}
		dragDirection = pulled;
		setRefreshing(true);
		if (pulled == SwipyRefreshLayoutDirection.TOP) {
			currentIndex = firstIndex;
			listener.onRefresh(currentIndex);
		} else {
			currentIndex++;
			listener.onLoad(currentIndex);
		}
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// A ListView asks this as soon as it scrolls; ignoring it keeps the edge pull working.
		if (getTarget() instanceof AbsListView) {
			return;
		}
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}
