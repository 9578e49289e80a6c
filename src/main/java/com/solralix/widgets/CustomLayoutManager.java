package com.solralix.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out items of different sizes (the debate speakers' avatars) in centred rows, at most
 * maxPerRow to a row and as many as fit its width, rows stacked downwards and scrolled
 * vertically. getState() tells how far the list is scrolled and how tall its content is.
 * <p>
 * While setScrolling(true) is in force (the screen's header is being stretched) a layout pass
 * keeps the item frames already measured instead of measuring every item again.
 */
public class CustomLayoutManager extends RecyclerView.LayoutManager {

	/** Scroll offset and content height of the list, in pixels. */
	public static class ScrollState {
		private int scrolledY;
		private int contentHeight;

		public int getScrolledY() {
			return scrolledY;
		}

		public int getContentHeight() {
			return contentHeight;
		}
	}

	private final int mMaxPerRow;
	private final List<Rect> mFrames = new ArrayList<Rect>();
	private final ScrollState mState = new ScrollState();
	private boolean mScrolling;

	public CustomLayoutManager(int maxPerRow, Context context) {
		// Fewer than one per row is raised to one, so every row takes at least one item.
		mMaxPerRow = Math.max(1, maxPerRow);
	}

	public ScrollState getState() {
		return mState;
	}

	public void setScrolling(boolean scrolling) {
		mScrolling = scrolling;
	}

	public boolean getScrolling() {
		return mScrolling;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (getItemCount() == 0) {
			detachAndScrapAttachedViews(recycler);
			mFrames.clear();
			mState.scrolledY = 0;
			mState.contentHeight = 0;
			return;
		}
		// The pre-layout pass lays nothing out; only the real pass places views.
		if (state.isPreLayout()) {
			return;
		}
		detachAndScrapAttachedViews(recycler);
		// Stored frames are reused only while scrolling and only if the item count is unchanged.
		// Otherwise every item is measured again.
		if (!mScrolling || mFrames.size() != getItemCount()) {
			measureFrames(recycler);
		}
		// The content or the view may have shrunk, so the old offset is clamped again.
		mState.scrolledY = Math.max(0, Math.min(mState.scrolledY, maxScroll()));
		fill(recycler);
	}

	private void measureFrames(RecyclerView.Recycler recycler) {
		mFrames.clear();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int x = left;
		int y = getPaddingTop();
		int rowHeight = 0;
		int rowStart = 0;
		for (int i = 0; i < getItemCount(); i++) {
			View view = recycler.getViewForPosition(i);
			addView(view);
			measureChildWithMargins(view, 0, 0);
			int width = getDecoratedMeasuredWidth(view);
			int height = getDecoratedMeasuredHeight(view);
			// Here the view is only measured and then goes back to scrap; fill binds and lays out
			// the visible ones.
			detachAndScrapView(view, recycler);
			int inRow = i - rowStart;
			// An item starts a new row when its row is full by count or when it would cross the
			// right edge. The first item of a row always stays, even when it is wider than the
			// row.
			if (inRow > 0 && (inRow >= mMaxPerRow || x + width > right)) {
				centreRow(rowStart, i, right - x);
				y += rowHeight;
				x = left;
				rowHeight = 0;
				rowStart = i;
			}
			mFrames.add(new Rect(x, y, x + width, y + height));
			x += width;
			rowHeight = Math.max(rowHeight, height);
		}
		centreRow(rowStart, getItemCount(), right - x);
		mState.contentHeight = y + rowHeight + getPaddingBottom();
	}

	private void centreRow(int from, int to, int space) {
		// Half the leftover width goes on each side: 40px left over shifts the row 20px. A lone
		// item that is too wide gives negative space and stays at the left.
		int shift = Math.max(0, space) / 2;
		for (int i = from; i < to; i++) {
			mFrames.get(i).offset(shift, 0);
		}
	}

	private void fill(RecyclerView.Recycler recycler) {
		// Frames are in content coordinates. Subtracting scrolledY gives view coordinates, and
		// only frames that overlap the window are bound.
		int top = mState.scrolledY;
		int bottom = top + getHeight();
		for (int i = 0; i < mFrames.size() && i < getItemCount(); i++) {
			Rect frame = mFrames.get(i);
			if (frame.bottom <= top || frame.top >= bottom) {
				continue;
			}
			View view = recycler.getViewForPosition(i);
			addView(view);
			measureChildWithMargins(view, 0, 0);
			layoutDecorated(view, frame.left, frame.top - top, frame.right, frame.bottom - top);
		}
	}

	private int maxScroll() {
		return Math.max(0, mState.contentHeight - getHeight());
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Returns the distance actually moved: at offset 100 with a maximum of 120, dy 50 moves
		// 20. Zero tells RecyclerView the edge is reached.
		int target = Math.max(0, Math.min(mState.scrolledY + dy, maxScroll()));
		int travel = target - mState.scrolledY;
		if (travel == 0) {
			return 0;
		}
		mState.scrolledY = target;
		detachAndScrapAttachedViews(recycler);
		fill(recycler);
		return travel;
	}
}
