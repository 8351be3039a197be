/*
 * Lets the user draw over a background image on a SurfaceView and keeps the strokes as replayable
 * actions. Touch events build an Action for the current tool. Each move draws that action onto
 * mBitmap through tmpCanvas, and touch-up appends it to actionList. A DrawThread started in
 * surfaceCreated keeps compositing bgBitmap, the optional picBitmap and mBitmap onto the surface
 * until surfaceDestroyed clears isRun and joins it. Undo and redo move actions between actionList
 * and actionCancelList and rebuild mBitmap by replaying the committed actions on a blank bitmap,
 * whose size comes from width and height as set by init.
 */
package com.galnovex.uap.um.control.umdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.XBitmapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class DrawView extends SurfaceView implements SurfaceHolder.Callback {

    public static String TAG = "info";
    Bitmap srcBitmap;
    public int width;
    public int height;
    int defaultColor = Color.parseColor("#C9DDFE");

    /**
     * The stroke being built between touch-down and touch-up. It is null outside a gesture, and
     * also when the stamp tool has no stamp bitmap; move and up events are then ignored.
     */
    private Action curAction = null;
    int currentPaintIndex = -1;
    // 0 = pen, 1 = eraser, 2 = cut image, 3 = stamp
    private int currentPaintTool = 0;
    private int currentColor = Color.RED;
    private int currentSize = 10;
    /**
     * Draws into mBitmap. Undo, redo and setSrc rebind it with setBitmap, so later actions land on
     * whichever layer is current.
     */
    Canvas tmpCanvas;
    Bitmap mBitmap;
    Bitmap bgBitmap = null;
    boolean isRun = false;
    /**
     * Set while the window lacks focus. The draw thread then sleeps 50 ms after each frame instead
     * of looping without pause.
     */
    boolean isFreeze = false;
    Paint paint;
    float startX, startY;
    Bitmap minBm;
    Matrix minPicMatrix;

    /**
     * Optional picture placed by setBitmap and drawn between the background and the layer at
     * picMatrix. clear() drops it.
     */
    Bitmap picBitmap = null;
    Matrix picMatrix;

    private SurfaceHolder holder;
    DrawThread mThread;

    /**
     * Committed actions in drawing order, added on touch-up or by drawMinPic. Undo and redo replay
     * this list.
     */
    List<Action> actionList;
    /**
     * Actions available for redo. A new touch-down replaces this list, so redo after fresh drawing
     * only reaches actions undone since that touch.
     */
    List<Action> actionCancelList;
    Bitmap stampBitmap;

    public DrawView(Context context) {
        this(context, null);
    }

    /**
     * This constructor sets up the holder callback and the action lists, and the one-argument
     * constructor delegates to it; the three-argument one leaves them null, so touch, undo and
     * redo would fail on views built through it.
     */
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        actionList = new ArrayList<Action>();
        actionCancelList = new ArrayList<Action>();

        // Gives the view a white 100x100 background and a blank layer, so the draw thread has
        // bitmaps before a caller sets the real size.
        init(100, 100, "");
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSize(int size) {
        currentSize = size;
    }

    public void setColor(int color) {
        currentColor = color;
    }

    private DrawThread getThread() {
        if (mThread == null) {
            mThread = new DrawThread();
        }
        return mThread;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the size, then builds a background scaled to it and an empty transparent layer. If
     * the source cannot be loaded, it returns after storing the size and leaves the earlier
     * bitmaps in place.
     */
    public void init(int width, int height, String src) {
        this.width = width;
        this.height = height;
        srcBitmap = getBtmFormSrc(width, height, src);
        if (srcBitmap == null) {
            return;
        }

        bgBitmap = FitTheScreenSizeImage(srcBitmap, width, height);
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tmpCanvas = new Canvas(mBitmap);
        // Adds anti-aliasing and bitmap filtering to every draw through tmpCanvas, including undo
        // and redo replays.
        tmpCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

    }

    /**
     * A non-empty source is tried with BitmapUtil.loadFileImage and, when that gives null, with
     * loadIdImage. An empty or null source gives a white bitmap of the given size.
     */
    private Bitmap getBtmFormSrc(int width, int height, String src) {
        Bitmap bm = null;
        if (!TextUtils.isEmpty(src)) {
            bm = BitmapUtil.loadFileImage(src, getContext());
            if (bm == null) {
                bm = BitmapUtil.loadIdImage(src, getContext());
            }
        } else {
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            c.drawColor(Color.WHITE);
            c.save(Canvas.ALL_SAVE_FLAG);
            c.restore();
        }

        return bm;
    }

    /**
     * Returning true for every event keeps the view receiving the move and up events of each
     * gesture. Down, move and up create, extend and commit the current action.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            setCurAction(x, y);
            actionCancelList = new ArrayList<Action>();
        }

        if (action == MotionEvent.ACTION_MOVE && curAction != null) {
            curAction.move(x, y, tmpCanvas);
        }

        if (action == MotionEvent.ACTION_UP && curAction != null) {

            // Undo and redo replay only committed actions. A gesture that ends without an up event
            // leaves its strokes on mBitmap but not in actionList.
            actionList.add(curAction);
            currentPaintIndex++;
            curAction = null;
        }

        return true;
    }

    /**
     * Builds a stamp bitmap with XBitmapUtil.casualStroke and switches to the stamp tool, so later
     * touch-downs place it.
     */
    public void setStyleBm(int sigV, int sigH) {
        stampBitmap = XBitmapUtil.casualStroke(getContext(), sigV, sigH);
        currentPaintTool = 3;
    }

    private void setCurAction(float x, float y) {
        switch (currentPaintTool) {
            case 0:
                // A fresh Paint per stroke lets each stored action keep its own colour and width
                // when it is replayed after later setColor or setSize calls.
                paint = new Paint();
                paint.setColor(currentColor);
                paint.setStrokeWidth(currentSize);
                curAction = new MyPath(x, y, paint);
                break;
            case 1:
                paint = new Paint();
                paint.setStrokeWidth(currentSize);
                curAction = new MyEraser(x, y, paint);
                break;
            case 2:
                // The cut image is drawn at once at minPicMatrix; the touch point is not used.
                curAction = new MyMinPic(minPicMatrix, minBm);
                curAction.draw(tmpCanvas);
                break;
            case 3:
                // Without a stamp bitmap curAction stays null, so the whole gesture does nothing.
                if (stampBitmap != null) {
                    curAction = new MyPic(stampBitmap, x, y,tmpCanvas);
                }

                break;

            default:
                break;
        }

    }

    /**
     * Commits a cut image as one action without a touch gesture, then returns to the pen tool. A
     * null bitmap changes nothing. Unlike touch-down, this leaves the redo list intact.
     */
    public void drawMinPic(Matrix m, Bitmap bm) {
        if (bm != null) {
            minBm = bm;
            minPicMatrix = m;
            currentPaintTool = 2;
            setCurAction(0, 0);

            actionList.add(curAction);
            curAction = null;
            try {
                // Thread.sleep is static, so this pauses the calling thread for 10 ms. getThread()
                // also creates a DrawThread if none exists.
                getThread().sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentPaintTool = 0;

        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For example, a 200x100 image
     * fitted to 100x100 gets factors 0.5 and 1.0.
     */
    public static Bitmap FitTheScreenSizeImage(Bitmap bgimage, int newWidth,
                                               int newHeight) {
        float scaleWidth = ((float) newWidth) / bgimage.getWidth();
        float scaleHeight = ((float) newHeight) / bgimage.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resBitmap = Bitmap.createBitmap(bgimage, 0, 0,
                bgimage.getWidth(), bgimage.getHeight(), matrix, true);
        return resBitmap;
    }

    public void setBgBitmap(Bitmap srcBitmap) {
        if (srcBitmap != null) {
            bgBitmap = FitTheScreenSizeImage(srcBitmap, width, height);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // isRun must be true before start, or the loop would exit at once.
        isRun = true;
        getThread().start();
        Log.e(TAG, "surfaceCreated...");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.e(TAG, "surfaceChanged...");
    }

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			isFreeze = true;
			Log.e("info", "noWindowFocus..");
		} else{
			Log.e("info", "hasWindowFocus");
			isFreeze = false;
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing isRun lets the loop end after its current frame. The join is retried after an
        // interrupt until the thread has stopped. mThread is then dropped because a Thread can be
        // started only once, so the next surfaceCreated gets a new one.
        isRun = false;
        boolean retry = true;
        while (retry) {
            try {
                getThread().join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mThread = null;
        Log.e(TAG, "surfaceDestroyed...");
    }

    /**
     * Redraws the surface continuously while isRun holds. An exception in one frame is printed and
     * the loop continues, and the canvas is posted only if lockCanvas returned one.
     */
    class DrawThread extends Thread {
        public void run() {
            while (isRun) {
                Canvas c = null;
                try {
                    c = holder.lockCanvas();
                    synchronized (holder) {
                        drawView(c);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }

				    if (isFreeze) {
					    try {
						    Thread.sleep(50);
					    } catch (InterruptedException e) {
						    e.printStackTrace();
					    }
				    }
                }

            }
        }

    }

    /**
     * The layer order matters: mBitmap goes last, so eraser strokes, which make its pixels
     * transparent, reveal the picture and background beneath.
     */
    public void drawView(Canvas canvas) {
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        if (picBitmap != null) {
            canvas.drawBitmap(picBitmap, picMatrix, null);
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    /**
     * Moves the last action to the redo list and rebuilds the layer by replaying the rest on a
     * blank bitmap. With actions A, B and C, undo leaves A and B drawn and C redoable. The layer
     * is reset even when there is nothing to undo, which clear() relies on, and anything loaded by
     * setSrc is replaced.
     */
    public void undo(){
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tmpCanvas.setBitmap(mBitmap);
        if ((actionList != null) && (actionList.size() > 0)) {
            Action action = actionList.get(actionList.size() - 1);
            actionCancelList.add(action);
            actionList.remove(action);

            Iterator<Action> iterator = actionList.iterator();
            while (iterator.hasNext()) {
                Action a = (Action) iterator.next();
                if (a instanceof MyPath) {
                    MyPath myPath = (MyPath) a;
                    tmpCanvas.drawPath(myPath.path, myPath.paint);
                }
                if (a instanceof MyEraser) {
                    MyEraser myEraser = (MyEraser) a;
                    tmpCanvas.drawPath(myEraser.path, myEraser.paint);
                }
                if (a instanceof MyMinPic) {
                    MyMinPic myMinPic = (MyMinPic) a;
                    tmpCanvas.drawBitmap(myMinPic.bm, myMinPic.m, null);
                }
                if (a instanceof MyPic){
                    MyPic myPic=(MyPic)a;
                    // A stamp action redraws its bitmap at each stored coordinate.
                    Iterator<PicCoordinate> pIte=myPic.cos.iterator();
                    while (pIte.hasNext()) {
                        PicCoordinate picCoordinate=pIte.next();
                        float x=picCoordinate.x;
                        float y=picCoordinate.y;
                        tmpCanvas.drawBitmap(myPic.bm, x, y,null);
                    }
                }

            }
        }
    }

    /**
     * Moves the most recently undone action back to the end of actionList and replays everything
     * on a blank layer. After undoing C and then B, the first redo restores B.
     */
    public void redo() {
        if (actionCancelList.size() < 1) {
            return;
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tmpCanvas.setBitmap(mBitmap);
        if ((actionCancelList != null) && (actionCancelList.size() > 0)) {
            Action action = actionCancelList.get(actionCancelList.size() - 1);

            actionList.add(action);
            actionCancelList.remove(action);



            Iterator<Action> iterator = actionList.iterator();
            while (iterator.hasNext()) {
                Action a = (Action) iterator.next();
                if (a instanceof MyPath) {
                    MyPath myPath = (MyPath) a;
                    tmpCanvas.drawPath(myPath.path, myPath.paint);
                }
                if (a instanceof MyEraser) {
                    MyEraser myEraser = (MyEraser) a;
                    tmpCanvas.drawPath(myEraser.path, myEraser.paint);
                }

                if (a instanceof MyMinPic) {
                    MyMinPic myMinPic = (MyMinPic) a;
                    tmpCanvas.drawBitmap(myMinPic.bm, myMinPic.m, null);

                }
                if (a instanceof MyPic){
                    MyPic myPic=(MyPic)a;
                    Iterator<PicCoordinate> pIte=myPic.cos.iterator();
                    while (pIte.hasNext()) {
                        PicCoordinate picCoordinate=pIte.next();
                        float x=picCoordinate.x;
                        float y=picCoordinate.y;
                        tmpCanvas.drawBitmap(myPic.bm, x, y,null);
                    }
                }

            }

        }
    }

    /**
     * Centres the picture horizontally only when it is narrower than the view, and otherwise puts
     * it at x 0. It is always centred vertically, so a taller picture gets a negative offset. With
     * a 400x300 view and a 200x500 picture, x is 100 and y is 150 - 250 = -100.
     */
    public void setBitmap(Bitmap bm) {
        picMatrix = new Matrix();
        int x = 0;
        if (bm.getWidth() < width) {
            x = width / 2 - bm.getWidth() / 2;
        }
        picMatrix.postTranslate(x, (height / 2 - bm.getHeight() / 2));

        picBitmap = bm;
    }

    /**
     * Empties both lists, lets undo install a blank layer and drops the overlay picture. The
     * background stays.
     */
    public void clear() {
        if (actionList != null) {
            actionList.clear();
        }
        if (actionCancelList != null) {
            actionCancelList.clear();
        }
        undo();
        picBitmap=null;

    }

    /**
     * Composites in the same order as drawView into a new bitmap of the view's size, so the result
     * does not change with later drawing.
     */
    public Bitmap getBitmap() {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        if (picBitmap != null) {
            canvas.drawBitmap(picBitmap, picMatrix, null);
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return b;
    }

    public void setEraser() {
        currentPaintTool = 1;
    }

    public void setPen() {
        currentPaintTool = 0;

    }

    /**
     * Replaces the drawing layer, not the background, and tmpCanvas then draws on the new
     * bitmap. A source that cannot be loaded leaves the layer as it was.
     */
    public void setSrc(String newSrc) {
        Bitmap bm = getBtmFormSrc(width, height, newSrc);
        if (bm == null) {
            return;
        }
        // Canvas needs a mutable bitmap, so an immutable load is copied. An empty source gives an
        // opaque white layer that hides the background and picture in drawView.
        mBitmap = bm.isMutable() ? bm : bm.copy(Bitmap.Config.ARGB_8888, true);
        tmpCanvas.setBitmap(mBitmap);
        requestLayout();
    }
}
