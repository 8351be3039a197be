/*
 * A list view whose rows carry a handle image on the left. Pressing the handle starts a drag in
 * which a snapshot of the row floats in a separate window, follows the finger, and scrolls the
 * list near its top and bottom thirds. onInterceptTouchEvent records where the row was grabbed and
 * starts the drag. onTouchEvent then passes moves to onDrag and the release to onDrop, which moves
 * the item inside the list binder's data and refreshes. dragPoint and dragOffset, set on the
 * press, keep the floating copy aligned with the grabbed row for the whole gesture.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.List;

/**
 * 可以拖动的 ListView，待完善
 * 
 */
public class UMDragListView extends UMListViewBase {

	private WindowManager windowManager;
	/**
	 * Created per drag in startDrag and reused by onDrag to move the overlay.
	 */
	private WindowManager.LayoutParams windowParams;

	private int dragPosition;// 正在拖拽的位置
	private int dragSrcPosition;// 开始拖拽的位置

	private int dragPoint;// 手指在当前item中的位置
	private int dragOffset;// 当前视图和屏幕的距离（由于没有占满全屏所以有偏移量）

	private ImageView dragImageView;// 被拖拽的视图
	private int downScrollBounce;// 拖动的时候开始向上滚动的边界
	private int upScrollBounce;// 拖动的时候开始向下滚动的边界

	/**
	 * Given to each row's handle image in getItemView and searched for on a press, to tell whether
	 * the touch hit the handle.
	 */
	private final static int dragimageId = 11211415;

	/**
	 * Drawable resource resolved from listview-drag-image; it stays -1 when that style is not
	 * given.
	 */
	private int dragImageres = -1;

	/**
	 * Platform touch slop in pixels; it widens the band around the start point in which no
	 * auto-scroll happens.
	 */
	private int scaledTouchSlop;

	public UMDragListView(Context context) {
		super(context);
		scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setProperty(UMAttributeSet style) {

		// Popped so the superclass doesn't see the key; the file name is turned into a drawable
		// resource id.
		if (style.containsKey("listview-drag-image")) {
			String path = new String(style.pop("listview-drag-image"));
			dragImageres = BitmapUtil.getImageResourceIDByImageFileName(
					context, path);
		}

		super.setProperty(style);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			int x = (int) ev.getX();
			int y = (int) ev.getY();

			// The source and the current target both start at the row under the finger.
			dragSrcPosition = dragPosition = pointToPosition(x, y);

			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}

			ViewGroup item = (ViewGroup) getChildAt(dragPosition
					- getFirstVisiblePosition());

			// dragPoint is the finger's distance below the row top, and dragOffset is the list's
			// distance from the screen top. Example: row top 100, touch y 130 and raw y 330 give
			// 30 and 200, so the overlay starts at 130 - 30 + 200 = 300, the row's top on screen.
			dragPoint = y - item.getTop();
			dragOffset = (int) (ev.getRawY() - y);

			View dragHandle = item.findViewById(dragimageId);

			if (dragHandle != null) {
				Rect r = new Rect(dragHandle.getLeft(), dragHandle.getTop(),
						dragHandle.getRight(), dragHandle.getBottom());
				// The handle's bounds are relative to the row, so shifting them by the row's
				// position puts them in the same list coordinates as x and y.
				r.offset(item.getLeft(), item.getTop());

				if (r.contains(x, y)) {
					// Example: list height 900, touch y 200 and slop 16 give upScrollBounce
					// min(184, 300) = 184 and downScrollBounce max(216, 600) = 600. Because the
					// start point lies strictly between the two bounds, it doesn't trigger
					// scrolling.
					upScrollBounce = Math.min(y - scaledTouchSlop,
							getHeight() / 3);
					downScrollBounce = Math.max(y + scaledTouchSlop,
							getHeight() * 2 / 3);

					item.setDrawingCacheEnabled(true);

					// Create a copy of the drawing cache so that it does not
					// get recycled
					// by the framework when the list tries to clean up memory
					Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());

					startDrag(bitmap, y);

				}
				// A press that lands on a row is not intercepted, whether or not a drag started.
				return false;
			}

			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// While an overlay exists, every event is consumed. ACTION_UP drops at the release point;
		// ACTION_CANCEL only removes the overlay and leaves the data as it was.
		if ((dragImageView != null) && (dragPosition != INVALID_POSITION)) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				int upY = (int) ev.getY();
				stopDrag();
				onDrop(upY);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();
				onDrag(moveY);
				break;
			}
			return true;
		}

		return super.onTouchEvent(ev);
	}

	public void startDrag(Bitmap bitmap, int y) {
		// Any earlier overlay is removed first, so at most one floating copy exists.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = y - dragPoint + dragOffset;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so the overlay takes no input and moves keep reaching
		// the list beneath it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView v = new ImageView(getContext());
		v.setImageBitmap(bitmap);

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(v, windowParams);
		dragImageView = v;
	}

	public void stopDrag() {
		// Does nothing when no overlay is shown, so repeated calls from cancel, drop and detach
		// are harmless.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A drag still under way when the list leaves its window takes its overlay with it.
		stopDrag();
		super.onDetachedFromWindow();
	}

	public void onDrag(int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		// Probes at x = 0, the list's left edge. When the finger is between rows or beyond them,
		// the last valid target is kept.
		int underPos = pointToPosition(0, y);

		if (underPos != AdapterView.INVALID_POSITION) {
			dragPosition = underPos;
		}

		// Each move past a bound shifts the target row by 8 pixels. Above upScrollBounce, +8 pulls
		// earlier rows into view; below downScrollBounce, -8 reveals later ones.
		if (y < upScrollBounce) {
			// Scroll up
			setSelectionFromTop(dragPosition, getChildAt(dragPosition
					- getFirstVisiblePosition()).getTop() + 8);
		} else if (y > downScrollBounce) {
			// Scroll down
			setSelectionFromTop(dragPosition, getChildAt(dragPosition
					- getFirstVisiblePosition()).getTop() - 8);
		}
	}

	public void onDrop(int y) {
		int underPos = pointToPosition(0, y);
		if (underPos != AdapterView.INVALID_POSITION) {
			dragPosition = underPos;
		}
		// A release above the first visible row targets position 0, and one below the last visible
		// row targets the last adapter position.
		if (y < getChildAt(0).getTop()) {
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			dragPosition = getAdapter().getCount() - 1;
		}

		// Adapter position p maps to data index p - 1, and position 0 is not a drop target.
		// Example: dragging from position 4 to position 2 removes mData[3] and inserts it at index
		// 1.
		if (dragPosition > 0 && dragPosition < getAdapter().getCount()) {
			List<XJSON> mData = getListBinder().getMData();
			XJSON json = new XJSON();

			json = mData.get(dragSrcPosition - 1);
			mData.remove(dragSrcPosition - 1);
			mData.add(dragPosition - 1, json);

			// Marks the binder's data as changed and redraws the rows from the reordered list.
			getListBinder().setIsChanged(true);
			getListBinder().notifyDataSetChanged();
		}
	}

	@Override
	public View getItemView(int position, IBinderGroup binderGroup,
			int positionType) {

		View roottView = super.getItemView(position, binderGroup, positionType);

		/** 创建加载item的头部 */
		LinearLayout titleLayout = new LinearLayout(getContext());
		// A wrapper that takes the row's declared height and centres its children vertically.
		titleLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				roottView.getLayoutParams().height));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);

		// Group header and footer rows (level 0 or less in a group list) are returned unwrapped,
		// so they carry no handle and can't start a drag.
		if (getListBinder().getLevel(positionType) <= 0 && getIsGroupList())
		{
			/**
			 * 把最上一层的footer的层级设为零了，外层的判断表头或者表尾，进入此处
			 */
			return roottView;
		}

		// 给标题的左边添加图片
		ImageView image = new ImageView(getContext());
		image.setImageResource(dragImageres);
		// This id is what onInterceptTouchEvent looks for to detect a press on the handle.
		image.setId(dragimageId);

		titleLayout.addView(image);
		titleLayout.addView(roottView);

		return titleLayout;

	}
}
