/*
 * Lays the adapter's tiles out as one wide strip of pages and turns touches into paging, taps,
 * long presses and drops. notifyDataSetChanged rebuilds every child from the adapter and tags it
 * with {page, index}. Layout, tile lookup, clicks and drops all read that tag, so a child's place
 * comes only from it. Paging is the view's own horizontal scroll, current times the width,
 * animated by the Scroller through computeScroll. A long press and a drop each end in a rebuild
 * through the adapter.
 */
package com.galnovex.uap.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galnovex.uap.db.R;

/**
 * The portal's launcher: the adapter's pages side by side, each a grid of 4 columns and 4
 * rows, one page on screen, and a dot per page in mLine. A swipe turns the page and tells the
 * page listener (which marks the current dot); a tap on a tile goes to the click listener; a
 * long press turns on delete mode (the tiles wiggle and show their delete mark), tells the click
 * listener, and lets the tile be dragged to another place on its page.
 */
public class PagedDragDropGrid extends ViewGroup {
	/**
	 * Together they give 16 tiles a page, and LauncherUtil sizes its stored pages from the same
	 * product, so changing either changes how saved tiles split into pages.
	 */
	static final int COLUMNS = 4;
	static final int ROWS = 4;

	/** the page dots, one ImageView per page */
	public LinearLayout mLine;
	private PortalPagedDragDropGridAdapter adapter;
	private OnClickListenerDropGrid clickListener;
	private OnItemClickListenerDropGrid itemClickListener;
	private OnPageChangedListener pageListener;
	/**
	 * Index of the page scrolled to; snapTo and restoreCurrentPage set it, and
	 * notifyDataSetChanged pulls it back when pages disappear.
	 */
	private int current;
	private final Scroller scroller;
	private final int touchSlop;
	private final int flingVelocity;
	private VelocityTracker velocity;
	/**
	 * downX and downY are where the gesture began; lastX is the previous event's x, and the gap
	 * between them is what a move scrolls by.
	 */
	private float downX, downY, lastX;
	private boolean paging;
	/**
	 * The tile under the finger at ACTION_DOWN on the current page, or null; the long press acts
	 * on it and a tap reports it.
	 */
	private View touched;
	/**
	 * The tile following the finger after a long press, null otherwise; while set, moves translate
	 * it instead of paging.
	 */
	private View dragged;

	/**
	 * Posted on ACTION_DOWN and removed by paging or by lifting the finger, so it runs only if the
	 * finger stays down without paging.
	 */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			// The tag is read before dataChange, because the rebuild replaces every child, touched
			// included.
			int[] at = (int[]) touched.getTag();
			adapter.showDelete = true;
			if (clickListener != null)
				clickListener.onClick(touched, at[0], at[1], true);
			adapter.dataChange();
			// After the rebuild the drag follows the new child with the same page and index, not
			// the old view.
			dragged = tile(at[0], at[1]);
			wiggle();
		}
	};

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// In pixels per second, the unit computeCurrentVelocity(1000) gives; a slower release
		// snaps to whichever page is more than half shown.
		flingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(PortalPagedDragDropGridAdapter adapter) {
		notifyDataSetChanged(adapter);
	}

	/** shows the adapter's pages again */
	public void notifyDataSetChanged(PortalPagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int p = 0; p < adapter.pageCount(); p++) {
			for (int i = 0; i < adapter.itemCount(p); i++) {
				View v = adapter.view(p, i);
				// Layout, tile, drop and the click callbacks all take a child's page and place
				// from this tag.
				v.setTag(new int[] { p, i });
				addView(v);
			}
		}
		// After a rebuild with fewer pages, e.g. current 2 with 2 pages left, current becomes 1,
		// or 0 when there are none.
		if (current >= adapter.pageCount())
			current = Math.max(0, adapter.pageCount() - 1);
		// Before the first layout the width is 0, so this scrolls to 0; onSizeChanged scrolls
		// again once the width is known.
		scrollTo(current * getWidth(), 0);
		updateDots();
		// The new children start without animation, so delete mode must start the wiggle again.
		if (adapter.showDelete)
			wiggle();
	}

	/** the layout that shows the page dots */
	public void setItemIcon(LinearLayout line) {
		mLine = line;
		updateDots();
	}

	public void setClickListener(OnClickListenerDropGrid listener) {
		clickListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListenerDropGrid listener) {
		itemClickListener = listener;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		pageListener = listener;
	}

	public void restoreCurrentPage(int page) {
		current = page;
		scrollTo(page * getWidth(), 0);
		updateDots();
	}

	public int currentPage() {
		return current;
	}

	/** the tiles stop wiggling */
	public void cancelAnimations() {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).clearAnimation();
	}

	private void wiggle() {
		for (int i = 0; i < getChildCount(); i++) {
			// Rocks each tile between -3 and 3 degrees about its centre, 120 ms each way, until
			// cancelAnimations or a rebuild without delete mode.
			RotateAnimation r = new RotateAnimation(-3, 3, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			r.setDuration(120);
			r.setRepeatMode(Animation.REVERSE);
			r.setRepeatCount(Animation.INFINITE);
			getChildAt(i).startAnimation(r);
		}
	}

	private void updateDots() {
		// Needs both the dots layout and the adapter, and both setters call it, so they may be set
		// in either order.
		if (mLine == null || adapter == null)
			return;
		mLine.removeAllViews();
		for (int p = 0; p < adapter.pageCount(); p++) {
			ImageView dot = new ImageView(getContext());
			dot.setBackgroundResource(p == current ? R.drawable.launcher_dotcurrent : R.drawable.launcher_dotothers);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
			lp.setMargins(4, 0, 4, 0);
			mLine.addView(dot, lp);
		}
	}

	/**
	 * Returns null when no child carries that page and index, e.g. an empty cell after the last
	 * tile.
	 */
	private View tile(int page, int item) {
		for (int i = 0; i < getChildCount(); i++) {
			int[] at = (int[]) getChildAt(i).getTag();
			if (at[0] == page && at[1] == item)
				return getChildAt(i);
		}
		return null;
	}

	/** the place on the current page under x, y (in the grid), or -1 */
	private int cellAt(float x, float y) {
		// x and y are not shifted by the scroll, so the cell is always on the current page. The
		// size check also keeps the divisions below from dividing by zero. Example: 400 by 800, x
		// 250, y 450 gives row 2, column 2, cell 10.
		if (getWidth() == 0 || getHeight() == 0 || x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
			return -1;
		return (int) (y / (getHeight() / ROWS)) * COLUMNS + (int) (x / (getWidth() / COLUMNS));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		// Every child gets exactly one cell, a quarter of the width by a quarter of the height.
		int cw = MeasureSpec.makeMeasureSpec(w / COLUMNS, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(h / ROWS, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(cw, ch);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, cw = w / COLUMNS, ch = (b - t) / ROWS;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int[] at = (int[]) v.getTag();
			// Pages sit side by side, so scrolling to page times width shows that page; e.g. width
			// 400, page 1, place 6 gives x 400 + 2*100 = 600, y 200.
			int x = at[0] * w + at[1] % COLUMNS * cw;
			int y = at[1] / COLUMNS * ch;
			v.layout(x, y, x + cw, y + ch);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scrollTo(current * w, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never receive touches; the grid reports taps and long presses itself.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null)
			return false;
		if (velocity == null)
			velocity = VelocityTracker.obtain();
		velocity.addMovement(ev);
		float x = ev.getX(), y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap, so the finger takes over from wherever the scroll is.
			scroller.forceFinished(true);
			downX = lastX = x;
			downY = y;
			paging = false;
			int cell = cellAt(x, y);
			touched = cell < 0 ? null : tile(current, cell);
			if (touched != null)
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				dragged.setTranslationX(x - downX);
				dragged.setTranslationY(y - downY);
			} else {
				// Only horizontal movement past the slop starts paging and cancels the long press;
				// vertical movement does neither.
				if (!paging && Math.abs(x - downX) > touchSlop) {
					paging = true;
					removeCallbacks(longPress);
				}
				if (paging)
					scrollBy((int) (lastX - x), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			boolean up = ev.getAction() == MotionEvent.ACTION_UP;
			if (dragged != null) {
				// A cancel drops with cell -1, so the tile stays at its place.
				drop(up ? cellAt(x, y) : -1, (int) x, (int) y);
			} else if (paging || !up) {
				velocity.computeCurrentVelocity(1000);
				float vx = velocity.getXVelocity();
				// A positive velocity is a finger moving right, so it goes back a page. Otherwise,
				// e.g. width 400 and scroll 620, (620 + 200) / 400 picks page 2.
				int page = vx > flingVelocity ? current - 1 : vx < -flingVelocity ? current + 1
						: (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				snapTo(page);
			} else if (touched != null && clickListener != null
					&& Math.abs(y - downY) <= touchSlop) {
				int[] at = (int[]) touched.getTag();
				clickListener.onClick(touched, at[0], at[1], false);
			}
			velocity.recycle();
			velocity = null;
			touched = null;
			break;
		}
		return true;
	}

	private void drop(int cell, int x, int y) {
		int[] at = (int[]) dragged.getTag();
		dragged = null;
		// A drop counts as a move only onto another occupied place on the same page; the "add"
		// tile counts as occupied.
		boolean moved = cell >= 0 && cell != at[1] && cell < adapter.itemCount(at[0]);
		if (moved)
			adapter.moveItem(at[0], at[1], cell);
		if (itemClickListener != null)
			itemClickListener.onItemClick(adapter.item(at[0], moved ? cell : at[1]).getPackname(), x, y,
					moved ? cell : at[1], moved);
		// The rebuild puts the dropped tile back with no translation; delete mode stays on, so the
		// new tiles wiggle.
		adapter.dataChange();
	}

	private void snapTo(int page) {
		// Keeps the target within the pages; with none it is 0.
		page = Math.max(0, Math.min(page, adapter.pageCount() - 1));
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
		invalidate();
		// current changes when the animation starts, and the listener hears only of a real change.
		if (page != current) {
			current = page;
			if (pageListener != null)
				pageListener.onPageChanged(this, page);
		}
	}

	@Override
	public void computeScroll() {
		// The Scroller advances with each redraw; postInvalidate asks for the next frame until it
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
