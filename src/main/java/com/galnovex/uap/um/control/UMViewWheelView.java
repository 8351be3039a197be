/*
 * Draws a vertical picker wheel itself in onDraw. A GestureDetector turns drags into doScroll
 * calls and flings into a Scroller that animationStep plays frame by frame. When motion stops,
 * justify animates the leftover offset to the nearest item. currentItem plus scrollingOffset
 * describe the position: doScroll keeps the offset under one item height by moving currentItem in
 * whole steps, and onDraw places each row at centerY plus its distance in items times the item
 * height plus that offset. isScrolling brackets a gesture so scroll listeners hear one start and
 * one finish, and justifying tells animationStep which animation has just ended.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.galnovex.uap.um.control.wheeldate.OnWheelChangedListener;
import com.galnovex.uap.um.control.wheeldate.OnWheelScrollListener;
import com.galnovex.uap.um.control.wheeldate.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖排显示数据源的几项，当前项在中间的选中条里，右侧可带一个单位标签。
 * 上下拖动或甩动滚动，停下后对齐到最近的一项；循环时首尾相接。当前项改变时通知
 * OnWheelChangedListener，开始拖动和停稳后通知OnWheelScrollListener。
 */
public class UMViewWheelView extends View {
	/** 同时可见的项数（奇数，当前项居中） */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐到某一项的动画时长（毫秒） */
	private static final int JUSTIFY_DURATION = 250;

	/** 文字大小（像素），由使用者按实例设置；项高为它的两倍 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** 内容相对当前项的竖直偏移（像素），向下为正 */
	private int scrollingOffset = 0;
	/**
	 * Set by startScrolling and cleared by finishScrolling. startScrolling runs on every drag
	 * event, but this flag means onScrollingStarted and onScrollingFinished fire only once per
	 * gesture.
	 */
	private boolean isScrolling = false;
	/** 正在做的是对齐动画（否则是甩动） */
	private boolean justifying = false;
	/**
	 * Last Scroller Y seen by animationStep. Both the fling and the justify start the Scroller at
	 * Y 0, so this is reset to 0 before each one, and the per-frame difference is the delta passed
	 * to doScroll.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Runs once per animation frame while the Scroller moves. When it has stopped, an ended
	 * justify finishes the scroll and an ended fling goes on to justify. A fling cut short at an
	 * edge by forceFinished also ends up in justify.
	 */
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postOnAnimation(this);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public UMViewWheelView(Context context) {
		super(context);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down halts any fling or justify in progress, so the finger takes over
				// from the current position.
				stopAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous Y minus the current Y, so negating it makes a downward
				// drag positive, which doScroll treats as moving toward earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				justifying = false;
				// The fling starts at Y 0 with very wide bounds, so only its deceleration limits
				// it; doScroll stops it at the first or last item.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(animationStep);
				return true;
			}
		});
		// With long press disabled, holding the finger still before dragging does not keep
		// GestureDetector from reporting onScroll.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		// 当前下标保持不变；越界时由使用者按getItem为null重新选择
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 选中某项：循环时下标按项数取模，否则越界的下标不被接受；没有数据时原样记下。
	 * 当前项改变时通知OnWheelChangedListener。
	 */
	public void setCurrentItem(int index) {
		// Dropping any animation and the partial offset makes the wheel rest exactly on the chosen
		// item.
		stopAnimation();
		scrollingOffset = 0;
		int count = itemsCount();
		if (count > 0) {
			if (cyclic) {
				// With 12 items, index -1 becomes 11 and index 13 becomes 1.
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				invalidate();
				return;
			}
		}
		changeCurrentItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 显示在当前项右侧的单位文字，如“年” */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		// Item height is twice the text size and at least 1, so the divisions in doScroll and
		// justify never divide by zero, for example when TEXT_SIZE is 0.
		return Math.max(1, TEXT_SIZE * 2);
	}

	private static int wrap(int index, int count) {
		// Java's % keeps the sign of the dividend, so a negative remainder is shifted up: wrap(-1,
		// 12) gives -1 and then 11, and wrap(25, 12) gives 1.
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		if (old != index) {
			// Listeners are called over a copy, so a callback may add listeners without breaking
			// the iteration.
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	/**
	 * 按像素滚动：每移过一整项，当前项跟着前后移一项（向下拖是往前）。不循环时到了首项或末项
	 * 就停在那里。
	 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return;
		}
		int height = itemHeight();
		scrollingOffset += delta;
		// Division truncates toward zero, so the remaining offset keeps its sign and stays under
		// one item: with height 48, an offset of 100 gives 2 steps and 4 left over, and -100 gives
		// -2 steps and -4.
		int steps = scrollingOffset / height;
		int pos = currentItem - steps;
		boolean atEdge = false;
		if (cyclic) {
			pos = wrap(pos, count);
		} else if (pos <= 0) {
			steps = currentItem;
			pos = 0;
			atEdge = scrollingOffset - steps * height > 0;
		} else if (pos >= count - 1) {
			steps = currentItem - count + 1;
			pos = count - 1;
			atEdge = scrollingOffset - steps * height < 0;
		}
		scrollingOffset -= steps * height;
		// At an edge the offset is dropped and a fling is stopped, so the wheel does not keep
		// pressing on the end. During a justify, the Scroller is left to finish its short run.
		if (atEdge) {
			scrollingOffset = 0;
			if (!justifying) {
				scroller.forceFinished(true);
			}
		}
		changeCurrentItem(pos);
		invalidate();
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** 滚动到最近的一项，停稳后结束滚动 */
	private void justify() {
		int height = itemHeight();
		int distance = -scrollingOffset;
		if (scrollingOffset > height / 2) {
			distance = height - scrollingOffset;
		} else if (scrollingOffset < -height / 2) {
			distance = -height - scrollingOffset;
		}
		// If the wheel is already aligned, no animation runs, but listeners still get the finish
		// notice.
		if (distance == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		postOnAnimation(animationStep);
	}

	private void finishScrolling() {
		// Clearing justifying here lets the next fling or justify start from a clean state. The
		// notice is sent only if a gesture actually started scrolling.
		justifying = false;
		scrollingOffset = 0;
		invalidate();
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}

	private void stopAnimation() {
		scroller.forceFinished(true);
		// Removing the pending frame matters: otherwise a queued animationStep would see the
		// stopped Scroller and start a justify or finish.
		removeCallbacks(animationStep);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the wheel is disabled or empty, returning false lets the touch pass to other views.
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// This branch runs only when no fling was started. If onFling ran on this up event, the
		// Scroller is busy and animationStep will justify once it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			// 没有甩动：松手后对齐；只是点一下时没有滚动，什么也不发生
			if (isScrolling) {
				justify();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width fits the widest item, counted in "0" characters with at least two, plus the
		// label and half a text size of gap, plus one text size of margin and the padding. The
		// height shows VISIBLE_ITEMS rows.
		int width = (int) Math.ceil(paint.measureText("0") * Math.max(maxLength, 2)
				+ (label == null ? 0 : paint.measureText(label) + TEXT_SIZE / 2)) + TEXT_SIZE
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getHeight() / 2;
		int height = itemHeight();
		paint.setTextSize(TEXT_SIZE);

		// 选中条
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x30000000);
		canvas.drawRect(0, centerY - height / 2, width, centerY + height / 2, paint);
		paint.setColor(0xFF888888);
		canvas.drawLine(0, centerY - height / 2, width, centerY - height / 2, paint);
		canvas.drawLine(0, centerY + height / 2, width, centerY + height / 2, paint);

		int count = itemsCount();
		// The label's width plus a quarter text size of gap is taken from the row area, so item
		// text centers in the space left of the label.
		float labelWidth = label == null ? 0 : paint.measureText(label) + TEXT_SIZE / 4f;
		float textCenterX = (width - labelWidth) / 2f;
		// ascent is negative, so this shift moves the baseline to put the text's vertical middle
		// on the row's center line.
		float baselineShift = -(paint.ascent() + paint.descent()) / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		// One extra row is drawn on each side (-3 to 3 for 5 visible rows), so rows sliding in
		// during a scroll are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = wrap(index, count);
			}
			// In a non-cyclic wheel, the loop also asks for indexes before the first item and past
			// the last. Any row whose item is null is skipped.
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * height + scrollingOffset;
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF777777);
			canvas.drawText(text, textCenterX, y + baselineShift, paint);
		}
		if (label != null) {
			String current = count > 0 ? adapter.getItem(currentItem) : null;
			float textHalf = current == null ? 0 : paint.measureText(current) / 2f;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFF000000);
			// The label sits just right of the current item's text, at its half width plus a
			// quarter text size of gap.
			canvas.drawText(label, textCenterX + textHalf + TEXT_SIZE / 4f, centerY + baselineShift, paint);
		}
	}
}
