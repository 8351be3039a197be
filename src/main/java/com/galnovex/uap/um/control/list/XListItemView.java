/*
 * Implements one row of a list whose content can be swiped left to reveal a delete button, or a
 * row of buttons described by JSON from the owning list. onInterceptTouchEvent records where a
 * touch started and takes over the gesture once the finger moves sideways. From then on,
 * onTouchEvent builds the button container on the first move, scrolls the viewMove child to follow
 * the finger, and on release either opens the row by the full width MAX or closes it. MAX and
 * openItem are static and shared by every row, so at most one row is open at a time. The create
 * and createGroup factories attach click handlers that briefly show a mask child and forward
 * clicks to the owning list.
 */
package com.galnovex.uap.um.control.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.control.UMImageButton;
import com.galnovex.uap.um.control.floating.UMFloatingExpandListViewBase;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 列表项View
 * 
 */
public class XListItemView extends RelativeLayout {

	/**
	 * View id of the revealed button container; both close methods look it up by this id to remove
	 * it.
	 */
	private static final int DETTLEIV = 34;

	public static final int ROOT_ID = 168;

	/**
	 * Shared by every row: it is the width of the button container and the scroll offset of an
	 * open row. addCustomView overwrites it, so a new value applies to all rows from then on.
	 */
	private static int MAX = UMAttributeHelper.getSize("100dp");
	/**
	 * Hides a row's mask child after the delay set in sendMaskMessage.
	 */
	private static MyHandler myHandler = new MyHandler();

	/**
	 * Id of the optional mask child that sendMaskMessage shows and MyHandler hides again.
	 */
	public static final int XListItemMasterID = 20002;

	/**
	 * The row most recently opened; openDeleteStatus closes it before opening another.
	 */
	private static XListItemView openItem;

	/**
	 * Set to true once a move exceeds 10 pixels; the long-click handler in create reads it to skip
	 * the mask and then clears it.
	 */
	private static boolean showClickBg = false;

	public boolean isShowClickBg() {
		return showClickBg;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	private int mPosition = -1;
	private ListView mList = null;
	/**
	 * Child scrolled sideways to reveal the buttons. It must be set through setViewMove before any
	 * swipe, because the move, open and close code calls scrollTo on it directly.
	 */
	private View viewMove = null;
	private SparseArray<SimpleBinderGroup> binderGroup = new SparseArray<SimpleBinderGroup>();

	/**
	 * Replaced on every ACTION_DOWN by onInterceptTouchEvent, which also sets startY.
	 */
	float startX = 123456;
	float startY = 0;
	
	boolean onclickFlag = false;

	/**
	 * isOpen is true while viewMove sits at offset MAX. isAddView is true while the button
	 * container is a child, so the container is added only once per open cycle.
	 */
	boolean isOpen = false;

	boolean isAddView = false;
	View currentItemView = null;

	private String delBtnColor = "";
	private String delImgNormal = "";

	/**
	 * Base id for custom buttons: button i gets ITEMID + i, and the LEFT_OF rule refers to ITEMID
	 * + i + 1.
	 */
	private int ITEMID = 111111;

	// 自定义删除键绑定属性
	private String customViewsData;

	/**
	 * Handles the swipe unless the owning list reports line deletion as off, in which case normal
	 * touch handling runs. Moves only scroll viewMove; the release decides whether the row opens
	 * or closes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mList instanceof UMListViewBase) {
			customViewsData = ((UMListViewBase) this.mList).getCustomViewsData();
			if (!((UMListViewBase) mList).isLinedelshow()) {
				return super.onTouchEvent(event);
			}
		}
		if(mList instanceof UMFloatingExpandListViewBase){
			customViewsData = ((UMFloatingExpandListViewBase) this.mList).getCustomViewsData();
			if (!((UMFloatingExpandListViewBase) mList).isLinedelshow()) {
				return super.onTouchEvent(event);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d("XListItemView", "onTouchEvent-down");
			startY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The container is built on the first move. Group header rows never get one, and a
			// non-empty JSON string from the list selects custom buttons instead of the default
			// delete button.
			if (!isAddView&& !isGroup) {
				if (TextUtils.isEmpty(customViewsData)) {
					addDeleteView();
				} else {
					addCustomView();
				}
			}

			// Example with MAX 300: a closed row dragged by -120 scrolls to 120, and a drag of
			// -400 is clamped to 300. An open row dragged by +100 scrolls to -100 + 300 = 200.
			int step = (int) (event.getX() - startX);
			Log.d("XListItemView", "onTouchEvent-move (" + step + ")isOpen=" + isOpen);
			if (Math.abs(step) > 10) {
				showClickBg = true;
			}
			if (step < 0) {
				if (!isOpen) {
					if (step < (0 - MAX)) {
						step = 0 - MAX;
					}
					viewMove.scrollTo(0 - step, 0);
				}

			} else {
				if (isOpen) {
					viewMove.scrollTo((0 - step) + MAX, 0);
				}
			}
			// Returning false during a move keeps the row from treating the drag as a press.
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.d("XListItemView", "onTouchEvent-up or cnacel" + event.getAction());
			int step = (int) (event.getX() - startX);

			int stepY = (int) (event.getY() - startY);
			
			Log.d("XListItemView", "onTouchEvent-up or cnacel step<0===yyy" +
					event.getY()+"|"+stepY+"|stepY="+startY);

			// Together the two branches open the row whenever the finger ended more than 10 pixels
			// left of its start; any other release closes it.
			if (step < -10 && Math.abs(stepY)<300) {
				openDeleteStatus();
				
			} else if(step < -10 && Math.abs(stepY)>200){
					openDeleteStatus();		
			}else {
				if (isOpen) {
					closeDeleteStatus();
					return false;
				} else {
					closeDeleteStatus();
				}
			}

			// A release within 3 pixels of the start falls through to super, so a tap still
			// produces a click.
			if (Math.abs(step) > 3) {
				return false;
			}
		}
		boolean res = super.onTouchEvent(event);
		Log.d("XListItemView", "onTouchEvent-result=" + res);
		return res;
	}

	/**
	 * Closes the previously open row, if it is another row, then scrolls this row fully open and
	 * records it in openItem.
	 */
	public void openDeleteStatus() {
		// 关闭上个打开的
		if (openItem != null && openItem != this) {
			openItem.closeOtherDeleteStatus();
			Log.i("XListItemView", "close potion=" + openItem.getPosition());
		}
		viewMove.scrollTo(MAX, 0);
		Log.i("XListItemView", "openDeleteStatus");
		isOpen = true;
		openItem = this;
	}

	/**
	 * Only ever called on openItem itself. The custom button container is removed so it is rebuilt
	 * from fresh JSON on the next swipe; the default delete view is kept and reused.
	 */
	public void closeOtherDeleteStatus() {
		viewMove.scrollTo(0, 0);
		isOpen = false;
		if (!TextUtils.isEmpty(customViewsData)) {
			if (openItem.findViewById(DETTLEIV) != null) {
				openItem.removeView(openItem.findViewById(DETTLEIV));
				isAddView = false;
			}
		}
	}

	/**
	 * Scrolls this row shut. As in closeOtherDeleteStatus, only a custom container is removed.
	 */
	public void closeDeleteStatus() {
		Log.i("XListItemView", "close potion=" + getPosition());
		viewMove.scrollTo(0, 0);
		isOpen = false;
		if (!TextUtils.isEmpty(customViewsData)) {
			if (findViewById(DETTLEIV) != null) {
				removeView(findViewById(DETTLEIV));
				isAddView = false;
			}
		}
	}

	/**
	 * Builds a red panel MAX wide and as tall as the row, aligned right, holding a 70 by 40 image.
	 * Touching the panel while the row is open fires the delete event.
	 */
	public void addDeleteView() {
		LinearLayout delBtnLayout = new LinearLayout(mList.getContext());
		delBtnLayout.setId(DETTLEIV);
		RelativeLayout.LayoutParams delparam = new RelativeLayout.LayoutParams(
				MAX, this.getHeight());
		delparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		delBtnLayout.setLayoutParams(delparam);
		delBtnLayout.setGravity(Gravity.CENTER);
		if(TextUtils.isEmpty(this.delBtnColor)){
			delBtnLayout.setBackgroundColor(Color.parseColor("#ff3a30"));
		} else{
			delBtnLayout.setBackgroundColor(Color.parseColor(((UMListViewBase)mList).getDelBtnColor()));
		}
		delBtnLayout.setOnTouchListener(delListener);
		ImageView imgv = new ImageView(mList.getContext());
		if (TextUtils.isEmpty(this.delImgNormal)) {
			imgv.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("",
					"del_list.png"));
		} else {
			// 从图片名称获取id，显示到对应控件上
			int imgId;
			imgId = BitmapUtil.getImageResourceIDByImageFileName(
					mList.getContext(), this.delImgNormal);
			// An id of 0 means no image resource matched the name, so the image view is left
			// without a background.
			if (imgId != 0)
				imgv.setBackgroundResource(imgId);
		}
		imgv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int wimgw = UMAttributeHelper.getSize("70");
		int wimgh = UMAttributeHelper.getSize("40");
		delBtnLayout.addView(imgv, wimgw, wimgh);
		// Index 0 places the panel beneath the other children, so it shows only once viewMove
		// scrolls away.
		addView(delBtnLayout, 0);
		this.isAddView = true;
	}

	/**
	 * Parses the list's JSON array of button attribute objects into UMImageButtons inside one
	 * container. It then resets MAX to the sum of the button widths.
	 */
	public void addCustomView() {
		try {
			JSONArray buttonsJson = (JSONArray) new JSONArray(customViewsData);
			JSONArray buttonsArray = new JSONArray();
			// The array is reversed here and walked backwards below, so buttons are added in the
			// original JSON order. The first JSON entry has the highest index, length - 1.
			for (int i = 0; i < buttonsJson.length(); i++) {
				buttonsArray.put(buttonsJson.get(buttonsJson.length() - 1 - i));
			}

			LinearLayout itemBtnLayout = new LinearLayout(mList.getContext());
			itemBtnLayout.setId(DETTLEIV);
			itemBtnLayout.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(
					MAX, this.getHeight());

			int lastWidth = 0;
			for (int i = buttonsArray.length() - 1; i >= 0; i--) {
				try {
					JSONObject json = (JSONObject) buttonsArray.get(i);
					UMImageButton itemButton = new UMImageButton(getContext());
					itemButton.setId(ITEMID + i);
					UMAttributeSet set = new UMAttributeSet();

					// A missing width gets "80" for layout, and it is added to lastWidth like an
					// explicit width.
					if (!json.has("width")) {
						set.put("width", "80");
						lastWidth += 80;
					}
					// Without an explicit background, the first JSON button is red and the second
					// light grey; later buttons get none.
					if (!json.has("background")) {
						if (i == buttonsArray.length() - 1) {
							set.put("background", "#ff3a30");
						}
						if (i == buttonsArray.length() - 2) {
							set.put("background", "#D3D3D3");
						}

					}

					Iterator<String> iterator = json.keys();
					while (iterator.hasNext()) {
						String keyStirng = iterator.next();
						set.put(keyStirng, json.getString(keyStirng));
						if (keyStirng.equals("width")) {
							lastWidth += json.getInt(keyStirng);
						}
						if (keyStirng.equals("onclick")) {
							ItemsTouchListener itemsListener = new ItemsTouchListener(
									itemButton, json.getString(keyStirng));
						}

					}
					// The height is copied as a number, or the button fills the row height.
					if (json.has("height")) {
						set.put("height", json.getInt("height") + "");
					} else {
						set.put("height", "fill");
					}
					itemButton.setProperty(set);
					// The rules go on the container's single shared params object, not on each
					// button.
					if (i == buttonsArray.length() - 1) {
						itemParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					} else {
						itemParam.addRule(RelativeLayout.LEFT_OF, ITEMID + i
								+ 1);
					}
					itemBtnLayout.setLayoutParams(itemParam);
					itemBtnLayout.setGravity(Gravity.CENTER);
					itemBtnLayout.addView(itemButton);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Example: widths 60 and one missing width give lastWidth 60 + 80 = 140, so MAX
			// becomes the size of "140".
			String widthString = "" + lastWidth;
			MAX = UMAttributeHelper.getSize(widthString);
			itemParam.width = MAX;
			itemBtnLayout.invalidate();
			addView(itemBtnLayout, 0);
			isAddView = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 是否在拦截，up 和 cancel 时重置为 false
	private boolean isIntercept = false;
	/**
	 * On down it stores the start point and tells the list which row or group/child is current. A
	 * sideways move of more than 15 pixels returns true, which routes the rest of the gesture to
	 * onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Log.i("XListItemView", "onInterceptTouchEvent=down");
			startX = ev.getX();
			startY = ev.getY();
			Log.i("XListItemView", "startYstartYstartYstartY==="+startY);
			if(mList instanceof UMListViewBase)
				((UMListViewBase)mList).setCurrentRow(this.getPosition());
			else if(mList instanceof UMFloatingExpandListViewBase)
				((UMFloatingExpandListViewBase)mList).setCurrentRow(this.getmGroupIndex(),this.getmChildPositin());
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			Log.i("XListItemView", "onInterceptTouchEvent=move");
			int step = (int) (ev.getX() - startX);
			if(mList instanceof UMListViewBase && !((UMListViewBase)mList).isLinedelshow())
				return super.onInterceptTouchEvent(ev);
			if(mList instanceof UMFloatingExpandListViewBase && !((UMFloatingExpandListViewBase)mList).isLinedelshow())
				return super.onInterceptTouchEvent(ev);
			if (Math.abs(step) > 15) {
				return true;
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.i("XListItemView", "onInterceptTouchEvent=up or cancel");
			isIntercept = false;
		}
		// isIntercept is reset on up or cancel; otherwise the decision is left to RelativeLayout.
		return isIntercept || super.onInterceptTouchEvent(ev);
	}

	/**
	 * Reacts to any touch on the delete panel, but only while the row is open. It sends
	 * "onitemdelete" with the row position to the list's control, then closes the row. When the
	 * row is closed it returns false so the touch passes on.
	 */
	private OnTouchListener delListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			if (isOpen) {
				UMEventArgs args = ActionProcessor.getUMEventArgs(arg0);
				args.put("position", mPosition);
				if(mList instanceof UMListViewBase)
					((UMListViewBase)mList).getmControl().onEvent("onitemdelete", arg0, args);
				
				closeDeleteStatus();
				return true;
			} 	
			return false;
		}
	};

	private XListItemView(Context context) {
		super(context);
	}

	/**
	 * Creates a row for a flat list. A click shows the mask and calls doItemClick with the
	 * position; a long click calls doItemLongClick. Both act only when the list is a
	 * UMListViewBase.
	 */
	public static XListItemView create(ListView list, int position) {
		XListItemView v = new XListItemView(list.getContext());
		v.setId(ROOT_ID);
		v.mList = list;
		v.mPosition = position;
		v.setLayoutParams(new ListView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		if (list instanceof UMListViewBase) {
			((UMListViewBase) v.mList).getCustomViewsData();
		}

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(v instanceof XListItemView))
					return;

				final XListItemView iv = (XListItemView) v;
				if (iv.mList instanceof UMListViewBase) {	
					sendMaskMessage(iv);
					((UMListViewBase)iv.mList).doItemClick(iv.getPosition());
				}
			}
		});

		v.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!(v instanceof XListItemView))
					return false;
				final XListItemView iv = (XListItemView) v;
				if (iv.mList instanceof UMListViewBase) {
					// After a swipe, showClickBg is true, so the mask is not flashed for that long
					// press.
					if (!showClickBg) {
						sendMaskMessage(iv);
					}
					showClickBg = false;
					((UMListViewBase)iv.mList).doItemLongClick(iv.getPosition());
					return true;
				}
				else
					return false;
			}
		});

		return v;
	}

	/**
	 * Does nothing if the row has no mask child. Otherwise it shows the mask and posts the row to
	 * myHandler, which hides the mask 300 ms later.
	 */
	private static void sendMaskMessage(XListItemView iv) {
		View maskview = iv.findViewById(XListItemMasterID);
		if (maskview != null) {
			maskview.setVisibility(View.VISIBLE);
			Message msg = myHandler.obtainMessage();
			msg.obj = iv;
			myHandler.sendMessageDelayed(msg, 300);
		}
	}
	
	private int groupIndex;
	private int childPositin;
	private boolean isGroup;


	/**
	 * Creates a row for an expandable list. It stores the child and group positions, and its click
	 * handlers pass both to the list.
	 */
	public static XListItemView createGroup(ListView mExpandList, int childPosition,
			int groupPosition, boolean isGroup) {
		XListItemView v = new XListItemView(mExpandList.getContext());
		v.setId(ROOT_ID);
		v.mList = mExpandList;
		v.childPositin = childPosition;
		v.groupIndex = groupPosition;
		v.setLayoutParams(new ListView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		v.isGroup=isGroup;
		// Group header rows get no click handlers, and because isGroup is set, onTouchEvent never
		// adds buttons to them.
		if(isGroup)
			return v;
		if (mExpandList instanceof UMFloatingExpandListViewBase) {
			((UMFloatingExpandListViewBase) v.mList).getCustomViewsData();
		}
		

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(v instanceof XListItemView))
					return;

				final XListItemView iv = (XListItemView) v;
				if (iv.mList instanceof UMFloatingExpandListViewBase) {	
					sendMaskMessage(iv);
					((UMFloatingExpandListViewBase)iv.mList).doItemClick(iv.getmChildPositin(),iv.getmGroupIndex());
				}
			}
		});

		v.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!(v instanceof XListItemView))
					return false;
				final XListItemView iv = (XListItemView) v;
				if (iv.mList instanceof UMFloatingExpandListViewBase) {
					sendMaskMessage(iv);
					((UMFloatingExpandListViewBase)iv.mList).doItemLongClick(iv.getmChildPositin(),iv.getmGroupIndex());
					return true;
				}
				else
					return false;
			}
		});

		return v;
	}


	/**
	 * Each message carries a row in obj; its mask child is set to GONE. The view field holds the
	 * last row handled.
	 */
	static class MyHandler extends Handler {
		XListItemView view;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			view = (XListItemView) msg.obj;
			view.findViewById(XListItemView.XListItemMasterID).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Runs the JSON "onclick" action of a custom button through ActionProcessor with the row
	 * position, then closes the row. It acts only while the row is open.
	 */
	class ItemsTouchListener implements OnTouchListener {
		UMImageButton imageButton = null;
		String action = "";// 存储 按钮 绑定事件

		public ItemsTouchListener(UMImageButton imageButton, String action) {
			super();
			this.imageButton = imageButton;
			this.action = action;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isOpen) {
				UMEventArgs args = ActionProcessor.getUMEventArgs(v);
				args.put("position", mPosition);
				ActionProcessor.execView(imageButton, action, args);
				closeDeleteStatus();
				return true;
			}
			return false;
		}
	}

	public int getmChildPositin() {
		return childPositin;
	}

	public void setmChildPositin(int childPositin) {
		this.childPositin = childPositin;
	}

	public int getmGroupIndex() {
		return groupIndex;
	}

	public void setmGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getChildIndex() {
		int index=0;
		return index;
	}
	
	/**
	 * 设置分组位置
	 * @param groupIndex 分组索引
	 * @param childPostion 子项索引
	 */
	public void setGroupIndex(int groupIndex, int childPostion){
		this.setmGroupIndex(groupIndex);
		this.setmChildPositin(childPostion);
	}

	/**
	 * 设置分组位置
	 * @param groupIndex
	 */
	public void setGroupIndex(int groupIndex) {
		// -1 is stored as the child position when only a group index is given.
		this.setGroupIndex(groupIndex, -1);
	}

	public SparseArray<SimpleBinderGroup> getBinderGroup() {
		return binderGroup;
	}

	public void setBinderGroup(SparseArray<SimpleBinderGroup> binderGroup) {
		this.binderGroup = binderGroup;
	}

	public void setViewMove(View viewMove) {
		this.viewMove = viewMove;
	}

}
