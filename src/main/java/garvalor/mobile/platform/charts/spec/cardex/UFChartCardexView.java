/*
 * Shows adapter items as a stack of cards tilted back in perspective, where a vertical drag flips
 * the front card away or brings a previous card back. Up to mMaxShowCardNum (ten) child views are
 * kept. Child 0 is the card at mCurrentCardIndex and later children lie deeper. Each child is
 * placed by a Camera transform computed from its distance to the front and from mYDistance, the
 * drag progress through the current flip. Touches go through a GestureDetector into turnOverCard,
 * and on release a Dynamic-driven runnable keeps flipping until the motion dies out. A double tap
 * expands the front card by animation, which stops drag handling until the shrink animation ends.
 */
package garvalor.mobile.platform.charts.spec.cardex;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import com.galnovex.uap.um.log.Log;

import java.util.LinkedList;

/**
 * Acts as its own gesture, double-tap and animation listener, so touch state and expand state live
 * on this one object.
 */
public class UFChartCardexView extends AdapterView<UFChartCardexAdapter> implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, Animation.AnimationListener {

	/**
	 * Touch states recorded in mTouchState: resting after a release, click after a down, and
	 * scroll once a move leaves the threshold box.
	 */
	private static final int TOUCH_STATE_RESTING = 0;
	private static final int TOUCH_STATE_CLICK = 1;
	private static final int TOUCH_STATE_SCROLL = 2;
	/**
	 * Pixels a move may stray from the down point on either axis before onInterceptTouchEvent
	 * takes the gesture from the children.
	 */
	private static final int TOUCH_SCROLL_THRESHOLD = 10;
	private static final int INVALID_INDEX = -1;
	/**
	 * Where addAndMeasureChild inserts a new child: BELOW appends it behind the stack, and ABOVE
	 * puts it at index 0 as the new front card.
	 */
	private static final int LAYOUT_MODE_BELOW = 0;
	private static final int LAYOUT_MODE_ABOVE = 1;
	/**
	 * Units for computeCurrentVelocity, so velocities come out in pixels per second.
	 */
	private static final int PIXELS_PER_SECOND = 1000;
	/**
	 * Thresholds handed to Dynamic.isAtRest to decide when a fling has stopped.
	 */
	private static final float POSITION_TOLERANCE = 0.4f;
	private static final float VELOCITY_TOLERANCE = 0.5f;
	/**
	 * Resting tilt about the X axis for every card; the front card turns further from this value
	 * while it is being flipped.
	 */
	private static final float DEFAULT_ROTATE_DEGREE = -60f;

	private VelocityTracker mVelocityTracker;
	private UFChartCardexAdapter mAdapter;
	private Rect mRect;
	private int mTouchState = TOUCH_STATE_RESTING;
	private int mTouchStartX, mTouchStartY, mTouchTraceY;
	private String mTitle = "";

	/**
	 * Shared by every child's transform; the save and restore around each use keep one child's
	 * translation from leaking into the next.
	 */
	private Camera mCamera = new Camera();
	/**
	 * Views removed from the stack, reused first-in first-out as convertView for the adapter.
	 */
	private final LinkedList<View> mCachedItemViews = new LinkedList<View>();
	/**
	 * Adapter position of child 0, the front card; a child's depth slot is its adapter index minus
	 * this.
	 */
	private int mCurrentCardIndex;
	private int mMaxShowCardNum;
	/**
	 * Drag distance that completes one flip, 100dp.
	 */
	private int mPixelsPerFlip;
	private float mYDistance;// when turn over, dy
	private Card3DPosition m3DPosition;
	/**
	 * True while no previous card has been inserted for the current backward flip; turnOverCard
	 * clears it after inserting at the halfway mark and sets it again when the flip completes or
	 * the motion ends.
	 */
	private boolean mIsNewBorn;
	private Dynamic mDynamics;
	private GestureDetector mGestureDetector;
	/**
	 * When false, onTouchEvent swallows every touch, so the stack cannot be dragged while the
	 * front card is expanded.
	 */
	public boolean mIsCardexMode;
	UFChartCardexRotateAnimation mExpandAnimation;
	UFChartCardexRotateAnimation mShrinkAnimation;
	/**
	 * Height from the layout params of the first created item's tag view, passed to the rotate
	 * animations; 0 means it has not been taken yet.
	 */
	private float mYOffset;

	public UFChartCardexView(Context context) {
		this(context, null);
	}

	public UFChartCardexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Static transformations make the framework ask getChildStaticTransformation for each
		// child at draw time, and the custom drawing order lets child 0 be painted on top.
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);
		mCurrentCardIndex = 0;
		mMaxShowCardNum = 10;
		mPixelsPerFlip = dip2Px(100);
		mYDistance = 0;
		m3DPosition = new Card3DPosition();
		mIsNewBorn = true;
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);
		mIsCardexMode = true;
		mExpandAnimation = null;
		mShrinkAnimation = null;
		mYOffset = 0;
		// Flings decay through SimpleDynamics with a friction factor of 0.9.
		setDynamics(new SimpleDynamics(0.9f, 0.6f));
	}

	/**
	 * Builds each child's matrix from its depth slot. calculate3DPosition fills m3DPosition, then
	 * the camera moves the card down by y and back by z and tilts it about X. The pre and post
	 * translations put the pivot at the horizontal center of the child's bottom edge, so cards
	 * hinge on their lower edge rather than their top-left corner. Children must be
	 * UFChartCardexItem, because getIndex supplies the adapter position.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		final float centerX = child.getWidth() / 2.0f;
		final float centerY = child.getHeight();
		mCamera.save();

		final Matrix matrix = t.getMatrix();
		calculate3DPosition(((UFChartCardexItem) child).getIndex()
				- mCurrentCardIndex);
		mCamera.translate(0, m3DPosition.y, m3DPosition.z);// translate
		mCamera.rotateX(m3DPosition.rotateXDegrees);

		mCamera.getMatrix(matrix);
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		mCamera.restore();
		return true;
	}

	/**
	 * Replacing the adapter drops every child, so the next onLayout refills the stack from
	 * mCurrentCardIndex.
	 */
	@Override
	public void setAdapter(UFChartCardexAdapter adapter) {
		this.mAdapter = adapter;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public UFChartCardexAdapter getAdapter() {
		return this.mAdapter;
	}

	/**
	 * Not supported
	 */
	@Override
	public void setSelection(int position) {
		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * Not supported
	 */
	@Override
	public View getSelectedView() {
		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * Never takes the down event, so children still receive it, but records the start point. A
	 * move beyond TOUCH_SCROLL_THRESHOLD on either axis is intercepted, which sends the drag to
	 * onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			return false;

		case MotionEvent.ACTION_MOVE:
			return startScrollIfNeeded(event);

		// Up or cancel ends the touch with no fling; other actions leave it running.
		default:
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				endTouch(0);
			}
			break;
		}

		return false;
	}

	/**
	 * Resets flip progress, then feeds the final event to the tracker and hands its Y velocity to
	 * endTouch, which may start a fling.
	 */
	protected void onUp(final MotionEvent event) {
		mYDistance = 0;
		mIsNewBorn = true;
		invalidate();
		mVelocityTracker.addMovement(event);
		mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND);
		endTouch(mVelocityTracker.getYVelocity());
	}

	/**
	 * Passes each event to the GestureDetector, whose onDown and onScroll drive the flipping. Up
	 * and cancel finish the touch here, since the detector's onFling does nothing. With no
	 * children the touch is refused.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!mIsCardexMode)
			return true;
		if (getChildCount() == 0) {
			return false;
		}

		boolean consumed = mGestureDetector.onTouchEvent(event);

		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			onUp(event);
			break;

		case MotionEvent.ACTION_CANCEL:
			onUp(event);
			break;
		}

		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		return;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		startTouch(event);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	/**
	 * distanceY is the previous Y minus the new Y, so negating it makes a downward drag a positive
	 * step that flips the front card away; a finger moving from y 300 to 312 gives distanceY -12
	 * and a step of 12.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		mVelocityTracker.addMovement(e2);
		turnOverCard((int) -distanceY);
		mTouchTraceY = (int) e2.getY();
		return true;
	}

	/**
	 * Ignores the parent's constraints and always measures 320 by 520 dp.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = dip2Px(320);
		int height = dip2Px(520);
		setMeasuredDimension(width, height);
	}

	/**
	 * Fills an empty stack with up to mMaxShowCardNum cards starting at mCurrentCardIndex, each
	 * appended behind the last. It then lays every child in the same spot, so depth comes only
	 * from the static transformation.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (getChildCount() == 0) {
			int childNum = Math.min(mAdapter.getCount(), mMaxShowCardNum);
			for (int i = mCurrentCardIndex; i < mCurrentCardIndex + childNum; i++) {
				addSubViewFromAdpter(i, LAYOUT_MODE_BELOW);
			}
		}
		positionItems();
		invalidate();
	}

	/**
	 * Records the down point and stops any running fling by removing the frame runnable. It also
	 * starts a fresh velocity tracker that onScroll and onUp feed.
	 */
	private void startTouch(final MotionEvent event) {
		mTouchStartX = (int) event.getX();
		mTouchStartY = (int) event.getY();
		mTouchTraceY = mTouchStartY;

		removeCallbacks(mDynamicsRunnable);
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);

		mTouchState = TOUCH_STATE_CLICK;
	}

	/**
	 * Before switching models, the old one's state is set again at the current animation time.
	 */
	public void setDynamics(Dynamic s) {
		if (mDynamics != null) {
			mDynamics.setState(mDynamics.getPosition(),
					mDynamics.getVelocity(),
					AnimationUtils.currentAnimationTimeMillis());
		}
		mDynamics = s;
	}

	private Runnable mDynamicsRunnable;

	/**
	 * Releases the tracker, creates the frame runnable once, and starts a fling only when there is
	 * room for it to move.
	 */
	private void endTouch(float velocity) {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		if (mDynamicsRunnable == null) {
			mDynamicsRunnable = new Runnable() {

				@Override
				public void run() {
					if (mDynamics == null) {
						return;
					}
					// Each frame advances the model and turns its velocity into a pixel step
					// covering about two 16 ms frames; 1000 px/s gives (int)(1000 * 0.016 * 2) =
					// 32. The runnable flips by that step and reposts itself until isAtRest, then
					// clears flip progress.
					float frameMs = .016f;
					mDynamics.update(AnimationUtils.currentAnimationTimeMillis());
					int step = (int) (mDynamics.getVelocity() * frameMs
							* 2.0f);
					turnOverCard(step);
					if (mDynamics.isAtRest(VELOCITY_TOLERANCE,
							POSITION_TOLERANCE)) {
						mYDistance = 0;
						mIsNewBorn = true;
						invalidate();
					} else {
						post(this);
					}
				}
			};
		}
		// A fling starts only for a downward release with more than three children, or for an
		// upward release when the front card is at index 2 or later; otherwise the stack just
		// comes to rest. The model starts at position 0 with the release velocity.
		if (mDynamics == null
				|| !((velocity > 0 && getChildCount() > 3) || (velocity < 0 && mCurrentCardIndex >= 2))) {

		} else {
			mDynamics.setState(0, velocity,
					AnimationUtils.currentAnimationTimeMillis());
			post(mDynamicsRunnable);
		}
		mTouchState = TOUCH_STATE_RESTING;
	}

	/**
	 * Adds yStep to mYDistance and flips at the thresholds. Going forward, reaching mPixelsPerFlip
	 * moves the front card to the cache and appends the next adapter card behind, if there is one.
	 * Progress then restarts from the step's remainder: with 100 px per flip, 95 plus a step of 10
	 * flips and leaves 10. On the last card progress is held below 8 px, and on the first card a
	 * backward drag is held above -12 px.
	 */
	private void turnOverCard(int yStep) {
		if (yStep == 0) {
			return;
		}
		mYDistance += yStep;
		if (mYDistance >= 0) {// 从前往后
			if (mCurrentCardIndex < mAdapter.getCount() - 1) {
				if (mYDistance >= mPixelsPerFlip) {
					removeTheMostFrontView();
					if (mCurrentCardIndex + getChildCount() < mAdapter
							.getCount()) {
						insertOneViewFromBack();
					}
					mYDistance = yStep % mPixelsPerFlip;
				}
			} else {// lastPageView
				mYDistance = mYDistance % 8;
			}
		} else {// 从后往前
			if (mCurrentCardIndex == 0) {// firstPageView
				mYDistance = mYDistance % 12;
			} else {
				// Going backward, at half a flip the previous adapter card is inserted at the
				// front, and the back card is dropped first if the stack is full. mIsNewBorn makes
				// this happen once per flip. At a full flip, progress restarts and the next
				// insertion is allowed.
				if (mYDistance <= -mPixelsPerFlip / 2 && mIsNewBorn) {
					if (getChildCount() == mMaxShowCardNum) {
						removeTheMostBackView();
					}
					insertOneViewFromFront();
					mIsNewBorn = false;
				}
				if (mYDistance <= -mPixelsPerFlip) {
					mYDistance = yStep % mPixelsPerFlip;
					mIsNewBorn = true;
				}
			}
		}
		invalidate();
	}

	/**
	 * True once the move leaves the square of plus or minus TOUCH_SCROLL_THRESHOLD pixels around
	 * the down point; a move of 11 px right with no vertical change already counts.
	 */
	private boolean startScrollIfNeeded(final MotionEvent event) {
		final int xPos = (int) event.getX();
		final int yPos = (int) event.getY();
		final int xDiff = xPos - mTouchStartX;
		final int yDiff = yPos - mTouchStartY;
		if (!(xDiff >= -TOUCH_SCROLL_THRESHOLD
				&& xDiff <= TOUCH_SCROLL_THRESHOLD
				&& yDiff >= -TOUCH_SCROLL_THRESHOLD && yDiff <= TOUCH_SCROLL_THRESHOLD)) {
			mTouchState = TOUCH_STATE_SCROLL;
			return true;
		}
		return false;
	}

	/**
	 * Scans children from the back of the stack toward child 0 and returns the first whose hit
	 * rect holds the point, or INVALID_INDEX if none does; mRect is reused across calls.
	 */
	private int getContainingChildIndex(final int x, final int y) {

		if (mRect == null) {
			mRect = new Rect();
		}

		for (int index = getChildCount() - 1; index >= 0; index--) {
			final View child = getChildAt(index);

			child.getHitRect(mRect);

			if (mRect.contains(x, y)) {
				return index;
			}
		}

		return INVALID_INDEX;
	}

	@SuppressWarnings("unused")
	private void clickChildAt(final int x, final int y) {
		final int index = getContainingChildIndex(x, y);
		if (index != INVALID_INDEX) {
			getChildAt(index);
		}
	}

	/**
	 * Does nothing on the last adapter card or when only one child is left. Otherwise the removed
	 * view goes to the cache and the next card becomes the front.
	 */
	private void removeTheMostFrontView() {
		int childCount = getChildCount();
		if (mCurrentCardIndex == mAdapter.getCount() - 1 || childCount <= 1) {
			return;
		}
		final View view = getChildAt(0);
		if (view != null) {
			removeViewInLayout(view);
			mCachedItemViews.addLast(view);
			mCurrentCardIndex++;
		}
	}

	/**
	 * Appends the card that follows the last child, when the adapter has one.
	 */
	protected void insertOneViewFromBack() {
		if (mCurrentCardIndex + getChildCount() < mAdapter.getCount()) {
			addSubViewFromAdpter(mCurrentCardIndex + getChildCount(),
					LAYOUT_MODE_BELOW);
		}
	}

	/**
	 * Same guards as removeTheMostFrontView; moves the deepest child into the cache without
	 * changing mCurrentCardIndex.
	 */
	private void removeTheMostBackView() {
		int childCount = getChildCount();
		if (mCurrentCardIndex == mAdapter.getCount() - 1 || childCount <= 1) {
			return;
		}
		final View view = getChildAt(childCount - 1);
		if (view != null) {
			removeViewInLayout(view);
			mCachedItemViews.addLast(view);
		}
	}

	/**
	 * Binds adapter position index into a cached view when one exists. It shows the title and tag
	 * only for section header items, then inserts the view at the front or back according to
	 * LayoutMode.
	 */
	void addSubViewFromAdpter(int index, int LayoutMode) {
		View newView = mAdapter.getView(index, getCachedView(), this);
		// The first created item sets mYOffset from its tag's layout height; later items leave it
		// unchanged unless that height was 0.
		if (mYOffset == 0)
			mYOffset = ((ViewGroup.LayoutParams) (((UFChartCardexItem) newView).tag
					.getLayoutParams()))
					.height;
		// 1001 marks a section header item
		if (mAdapter.getItemViewType(index) == 1001) {
			((UFChartCardexItem) newView).title.setVisibility(View.VISIBLE);
			((UFChartCardexItem) newView).tag.setVisibility(View.VISIBLE);
			((UFChartCardexItem) newView).title.setText(mAdapter
					.getTitleForSection(index));
		} else {
			((UFChartCardexItem) newView).title.setVisibility(View.INVISIBLE);
			((UFChartCardexItem) newView).tag.setVisibility(View.INVISIBLE);
		}
		addAndMeasureChild(newView, LayoutMode);
	}

	/**
	 * Inserts the previous adapter card at index 0 and makes it the front card; does nothing at
	 * position 0.
	 */
	protected void insertOneViewFromFront() {
		if (mCurrentCardIndex > 0) {
			addSubViewFromAdpter(mCurrentCardIndex - 1, LAYOUT_MODE_ABOVE);
			mCurrentCardIndex--;
		}
	}

	/**
	 * ABOVE inserts at child index 0, and BELOW uses -1, which appends. Width is forced to this
	 * view's width and height is left unspecified, so each card takes its natural height.
	 */
	private void addAndMeasureChild(final View child, int layoutMode) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int index = layoutMode == LAYOUT_MODE_ABOVE ? 0 : -1;
		addViewInLayout(child, index, params == null ? new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) : params,
				true);
		final int itemWidth = getWidth();
		child.measure(MeasureSpec.EXACTLY | itemWidth, MeasureSpec.UNSPECIFIED);
	}

	/**
	 * All children share one frame, centered horizontally with the top at 120 dp; the spread of
	 * the stack comes from the per-child transforms.
	 */
	private void positionItems() {
		final int count = getChildCount();
		int top = dip2Px(120);
		for (int index = 0; index < count; ++index) {
			final View child = getChildAt(index);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			int left = (getWidth() - childWidth) / 2;
			child.layout(left, top, left + childWidth, top + childHeight);
		}
	}

	/**
	 * Returns the oldest cached view, or null so the adapter inflates a new one.
	 */
	private View getCachedView() {
		if (mCachedItemViews.size() != 0) {
			return mCachedItemViews.removeFirst();
		}

		return null;
	}

	/**
	 * Vertical offset for a card in depth slot index: it moves 60 dp per slot and slides back by
	 * the fraction of the current flip. At 160 dpi, slot 2 halfway through a forward flip gets 100
	 * + 60 * (2 - 0.5) = 190 px. Screens of 240 dpi and up start from 30 dp instead of 100 dp.
	 */
	private float calculateY(int index) {
		if (getContext().getResources().getDisplayMetrics().densityDpi < 240) {
			return dip2Px(100) + dip2Px(60)
					* (index - mYDistance / mPixelsPerFlip);
		} else {
			return dip2Px(30) + dip2Px(60)
					* (index - mYDistance / mPixelsPerFlip);
		}
	}

	/**
	 * Depth away from the camera, growing with the slot so deeper cards look smaller. Below 240
	 * dpi each slot adds a raw 52 px, not scaled by density; above that it adds 35 dp per slot.
	 */
	private float calculateZ(int index) {
		if (getContext().getResources().getDisplayMetrics().densityDpi < 240) {
			return dip2Px(300) + 52f * (index - mYDistance / mPixelsPerFlip);
		} else {
			return dip2Px(350)
					+ dip2Px(35) * (index - mYDistance / mPixelsPerFlip);
		}
	}

	/**
	 * Holds the result of calculate3DPosition for getChildStaticTransformation; reset restores the
	 * resting tilt and zero offsets.
	 */
	private class Card3DPosition {
		private float x;
		private float y;
		private float z;
		private float rotateXDegrees;

		public void reset() {
			x = 0;
			y = 0;
			z = 0;
			rotateXDegrees = DEFAULT_ROTATE_DEGREE;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

		public float getZ() {
			return z;
		}

		public void setZ(float z) {
			this.z = z;
		}

		public float getRotateXDegrees() {
			return rotateXDegrees;
		}

		public void setRotateXDegrees(float rotateXDegrees) {
			this.rotateXDegrees = rotateXDegrees;
		}

		public Card3DPosition() {
			reset();
		}

		public void setParameters(float x, float y, float z, float angle) {
			setX(x);
			setY(y);
			setZ(z);
			setRotateXDegrees(angle);
		}
	}

	/**
	 * Slots 1 to mMaxShowCardNum - 2 get the plain resting pose. During a backward drag the
	 * deepest slot keeps only its Y offset, with zero depth. Any other slot, normally 0, is the
	 * front card. While it is dragged forward it tilts past rest by 60 degrees per full flip, so
	 * halfway gives -60 - 0.5 * 60 = -90.
	 */
	private void calculate3DPosition(int relIndex) {
		m3DPosition.reset();

		if (relIndex == mMaxShowCardNum - 1) {// 最后一个节点
			if (mYDistance < 0) {
				m3DPosition.setY(calculateY(relIndex));
			} else {
				m3DPosition.setParameters(0, calculateY(relIndex),
						calculateZ(relIndex), DEFAULT_ROTATE_DEGREE);
			}
		} else if (relIndex < mMaxShowCardNum - 1 && relIndex > 0) {// 中间节点
			m3DPosition.setParameters(0, calculateY(relIndex),
					calculateZ(relIndex), DEFAULT_ROTATE_DEGREE);
		} else {// 第一个节点
			if (mIsNewBorn) {
				if (mYDistance < 0) {
					m3DPosition.setParameters(0, calculateY(relIndex),
							calculateZ(relIndex), DEFAULT_ROTATE_DEGREE);
				} else {
					m3DPosition.setParameters(0, calculateY(relIndex),
							calculateZ(relIndex), DEFAULT_ROTATE_DEGREE
									- (mYDistance / mPixelsPerFlip) * 60f);
				}
			} else {
				// After a backward flip has inserted the previous card, that card stays at rest
				// short of halfway. Past halfway it swings by (mPixelsPerFlip + mYDistance) /
				// mPixelsPerFlip, from -90 at half a flip back to -60 at a full flip.
				if (mYDistance < 0 && mYDistance > -mPixelsPerFlip / 2) {
					m3DPosition.setParameters(0, calculateY(relIndex),
							calculateZ(relIndex), DEFAULT_ROTATE_DEGREE);
				} else if (mYDistance <= -mPixelsPerFlip / 2) {
					m3DPosition.setParameters(0,
							calculateY(relIndex),
							calculateZ(relIndex),
							DEFAULT_ROTATE_DEGREE
									- ((mPixelsPerFlip + mYDistance) / mPixelsPerFlip)
									* 60f);
				} else {
					m3DPosition.setParameters(0, calculateY(relIndex),
							calculateZ(relIndex), DEFAULT_ROTATE_DEGREE
									- (mYDistance / mPixelsPerFlip) * 60f);
				}
			}
		}
	}

	/**
	 * Friction model: each onUpdate moves the position by velocity times dt milliseconds over
	 * 1000. It then multiplies the velocity by mFrictionFactor whatever dt is, so 0.9 turns 1000
	 * px/s into 900 and then 810.
	 */
	class SimpleDynamics extends Dynamic {

		private float mFrictionFactor;
		private float mSnapToFactor;

		public SimpleDynamics(float f, float g) {
			mFrictionFactor = f;
			mSnapToFactor = g;
		}

		@Override
		protected void onUpdate(int dt) {
			float velocity = getVelocity(), position = getPosition();
			position += (velocity * dt / 1000);
			velocity *= mFrictionFactor;
			mVelocity = velocity;
			mPosition = position;
		}
	}

	/**
	 * Draws children in reverse so child 0, the front card, is painted last and sits on top; with
	 * 3 children the order is 2, 1, 0.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return childCount - i - 1;
	}

	/**
	 * Rotates the front card from the resting tilt to flat over 1 s. The animation is built once,
	 * so its Y and Z come from slot 0 at the first call and are reused afterward.
	 */
	private void applyExpandRotation() {
		float x = getWidth() / 2f;
		float y = getHeight();

		if (mExpandAnimation == null) {
			mExpandAnimation = new UFChartCardexRotateAnimation(
					DEFAULT_ROTATE_DEGREE, 0f, x, y, calculateY(0),
					calculateZ(0), mYOffset, false);
			mExpandAnimation.setDuration(1000);
			mExpandAnimation.setFillAfter(true);
			mExpandAnimation.setInterpolator(new AccelerateInterpolator());
			mExpandAnimation.setAnimationListener(this);
		}

		UFChartCardexItem currentView = null;
		if (getChildCount() > 0) {
			currentView = (UFChartCardexItem) getChildAt(0);
		}

		currentView.startAnimation(mExpandAnimation);
	}

	/**
	 * Reverse of applyExpandRotation, from flat back to the resting tilt; its end turns dragging
	 * back on in onAnimationEnd.
	 */
	public void applyShrinkRotation() {
		float x = getWidth() / 2f;
		float y = getHeight();

		if (mShrinkAnimation == null) {
			calculate3DPosition(0);
			mShrinkAnimation = new UFChartCardexRotateAnimation(0f,
					DEFAULT_ROTATE_DEGREE, x, y, calculateY(0), calculateZ(0),
					mYOffset, true);
			mShrinkAnimation.setDuration(1000);
			mShrinkAnimation.setFillAfter(true);
			mShrinkAnimation.setInterpolator(new AccelerateInterpolator());
			mShrinkAnimation.setAnimationListener(this);
		}

		UFChartCardexItem currentView = null;
		if (getChildCount() > 0) {
			currentView = (UFChartCardexItem) getChildAt(0);
		}

		currentView.startAnimation(mShrinkAnimation);
	}

	/**
	 * On double tap, expands the front card.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		Log.d("Double Tap", "Tapped at: (" + event.getX() + ","
				+ event.getY() + ")");
		applyExpandRotation();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return true;
	}

	/**
	 * After expand, a registered listener gets a click sound and then afterExpand. After shrink,
	 * the front card's animation is cleared and mIsCardexMode becomes true, so drags work again.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (mExpandAnimation == animation) {
			if (mOnExpandListener != null) {
				this.playSoundEffect(SoundEffectConstants.CLICK);
				mOnExpandListener.afterExpand(this);
			}
		}
		if (mShrinkAnimation == animation) {
			UFChartCardexItem currentView = null;
			if (getChildCount() > 0) {
				currentView = (UFChartCardexItem) getChildAt(0);
			}

			currentView.startAnimation(mExpandAnimation);
			currentView.clearAnimation();
			mIsCardexMode = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * The expand start turns off mIsCardexMode, which makes onTouchEvent swallow touches until the
	 * shrink ends.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == mExpandAnimation) {
			mIsCardexMode = false;
		}
	}

	protected OnExpandListener mOnExpandListener;

	public void setOnExpandListener(OnExpandListener l) {
		this.mOnExpandListener = l;
	}

	public interface OnExpandListener {
		void afterExpand(View view);
	}

	/**
	 * Converts dp to pixels using the display density and truncates the result; 100 dp at density
	 * 2.0 is 200 px.
	 */
	private int dip2Px(int size) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				size, getResources().getDisplayMetrics());
		return px;
	}
}
