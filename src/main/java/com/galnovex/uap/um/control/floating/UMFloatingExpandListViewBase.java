/*
 * Implements an expandable, grouped list control for a script-driven screen framework, built on
 * XExpListView with pull-to-refresh and load-more. String and attribute-set properties are handled
 * here when the list knows them and otherwise passed to the shared ThirdControl `mControl`, which
 * also holds the event listeners and supplies the GroupListBinder that feeds the rows. Row views
 * come from the template names in `mItemViewMethods`: "dynamic:" entries run as script functions,
 * and other names are invoked by reflection on the activity. Reflected rows are wrapped with a
 * delete button and a hidden overlay. Clicks, selection, deletes, refresh and load-more are
 * reported as named events through `mControl`. Per-row reads and writes find the on-screen
 * XListItemView whose group and child indices match.
 */
package com.galnovex.uap.um.control.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.IUMListItemViewBinder;
import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.base.OnCursorClickListener;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.GroupListBinder;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.control.list.XListItemView;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UMFloatingExpandListViewBase extends XExpListView implements
		UMControl, IUMListView, AbsListView.OnScrollListener, XExpListView.IXListViewListener,
		IBindingAble {
	public static final int CHILDLAYOUT = 102;
	public static final int GROUPLAYOUT = 101;
	/**
	 * View id given to a row's wrapping frame in buildListItemView, but only when exactly one row
	 * template is registered.
	 */
	public static final int ROOTVIEW = 17002;
	private static final String TAG = "UMFloatingExpandListView";
	/**
	 * ONITEMCLICK 用于向JS窗体传递点击Item的事件，执行JS方法onitemclick(UMFloatingExpandableListView
	 * listView, View currentView)
	 */
	public static final String ON_ITEMCLICK = "onitemclick";
	/**
	 * Property whose value is a JSON object with groupindex, childindex and a "row" array of
	 * per-control property maps, applied to the matching on-screen row by setItemSource.
	 */
	public static final String ITEMSOURCE = "itemsource";
	/**
	 * JSMETHOD 用于向JS窗体传递创建内部控件时执行的方法 执行方法onitemcreat(UMFloatingExpandListView
	 * listView, UMLinearLayout currentView)
	 */
	public static final String JSMETHOD = "onitemcreat";
	/**
	 * Filled by the onitemcreat property; holds the script method name as given.
	 */
	public String mJsMethod = "";
	/** 子元素的方法 */
	protected ArrayList<String> mItemViewMethods = new ArrayList<String>();
	/** 根据索引关联listview要创建Item的处理对象 */
	protected SparseArray<UMListViewBase.ListItemView> mItemViewExtend = new SparseArray<UMListViewBase.ListItemView>();
	/** 根据引索关联listview动态需要创建的Item对象 */
	protected ArrayList<UMListViewBase.ListItemView> mItemView = new ArrayList<UMListViewBase.ListItemView>();
	/** 当前listView被选中的行 */
	private int currentRow = 0;
	/**
	 * Current selection set by setCurrentRow. A child index of -1 denotes a group row, so
	 * getProperty("row") then builds a path with the group index only.
	 */
	private int currentRowGroup;
	private int currentRowChild;
	private boolean collapsed;

	private boolean adapterAddition;
	
	/**
	 * Group position mapped to the expanded flag, flipped on every group click; a missing entry
	 * counts as collapsed (false).
	 */
	protected SparseArray<Boolean> expandGroup = new SparseArray<Boolean>();
	private String mDeleteImage = null;

	private String mDeletePressedImage = null;
	private boolean isdel = false;
	private boolean isPre = false;
	
	private boolean isshrinklist;
	protected int imgNormal = -1;
	protected int imgSelected = -1;
	protected int oddNumberColor = 0;
	protected int evenNumberColor = 0;
	protected int oddNumberImg = 0;
	protected int evenNumberImg = 0;
	/**
	 * Both hold "auto" when the matching visible property was "auto", otherwise "". In the "auto"
	 * case the header or footer state is left unchanged here.
	 */
	private String loadMoreVisible = "";
	private String openRefreshVisible = "";
	/**
	 * Last scrollto/rowno value, stored even when the binder had no rows and no scroll was done.
	 */
	protected String scrollTo = "";
	
	
	
	private String row;
	private String source;
	
	private String delBtnColor="";
	private String delImgNormal="";
	private boolean linedelshow;
	private String syncContext;
	/**
	 * Platform API level, compared in buildListItemView before copying the sample view's
	 * background.
	 */
	private int sdk=Build.VERSION.SDK_INT;
	private boolean isShowBar;
	private View mHeader;
	private String customViewsData;
	private Context context;
	/**
	 * Stays -1 until setRealHeight is called.
	 */
	int mRealHeight=-1;
	private boolean adaptiveHeight;
	/**
	 * Holds the generic properties, event listeners and binder. The two-argument constructor swaps
	 * it for a shared instance after the one-argument constructor has already run.
	 */
	protected ThirdControl mControl = new ThirdControl(this);
	public boolean isShowBar() {
		return isShowBar;
	}

	public void setShowBar(boolean isShowBar) {
		this.isShowBar = isShowBar;
	}


	public boolean isIsshrinklist() {
		return isshrinklist;
	}

	public SparseArray<Boolean> getExpandGroup() {
		return expandGroup;
	}

	public void setIsshrinklist(boolean isshrinklist) {
		this.isshrinklist = isshrinklist;
	}
	public GroupListBinder getmBinder(){
		return (GroupListBinder)getBinder();
	}
	public String getSyncContext() {
		return syncContext;
	}

	public void setSyncContext(String syncContext) {
		this.syncContext = syncContext;
	}

	/**
	 * Storing the selection fires onselectitem.
	 */
	public void setCurrentRow(int currentRowGroup, int currentRowChild) {
		this.currentRowGroup = currentRowGroup;
		this.currentRowChild = currentRowChild;
		// The event gets null arguments; listeners can read the new selection through
		// getProperty("groupindex"), ("childindex") or ("row").
		mControl.onEvent("onselectitem", this, null);
	}

	/**
	 * Removes the default group arrow and registers this as the refresh/load-more listener.
	 * Refresh and load-more start enabled and visible until properties or setEvent turn them off.
	 */
	public UMFloatingExpandListViewBase(Context context) {
		super(context);
		this.context=context;
		setGroupIndicator(null);
		initViews(context);
		
		// 默认设置刷新事件
		openRefresh();
		openLoadMore();
		setOnScrollFloatingGroupListener(new FloatingExpandableBaseListView.OnScrollFloatingGroupListener() {
			@Override
			public void onScrollFloatingGroupListener(View view, int type,
					int DistanceToTop) {
			}
		});
		
		setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View v,
					int groupPosition, long id) {
				// Every group view must be an XListItemView, or this cast throws
				// ClassCastException.
				XListItemView itemV=(XListItemView) v;
				UMEventArgs a = UMEventArgs.obtain((UMActivity) getContext());
				a.put("groupindex", itemV.getmGroupIndex());
				// The click handler reports the group index taken from the clicked view, not the
				// adapter's groupPosition.
				a.put("childindex", -1);//group 的 child永远传递-1
				UMFloatingExpandListViewBase.this.mControl.onEvent(ON_ITEMCLICK,
						UMFloatingExpandListViewBase.this, a);
				// First click on group 3: get(3, false) is false, so 3 is stored as true; a second
				// click stores false.
				expandGroup.put(groupPosition, !expandGroup.get(groupPosition, false));
				// Returning true consumes the click, so ExpandableListView does not expand or
				// collapse the group. Only when isshrinklist is set does the default
				// expand/collapse run.
				return  isshrinklist?false:true;
			}
			
		});
	}
	
	/**
	 * A list inside another control (AZGroupList) shares that control's ThirdControl, so its
	 * properties and events are kept in one place.
	 */
	public UMFloatingExpandListViewBase(Context context, ThirdControl control) {
		this(context);
		// The group-click listener reads mControl when a click happens, so clicks after this
		// assignment go to the shared control.
		mControl = control;
	}

	/**
	 * Registers this object as the pull listener, so pull gestures in the base list reach
	 * onRefresh and onLoadMore below.
	 */
	private void initViews(Context context) {
		// 注册下拉刷新、上拉加载的监听器
		super.setXListViewListener(this);
	}

	public void init() {
		mControl.init();
	}

	public void setup() {
		mControl.setup();
	}

	/**
	 * 获取父级的Binder对象
	 * 
	 * @return
	 */
	protected GroupListBinder getGroupListBinder() {
		return (GroupListBinder) getBinder();
	}

	/**
	 * Sets one property by key, matched case-insensitively. jsmethod, datasource and the odd-row
	 * color return early. "itemsource" is applied first and then falls through the else-if chain
	 * to the final else, so mControl also receives it. Keys not handled locally go to mControl.
	 */
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase(JSMETHOD)) {
			mJsMethod = value;
			return;
		} else if (key.equalsIgnoreCase("datasource")) {
			// 如果已绑定数据源就启用binder
			if (getGroupListBinder() != null) {
				// 支持多个字段的支持，用逗号分割
				try {
					// With bind field "groups,items", the raw value is first written to the
					// activity under "groups" and then loaded by dataAll. A single field skips the
					// activity write.
					String[] fields = getBinder().getBindInfo().getBindField()
							.split(",");
					// 有多个字段时先设置第一个字段的值
					if (fields.length > 1) {
						((UMActivity) getContext()).setValue(
									fields[0], value);
					}
					// A JSONException from parsing the data is printed and dropped, leaving the
					// binder's earlier data in place.
					getGroupListBinder().dataAll(value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return;
		} else if (key.equalsIgnoreCase(ITEMSOURCE)) {
			try {
				setItemSource(new JSONObject(value));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (key.equalsIgnoreCase("readonly")) {
			// readonly=true disables clicks and false enables them; the value is applied inverted.
			setEnabled(!Boolean.valueOf(value));
			setClickable(!Boolean.valueOf(value));
		} else if (key.equalsIgnoreCase("scrollto")
				|| key.equalsIgnoreCase("rowno")) {
			// Scrolls right away only when the binder already has rows; the value is still kept in
			// the scrollTo field.
			if(getGroupListBinder() != null && getGroupListBinder().getCount() != 0) {
				scrollTo(value);
			}
			scrollTo = value;
		} else if (key.equalsIgnoreCase("oddnumber-background-color")) {
			// Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException on
			// other strings; it is not caught here.
			oddNumberColor = Color.parseColor(value);
			return;
		} else if (key.equalsIgnoreCase("even-background-color")) {
			evenNumberColor = Color.parseColor(value);
		}

		else if (key.equalsIgnoreCase("oddnumber-background-img")) {
			// Resolves an image file name to a drawable resource id for alternating row
			// backgrounds; the value is only stored here.
			oddNumberImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(),value);
		}

		else if (key.equalsIgnoreCase("even-background-img")) {
			evenNumberImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(),value);
		}
		else if (key.equalsIgnoreCase("linedelshow")) {
			setLinedelshow(Boolean.parseBoolean(value));
		}
		else if (key.equalsIgnoreCase("visibleLoadMore")) {
			// "auto" records the mode and returns without touching the footer. "true" shows
			// load-more, any other value hides it, and both clear the mode.
			if ("auto".equalsIgnoreCase(value)) {
				loadMoreVisible = "auto";
				return;
			}
			if (Boolean.valueOf(value)) {
				openLoadMore();
			} else {
				closeLoadMore();
			}
			loadMoreVisible = "";
		} else if (key.equalsIgnoreCase("visibleRefresh")) {
			if ("auto".equalsIgnoreCase(value)) {
				openRefreshVisible = "auto";
				return;
			}
			if (Boolean.valueOf(value)) {
				openRefresh();
			} else {
				closeRefresh();
			}
			openRefreshVisible = "";
		}else if (key.equalsIgnoreCase("slidingItems")) {
			customViewsData=value;
		}else if(key.equalsIgnoreCase("adaptiveHeight")){
			// Only "true", in any case, enables adaptive height; every other value disables it.
			setAdaptiveHeight("true".equalsIgnoreCase(value));
		}else if(key.equalsIgnoreCase("adapterAddition")){
			adapterAddition=value.equalsIgnoreCase("true");
		}else if(key.equalsIgnoreCase("templates")){
			// Appends templates in order, so "head, row ," adds "dynamic:head" and "dynamic:row"
			// and skips the blank piece. List order is the position index that getItemView uses.
			for (String template : value.split(",")) {
				if (template.trim().length() > 0)
					mItemViewMethods.add("dynamic:" + template.trim());
			}
		}else {
			mControl.setProperty(key, value);
		}
	}
	public boolean getAdaptiveHeight() {
		return adaptiveHeight;
	}
	/**
	 * Each key handled here is popped from attSet, so the final mControl.setProperty(attSet) sees
	 * only the keys that remain.
	 */
	public void setProperty(UMAttributeSet attSet) {
		if (attSet.containsKey(JSMETHOD)) {
			setProperty(JSMETHOD, attSet.pop(JSMETHOD));
		}
		if(attSet.containsKey("adaptiveheight")){
			setProperty("adaptiveheight", attSet.pop("adaptiveheight"));
		}
		// Background
		if(attSet.containsKey("background-line-image")){
			String bgImg = new String(attSet.pop("background-line-image"));
			imgNormal = BitmapUtil.getImageResourceIDByImageFileName(getContext(),bgImg);
		}
		if(attSet.containsKey("pressed-line-image")){
			String foreImg = new String(attSet.pop("pressed-line-image"));
			imgSelected = BitmapUtil.getImageResourceIDByImageFileName(getContext(),foreImg);
		}
		// 背景 前景
		if(imgNormal>0&&imgSelected>0){
			setSelector(BitmapUtil.createSelector(context, imgNormal, imgSelected, -1));
		}
		if(attSet.containsKey("adaptiveheight")){
			setProperty("adaptiveheight", attSet.pop("adaptiveheight"));
		}
		
		 //listview-divider-color
        if(attSet.containsKey("listview-divider-color")){
        	String dividerColor = new String(attSet.pop("listview-divider-color"));
        	setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
        }
        
        // If both a divider color and a divider image are given, the image wins because it is set
        // later.
        if(attSet.containsKey("listview-divider-image")){
        	String dividerImage = new String(attSet.pop("listview-divider-image"));
        	setDivider(getContext().getResources().getDrawable(BitmapUtil.getImageResourceIDByImageFileName(getContext(),dividerImage)));
        }
        //listview-divider-height 
        if(attSet.containsKey("listview-divider-height")){
        	// The height is parsed as a plain integer, so "2" gives a 2-pixel divider. A
        	// NumberFormatException is not caught.
        	int height = Integer.parseInt(new String(attSet.pop("listview-divider-height")));
        	setDividerHeight(height);
        }
        
        if(attSet.containsKey("listview-delbtn-image")){
        	String image = new String(attSet.pop("listview-delbtn-image"));
        	setDelImgNormal(image); 
        }
        if(attSet.containsKey("listview-delbtn-pressedimage")){
        }
        if(attSet.containsKey("listview-delbtn-color")){
        	String color=new String(attSet.pop("listview-delbtn-color"));
        	setDelBtnColor(color);
        }
        mControl.setProperty(attSet);
	}

	/**
	 * Returns a selection-based value or defers to mControl. For "row" with bind field
	 * "groups,items", group 2 and child 3 build "groups[2].items[3]", and child -1 builds
	 * "groups[2]". Any exception during the lookup yields "".
	 */
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("row")) {
			String[] fields = getGroupListBinder().getBindInfo().getBindField()
					.split(",");
			try {
				String arrayPath;
				if(currentRowChild != -1){
					arrayPath = fields[0] + "[" + currentRowGroup + "]." + fields[1] + "[" + currentRowChild + "]";
				}else {
					arrayPath = fields[0] + "[" + currentRowGroup + "]";
				}
				return ((UMActivity) getContext()).getValue(arrayPath)
						.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}

		} else if (key.equalsIgnoreCase("rowindex")) {
			// The binder maps the group/child pair to its flat row index.
			int a=getGroupListBinder().getRowIndex(currentRowGroup, currentRowChild);
			return  a+"";
		}
		else if (key.equalsIgnoreCase("childindex")) {
			return currentRowChild + "";
		}
		else if (key.equalsIgnoreCase("groupindex")) {
			return currentRowGroup + "";
		}
		else {
			return mControl.getProperty(key);
		}
	}

	/**
	 * 设置钩子
	 * 
	 * @param eventName
	 * @param eventListener
	 */
	public void setEvent(String eventName, OnEventListener eventListener) {
		// The listener is always stored in mControl first. "ondownrefresh" (either spelling) then
		// shows or hides the load-more footer, and "onuprefresh" the refresh header. This matches
		// onLoadMore firing the down events and onRefresh the up events.
		mControl.setEvent(eventName, eventListener);
		if (eventName.equalsIgnoreCase("ondownrefersh")
				|| eventName.equalsIgnoreCase("ondownrefresh")) {
			// 如果要移除，就关闭上拉方法
			if (eventListener == null) {
				closeLoadMore();
			} else {
				openLoadMore();
			}
		}
		if (eventName.equalsIgnoreCase("onuprefersh")
				|| eventName.equalsIgnoreCase("onuprefresh")) {
			// 如果要移除，就关闭下拉方法
			if (eventListener == null) {
				closeRefresh();
			} else {
				openRefresh();
			}
		}
	}
	
	/**
	 * Example: {"groupindex":0,"childindex":-1,"row":[{"controlid":"title","text":"A"}]} sets text
	 * on control "title" in group 0's row. A missing groupindex or a row not on screen does
	 * nothing. getJSONArray throws when "row" is missing, and setProperty catches it.
	 */
	private void setItemSource(JSONObject jsonObject) throws JSONException {
		final int groupPosition = jsonObject.optInt("groupindex", -1);
		final int childPosition = jsonObject.optInt("childindex", -1);
		if (groupPosition == -1) {
			return;
		}
		View itemView=getItemView(groupPosition, childPosition);
		if (itemView == null) {
			return;
		}
		JSONArray jsonArray = jsonObject.getJSONArray("row");
		if (jsonArray == null) {
			return;
		}

		setDataJson((UMActivity) getContext(),
				jsonArray, itemView);
	}

	/**
	 * Each array entry names a control by "controlid", looked up inside the row. Every key of the
	 * entry, controlid included, is passed to that control's setProperty. The loop returns at the
	 * first entry whose view is not a UMThirdControl, so later entries are not applied.
	 */
	private void setDataJson(UMActivity umActivity, JSONArray jsonArray, View parent)
			throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			View v = (View) parent.findViewById(umActivity.getControlId(jsonObject
					.optString("controlid","")));
			Iterator<String> jsonKeys = jsonObject.keys();

			if (jsonKeys == null)
				return;
			if (!(v instanceof UMThirdControl)) {
				return;
			}
			while (jsonKeys.hasNext()) {
				String key = (String) jsonKeys.next();
				((UMThirdControl) v).setProperty(key,
						jsonObject.optString(key, ""));
			}
		}
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	private String getCurrentDate() {
		CharSequence sysTimeStr = android.text.format.DateFormat.format(
				"yyyy-MM-dd kk:mm:ss", new java.util.Date());
		return sysTimeStr.toString();
	}

	/**
	 * 停止更新，下拉锁定
	 */
	private void stopLoad() {
		// Ends both the refresh and the load-more state, then stamps the header with the current
		// time.
		stopRefresh();
		stopLoadMore();
		setRefreshTime(getCurrentDate());
	}

	public void onRefresh() {
		// Both spellings fire one after another, so a listener registered under each name runs
		// twice.
		mControl.onEvent("onuprefersh", this, new UMEventArgs(
				(UMActivity) getContext()));
		mControl.onEvent("onuprefresh", this, new UMEventArgs(
				(UMActivity) getContext()));// 两个都兼容
		stopLoad();
	}

	public void onLoadMore() {
		UMEventArgs e = new UMEventArgs((UMActivity) getContext());
		// Load-more passes the group binder under "listbinder"; both spellings receive the same
		// args object.
		e.put("listbinder", getGroupListBinder());
		mControl.onEvent("ondownrefersh", this, e);
		mControl.onEvent("ondownrefresh", this, e);
		stopLoad();
	}

	/**
	 * 设置打开刷新方法
	 * 
	 */
	private void openRefresh() {
		setPullRefreshEnable(true);
		// Disabling pull alone is not enough; the header view is also hidden or shown, and the
		// footer methods below do the same for mFooterView.
		mHeaderView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置关闭刷新方法
	 * 
	 */
	private void closeRefresh() {
		setPullRefreshEnable(false);
		mHeaderView.setVisibility(View.GONE);
	}

	/**
	 * 设置打开的加载更多事件
	 * 
	 */
	public void openLoadMore() {
		setPullLoadEnable(true);
		mFooterView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置关闭的加载更多事件
	 * 
	 */
	public void closeLoadMore() {
		setPullLoadEnable(false);
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Builds the view for template `position`. An index past the template list gives a placeholder
	 * TextView. "dynamic:row" runs script function "row" and wraps its view in a full-width
	 * RelativeLayout of the view's declared height; a null result is returned as is. A script
	 * error becomes a TextView with its message. Other names go through reflection.
	 */
	public View getItemView(int position, IBinderGroup binderGroup,
			int relativeStartIndex) {
		if (position >= mItemViewMethods.size()) {
			TextView txt = new TextView(getContext());
			txt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			txt.setText("ListView controls did not contain any DIV, please check your DSL design.");
			return txt;
		}
		String view = mItemViewMethods.get(position);
		UMActivity activity = (UMActivity) getContext();
		if (view.startsWith("dynamic:")) {
			String methodName = view.substring(
					"dynamic".length() + 1,
					view.length());
			try {
				View v = activity
						.runFunction(methodName);
				if (v != null) {
					RelativeLayout rl = new RelativeLayout(getContext());
					// The script's view must already have layout params, or this line throws.
					int height = v.getLayoutParams().height;
					rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
					rl.addView(v, UMAttributeHelper
							.convertToRelativeLayoutParamsAndSetToFill(v
									.getLayoutParams()));
					return rl;
				} else {
					return v;
				}
			} catch (RoyalBlueException e) {
				return createDefaultView(e.getMessage());
			}
		}
		return createViewByMethod(position, binderGroup, relativeStartIndex,
				view, activity);
	}

	/**
	 * Calls a public activity method named methodName with parameters (UMActivity, IBinderGroup),
	 * passing the given binderGroup. While it runs, the activity's own binder group is replaced by
	 * a fresh SimpleBinderGroup and restored afterwards. Any exception gives a TextView reading
	 * "The method X(ActivityClass) is undefined".
	 */
	private View createViewByMethod(int position, IBinderGroup binderGroup,
			int relativeStartIndex, String methodName, UMActivity activity) {
		try {
			IBinderGroup defBinderGroup = activity.getBinderGroup();
			activity.setBinderGroup(new SimpleBinderGroup());
			View ret = buildListItemView(position, binderGroup,
					relativeStartIndex, (View) activity
							.getClass()
							.getMethod(
									methodName,
									new Class<?>[] { UMActivity.class,
											IBinderGroup.class }).invoke(
									activity, activity, binderGroup));
			activity.setBinderGroup(defBinderGroup);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			TextView txt = new TextView(getContext());
			txt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			txt.setText(StringFormat.format("The method {0}({1}) is undefined",
					methodName, activity.getClass().getName()));
			return txt;
		}
	}

	private TextView createDefaultView(String message) {
		TextView txt = new TextView(getContext());
		txt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		txt.setText(message);
		return txt;
	}

	/**
	 * Wraps a template's view in a RelativeLayout with a delete ImageView (id 87123) and a hidden
	 * overlay (id 20002). An extender registered under the same position may first replace or
	 * adapt the sample view, and the sample must have layout params.
	 */
	private View buildListItemView(int position, IBinderGroup binderGroup,
			int index, View sampleView) {
		UMListViewBase.ListItemView itemView = getListItemViewExtend(position);
		if (itemView != null) {
			sampleView = itemView.getItemView(getContext(), sampleView,
					binderGroup, index);
		}

		final View v = sampleView;
		v.setSaveEnabled(true);
		RelativeLayout frameLayout = new RelativeLayout(getContext());
		frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				v.getLayoutParams().height));
		// SDK 大于16时继承原视图的背景
		if(sdk>16){
			frameLayout.setBackgroundDrawable(v.getBackground());
		}
		
		ImageView delview = new ImageView(getContext());
		// 删除按钮的id
		delview.setId(87123);
		// Measures the frame before its layout params are read; the size used below comes from
		// those params or the sample's own measurement.
		frameLayout.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED));
		// The height comes from the layout params copied from the sample view; a WRAP_CONTENT or
		// MATCH_PARENT value (negative) falls back to the sample view's measured height.
		float baseline = frameLayout.getLayoutParams().height;
		if (baseline < 0) {
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			baseline = v.getMeasuredHeight();
		}
		// The button is 60% of the row height: a 100 px baseline gives 100 - 40 = 60 px square.
		int deleteBtnSize = (int) (baseline-baseline*0.4f);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(deleteBtnSize,deleteBtnSize);
		lps.topMargin = UMAttributeHelper.getSize("10");
		lps.bottomMargin = UMAttributeHelper.getSize("10");
		lps.leftMargin = UMAttributeHelper.getSize("10");
		delview.setLayoutParams(lps);
		delview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frameLayout.setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
		
		// OnCursorClickListener is given the row index, but the delete event itself is fired with
		// null arguments.
		delview.setOnClickListener(new OnCursorClickListener(index) {					
			public void onClick(View v) {	
				UMFloatingExpandListViewBase.this.mControl.onEvent("onitemdelete", UMFloatingExpandListViewBase.this, null);
			}
		});
		frameLayout.addView(delview);
		frameLayout.addView(v, UMAttributeHelper
				.convertToRelativeLayoutParamsAndSetToFill(v.getLayoutParams()));
		
		// With a single template every row frame gets ROOTVIEW as its id.
		if(getItemViewCount() == 1){ //仅有一个Item
			frameLayout.setId(ROOTVIEW);
		}
		// 半透明遮罩层，默认隐藏
		LinearLayout layout = new LinearLayout(context);
		layout.setId(20002);
		layout.setBackgroundColor(Color.parseColor("#334f4f4f"));
		layout.setVisibility(View.GONE);
		frameLayout.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Replaces any background copied from the sample view above, so the frame ends up
		// transparent.
		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		return frameLayout;
	}

	private int getItemViewCount() {
		return mItemViewMethods.size();
	}

	/**
	 * Registers a transformer for the template at this position; a second call with the same code
	 * replaces the first.
	 */
	public void addListItemViewExtend(int requestCode,
			UMListViewBase.ListItemView itemViewExtend) {
		mItemViewExtend.put(requestCode, itemViewExtend);
	}

	private UMListViewBase.ListItemView getListItemViewExtend(int requestCode) {
		return mItemViewExtend.get(requestCode);
	}

	/**
	 * "start" selects position 0, "end" selects the binder's row count, and a number like "5"
	 * selects that position. Text that is not a number is ignored without error.
	 */
	public void scrollTo(String target) {
		if (target.equalsIgnoreCase("start")) {
			setSelection(0);
		} else if (target.equalsIgnoreCase("end")) {
			if (getGroupListBinder() != null) {
				setSelection(getGroupListBinder().getCount());
			}
		} else {
			try {
				setSelection(Integer.parseInt(target));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Searches only the list's currently attached children, so a row scrolled off screen is not
	 * found and null is returned. Both indices must match exactly.
	 */
	public XListItemView getItemView(int groupPosition, int childPosition) {
        final int childCount = getChildCount();
        for (int i=0; i<childCount; i++){
            if(getChildAt(i) instanceof XListItemView){
            	XListItemView xLiv=(XListItemView) getChildAt(i);
            	if(groupPosition==xLiv.getmGroupIndex()&&childPosition==xLiv.getmChildPositin()){
            		return xLiv;
            	}
            }
        }
		return null;
	}
	
	public String getLoadMoreVisible() {
		return loadMoreVisible;
	}
	public String getOpenRefreshVisible() {
		return openRefreshVisible;
	}
	
	public int getEvenNumberColor() {
		return evenNumberColor;
	}
	
	public int getEvenNumberImg() {
		return evenNumberImg;
	}
	
	public int getOddNumberColor() {
		return oddNumberColor;
	}
	
	public int getOddNumberImg() {
		return oddNumberImg;
	}
	
	public String getRow() {
		return row;
	}
	
	public void setRow(String row) {
		this.row = row;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * Parameters arrive child first, then group; both are put into the onitemclick args.
	 */
	public void doItemClick(int childPostion, int groupPostion) {
		UMEventArgs a = UMEventArgs.obtain((UMActivity) getContext());
		a.put("childindex", childPostion);
		a.put("groupindex", groupPostion);
		this.mControl.onEvent(ON_ITEMCLICK, this, a);
	}

	
	
	public String getDelImgNormal() {
		return delImgNormal;
	}
	
	public void setDelImgNormal(String normal) {
		this.delImgNormal=normal;
	}
	
	
	
	public String getDelBtnColor() {
		return delBtnColor;
	}
	public String getCustomViewsData() {
		return customViewsData;
	}
	public void setDelBtnColor(String image) {
		this.delBtnColor=image;
	}
	
	
	public boolean isLinedelshow() {
		return linedelshow;
	}
	
	public void setLinedelshow(boolean linedelshow) {
		this.linedelshow=linedelshow;
	}
	
	/**
	 * Returns -1 when no binder is attached; otherwise the binder resolves the section name.
	 */
	public int getPositionForSection(String sectionName) {
		if(getGroupListBinder()==null){
			return -1;
		}
		// 由父级的Binder对象计算分组位置
		return this.getGroupListBinder().getPositionForSection(sectionName);
	}
	
	public String getAllProperty(){
		return mControl.toString();
	}

	/**
	 * Only UMControl children whose "list-type" is "header" or "footer" are added; all other
	 * children are ignored. A header is wrapped in a LinearLayout and also kept as mHeader.
	 */
	@Override
	public void addView(View child) {
		if(child == null)
			return;
		if(child instanceof UMControl){
			String listType = ((UMControl) child).getProperty("list-type");
			if(listType.equals("header")) {
				this.mHeader = child;
				addHeadView(child);
			}else if(listType.equals("footer")){
				addFootView(child);
			}
		}
	}
	private void addHeadView(View child) {
		LinearLayout a =new LinearLayout(context);
		a.addView(child);
		this.addHeaderView(a);
	}
	
	private void addFootView(View child) {
		addFooterView(child);
	}

	@Override
	public String getListProperty(UMEventArgs ea) {
		Object obj = getControlView(ea);
		String result = "";
		if(obj instanceof UMControl){
			result = ((UMControl)obj).getProperty(ea.getString("propertyname"));
		}
		return result;
	}
	
	/**
	 * Finds the control named by "childcontrolId" inside the on-screen row given by groupindex and
	 * childindex, each defaulting to -1.
	 */
	public Object getControlView(UMEventArgs ea) {
		int gPostion = ea.getInt("groupindex", -1);
		int cPostion = ea.getInt("childindex", -1);
		View listObj = getItemView(gPostion, cPostion);
		UMActivity umActivity = ea.getUMActivity();
		// getItemView can return null for off-screen rows, in which case no control is found.
		if (listObj == null) {
			return null;
		}
		Object obj = listObj.findViewById(umActivity
				.getControlId(ea.getString("childcontrolId", "")));
		return obj;
	}
	
	@Override
	public void setListProperty(UMEventArgs ea) {
		Object obj = getControlView(ea);
		JSONObject jsonObject = ea.toJSONObject();
		Iterator<String> keys = jsonObject.keys();
		if(keys == null){
			return;
		}
		if(!(obj instanceof UMThirdControl)){
			return;
		}
		while(keys.hasNext()){
			String key = keys.next();
			((UMThirdControl)obj).setProperty(key, ea.getString(key, ""));
		}
	}
	
	/**
	 * mControl supplies the binder, requested as a GroupListBinder for this list.
	 */
	public IBinder getBinder() {
		return mControl.getBinder(this, GroupListBinder.class);
	}
	
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	/**
	 * Same args as doItemClick but raised as onlongclick.
	 */
	public void doItemLongClick(int childPosition, int groupPosition) {
		UMEventArgs a = UMEventArgs.obtain((UMActivity) getContext());
		a.put("childindex", childPosition);
		a.put("groupindex", groupPosition);
		this.mControl.onEvent("onlongclick", this, a);
	}
	
	public ThirdControl getmControl() {
		return mControl;
	}
	 /**
	  * The per-item binder hooks do nothing here: lookups return null, added binders are
	  * discarded, and every row reports level 0.
	  */
	 @Override
		public IUMListItemViewBinder getItemViewBinder(int position) {
			return null;
		}
	 @Override
		public void addItemViewBinder(IUMListItemViewBinder itemViewBinder) {
			
		}

	    @Override
		public IBinder getBinder(boolean isRefresh) {
			return mControl.getBinder(this, GroupListBinder.class, isRefresh);
		}
		@Override
		public int getLevel(int position) {
			return 0;
		}
		@Override
		public IUMListItemViewBinder getItemViewBinder() {
			return null;
		}

		public boolean getAdapterAddition() {
			return false;
		}
	

		public void setCollapsed(boolean collapsed) {
			this.collapsed = collapsed;
		}
		public boolean isCollapsed() {
			return collapsed;
		}
		public void setAdaptiveHeight(boolean adaptiveHeight) {
			this.adaptiveHeight = adaptiveHeight;
		}
		public View getmHeader() {
			return mHeader;
		}
		/**
		 * -1 until setRealHeight is called.
		 */
		public int getRealHeight() {
			return mRealHeight;
		}
		public void setRealHeight(int mRealHeight) {
			this.mRealHeight = mRealHeight;
		}
}
