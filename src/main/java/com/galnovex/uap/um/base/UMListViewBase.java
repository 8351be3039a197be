/*
 * A scrollable, pull-to-refresh list control for a script-driven Android UI. It takes string
 * properties from markup or script and builds each row from a registered template: either a public
 * activity method called by reflection or a script function. Each row is wrapped in a container
 * that holds a delete button and a hidden selection overlay. Clicks, long clicks, group taps,
 * deletes, refresh and load-more gestures become named events dispatched through the shared
 * ThirdControl `mControl`. That same object also supplies the UMListBinder that feeds rows and
 * receives every property this class does not handle itself.
 */
package com.galnovex.uap.um.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.binder.UMListBinder;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.control.list.ListViewSwipeGesture;
import com.galnovex.uap.um.control.list.XListView;
import com.galnovex.uap.um.core.ICursor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Subclasses XListView so the inherited header and footer views and pull-enable switches are
 * available. init registers this object as the XListView listener, so onRefresh and onLoadMore
 * arrive here.
 */
public class UMListViewBase extends XListView implements IUMListView,
		UMControl, AbsListView.OnScrollListener, XListView.IXListViewListener, IBindingAble {
	public interface OnRefreshListener {
		public void onUpRefresh();
		public void onDownRefresh();
	}

	/**
	 * Per-template hook registered with addListItemViewExtend. buildListItemView hands it the
	 * freshly built row and keeps whatever view it returns, so it may decorate or replace the row.
	 */
	public interface ListItemView {
		View getItemView(Context context, View itemView, IBinderGroup binderGroup, int dataIndex);
	}

	/**
	 * These names are the keys under which listeners sit in mControl. setEvent, onRefresh and
	 * onLoadMore also use the "onuprefresh"/"ondownrefresh" spellings alongside the two refresh
	 * constants.
	 */
	public static final String ON_DOWNREFERSH = "ondownrefersh";
	public static final String ON_AFTERREFERSH = "onafterrefersh";
	public static final String ON_UPREFRESH = "onuprefersh";
	public static final String ON_ITEMCLICK = "onitemclick";
	public static final String ON_ITEMLONGCLICK = "onlongclick";
	public static final String ON_GROUPCLICK = "ongrouclick";
	public static final String ON_DELETECLICK = "onitemdelete";

	private static final String TAG = "UMListViewBase";

	private static final String HRAD = "head";
	private static final String FOOT = "foot";


	/**
	 * Id given to the delete ImageView inside every row wrapper, so row code can locate it with
	 * findViewById.
	 */
	public static final int BUTTONVIEW = 87123;

	/**
	 * Id set on the row wrapper only when exactly one template is registered; see
	 * buildListItemView.
	 */
	public static final int ROOTVIEW = 17002;

	protected ProgressDialog progressDlg;
	/**
	 * Ordered row templates. The position in this list is the template index passed to
	 * getItemView. Entries starting with "dynamic:" name script functions; the rest name public
	 * activity methods.
	 */
	protected ArrayList<String> mItemViewMethods = new ArrayList<String>();
	/**
	 * Optional per-template decorators keyed by the same template index as mItemViewMethods.
	 */
	protected SparseArray<ListItemView> mItemViewExtend = new SparseArray<ListItemView>();
	protected ArrayList<IUMListItemViewBinder> mItemViewBinder = new ArrayList<IUMListItemViewBinder>();
	/**
	 * Level per row as read by getLevel. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	protected ArrayList<Integer> mMapping = new ArrayList<Integer>();
	protected UMListValue mData = null;
	private int imgNormalId;
	/**
	 * Drawable ids for the row selector. -1 means not configured, and the selector is only
	 * replaced when both ids are positive.
	 */
	protected int imgNormal = -1;
	protected int imgSelected = -1;
	protected boolean isSelected = false;
	protected boolean isGroupList = false;
	protected boolean canLoad = true;
	protected boolean isCanRefresh = false;
	protected boolean hasEvent = false;
	protected boolean hasPageEvent = false;
	protected int sdk = Build.VERSION.SDK_INT;

	// 斑马线颜色
	protected int oddNumberColor = 0;
	protected int evenNumberColor = 0;
	/**
	 * Zebra-stripe values stay 0 until set through setProperty; this class only hands them out
	 * through getters.
	 */
	protected int oddNumberImg = 0;
	protected int evenNumberImg = 0;

	protected String syncContext = "";
	/**
	 * Last requested scroll target. It is stored even when the list is still empty, so it can be
	 * applied after data arrives.
	 */
	protected String scrollTo = "";

	/**
	 * Row reported by getProperty("rowindex") and used to address row data for getProperty("row").
	 */
	private int currentRow = 0;

	private ListViewSwipeGesture touchListener = null;

	/**
	 * Either "auto" or empty; a true/false visibleLoadMore value resets it to empty.
	 */
	private String loadMoreVisible = "";

	private String blankPageID = "";

	private boolean linedelshow = false;

	private String delBtnColor = "";

	private String delImgNormal = "";

	private String customViewsData = "";

	/**
	 * Puts the row under the key "position", while doItemClick uses "rowindex", so handlers must
	 * read the matching key.
	 */
	public void doItemLongClick(int rowIndex) {
		UMEventArgs uea = UMEventArgs.obtain((UMActivity) getContext());
		uea.put("position", rowIndex);
		mControl.onEvent(ON_ITEMLONGCLICK, this, uea);
	}

	public void doItemClick(int rowIndex) {
		UMEventArgs uea = UMEventArgs.obtain((UMActivity) getContext());
		uea.put("rowindex", rowIndex);
		mControl.onEvent(ON_ITEMCLICK, this, uea);

	}

	/**
	 * The listeners passed here are instance fields, and field initializers run right after
	 * super(...) returns, so they and mControl are already non-null. Load-more starts disabled;
	 * setEvent or the visibleLoadMore property turns it on.
	 */
	private void init(Context context) {
		this.context = context;
		this.setDividerHeight(0);
		this.setCacheColorHint(0x00000000);

		this.setItemsCanFocus(false);

		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setOnItemClickListener(onItemClickListener);
		setOnItemSelectedListener(onItemSelectedListener);
		touchListener = new ListViewSwipeGesture(this, getContext(), mControl);
		setPullLoadEnable(false);
		super.setXListViewListener(this);
	}

	protected Context context;

	/**
	 * All three constructors call only super(context), so attrs and defStyle never reach the base
	 * list.
	 */
	public UMListViewBase(Context context) {
		super(context);

		this.context = context;
		init(context);
	}

	public UMListViewBase(Context context, AttributeSet attrs) {
		super(context);
		init(context);
	}

	public UMListViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		init(context);
	}

	/**
	 * The layout listener removes itself on first layout, so it fires once. One second later it
	 * pins the layout height to the height measured then, so later content changes no longer
	 * resize the list.
	 */
	private void setListViewHeight() {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				UMListViewBase.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						UMListViewBase.this.getLayoutParams().height = UMListViewBase.this
								.getHeight();
					}
				}, 1000L);
				UMListViewBase.this.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Shortcut for template 0; returns null when no binder was added.
	 */
	public IUMListItemViewBinder getItemViewBinder() {
		return getItemViewBinder(0);
	}

	public void addListItemView(String method) {
		mItemViewMethods.add(method);
	}

	public void addListItemViewExtend(int index, ListItemView itemView) {
		mItemViewExtend.put(index, itemView);
	}

	private boolean adaptiveHeight = false;

	public void setAdaptiveHeight(boolean adaptiveHeight) {
		this.adaptiveHeight = adaptiveHeight;
	}

	public boolean getAdaptiveHeight() {
		return adaptiveHeight;
	}

	/**
	 * Shared control state: event listeners, the binder and every property this class does not
	 * recognise.
	 */
	protected ThirdControl mControl = new ThirdControl(this);

	/**
	 * ON_AFTERREFERSH fires on every call, so its listener runs once per row built. An index past
	 * the registered templates yields a warning TextView instead of throwing. For example
	 * "dynamic:rowTpl" runs the script function "rowTpl", and a script error becomes a TextView
	 * showing the exception message.
	 */
	public View getItemView(int index, IBinderGroup binderGroup, int dataIndex) {
		mControl.onEvent(ON_AFTERREFERSH, this, null);
		if (index >= mItemViewMethods.size()) {
			return createDefaultView("ListView controls did not contain any DIV, please check your DSL design.");
		}
		String methodName = mItemViewMethods.get(index);
		UMActivity activity = (UMActivity) getContext();
		String dynamic = "dynamic:";
		if (methodName.startsWith(dynamic)) {
			String name = methodName.substring(dynamic.length(),
					methodName.length());
			try {
				View retView = activity.runFunction(name);
				// A null view from the script function is passed through unchanged to the caller; a
				// row gets the delete button of the method rows.
				if (retView == null) {
					return retView;
				} else {
					return buildListItemView(index, binderGroup, dataIndex, retView);
				}
			} catch (RoyalBlueException e) {
				return createDefaultView(e.getMessage());
			}
		}

		return createViewByMethod(index, binderGroup, dataIndex, methodName,
				activity);
	}

	/**
	 * Plain wrap-content TextView used as a visible placeholder row for configuration errors.
	 */
	private TextView createDefaultView(String errorText) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tv.setText(errorText);
		return tv;
	}

	/**
	 * A fresh SimpleBinderGroup replaces the activity's group while the row method runs, so
	 * binders the row creates land in the new group. The page group is put back after wrapping.
	 * The method must be public with the signature (UMActivity, IBinderGroup) returning a View.
	 * Any exception, such as a missing method or a failed cast, turns into the "undefined" message
	 * row.
	 */
	private View createViewByMethod(int index, IBinderGroup binderGroup,
			int dataIndex, String methodName, UMActivity activity) {
		try {
			IBinderGroup tmp = activity.getBinderGroup();
			activity.setBinderGroup(new SimpleBinderGroup());
			Method m = activity.getClass().getMethod(methodName,
					UMActivity.class, IBinderGroup.class);
			View retView = (View) m.invoke(activity, activity, binderGroup);
			retView = buildListItemView(index, binderGroup, dataIndex, retView);
			activity.setBinderGroup(tmp);
			return retView;
		} catch (Exception e) {
			e.printStackTrace();
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tv.setText(StringFormat.format(
					"The method {0}({1}) is undefined",
					methodName, activity.getClass().getName()));
			return tv;
		}
	}

	/**
	 * Wraps a template row in a RelativeLayout holding, in z-order, the delete button, the row
	 * stretched to fill, and a hidden selection overlay. retView must already carry LayoutParams,
	 * because its height is read directly.
	 */
	private View buildListItemView(int index, IBinderGroup binderGroup,
			int dataIndex, View retView) {

		ListItemView listItemView = getListItemViewExtend(index);
		if (listItemView != null) {
			retView = listItemView.getItemView(getContext(), retView,
					binderGroup, dataIndex);
		}
		// Turning state saving on keeps child widget state such as typed text across
		// instance-state save and restore.
		retView.setSaveEnabled(true);

		RelativeLayout rel = new RelativeLayout(getContext());
		// -1 is MATCH_PARENT, so the wrapper spans the list width and copies the row's own height
		// value.
		rel.setLayoutParams(new LayoutParams(-1, retView.getLayoutParams().height));
		// The row's background is copied to the wrapper only above API 16.
		if (sdk > 16) {
			rel.setBackgroundDrawable(retView.getBackground());
		}
		ImageView button = new ImageView(getContext());
		button.setId(BUTTONVIEW);
		rel.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// This reads the height from the layout params set just above (the item's own height); a
		// WRAP_CONTENT or MATCH_PARENT item is measured instead.
		float rooviewHeight = rel.getLayoutParams().height;
		if (rooviewHeight < 0) {
			retView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rooviewHeight = retView.getMeasuredHeight();
		}
		// The button is a square 60% of the row height; for example a 100 px row gives 100 - 40 =
		// 60 px per side.
		int butW = (int) (rooviewHeight - 0.4F * rooviewHeight);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(butW, butW);
		lp.topMargin = UMAttributeHelper.getSize("10");
		lp.bottomMargin = UMAttributeHelper.getSize("10");
		lp.leftMargin = UMAttributeHelper.getSize("10");
		button.setLayoutParams(lp);
		// The delete image is resolved from its file name only when isdel is set; the resolved id
		// is also reused by the isPre branch.
		if (isdel) {
			imgNormalId = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), mDeleteImage);
			button.setBackgroundResource(imgNormalId);
		}
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (isPre) {
			if(!TextUtils.isEmpty(mDeletePressedImage)){
				BitmapUtil.getImageResourceIDByImageFileName(
						getContext(), mDeletePressedImage);
			}
			button.setImageResource(imgNormalId);
		}

		rel.setGravity(Gravity.CENTER_VERTICAL);
		// OnCursorClickListener captures dataIndex when the row is built, so a tap reports the
		// data row rather than the view position. The registered delete listener must be an
		// OnCursorEventListener or the cast throws, and nothing fires when none is registered.
		button.setOnClickListener(new OnCursorClickListener(dataIndex) {
			@Override
			public void onClick(View v) {
				OnCursorEventListener event = (OnCursorEventListener) mControl
						.getEvent(ON_DELETECLICK);
				if (event != null) {
					event.setPosition(this.getPosition());
					mControl.onEvent(ON_DELETECLICK, UMListViewBase.this, null);
				}
			}
		});

		rel.addView(button);
		rel.addView(retView, UMAttributeHelper
				.convertToRelativeLayoutParamsAndSetToFill(retView
						.getLayoutParams()));

		// The ROOTVIEW id is applied only for single-template lists, where every wrapper has the
		// same structure.
		if (getItemViewCount() == 1) {
			rel.setId(ROOTVIEW);
		}

		// 选择框
		LinearLayout ll = new LinearLayout(context);
		// The overlay uses a fixed id of 20002 and a translucent gray (alpha 0x33). It is hidden
		// at first, and because it is added last with -1, -1 it covers the whole row when shown.
		ll.setId(20002);
		ll.setBackgroundColor(android.graphics.Color.parseColor("#334f4f4f"));
		ll.setVisibility(View.GONE);
		rel.addView(ll, -1, -1);
		return rel;
	}

	/**
	 * The cast throws ClassCastException if mControl supplies a binder of another type.
	 */
	protected UMListBinder getListBinder() {
		return (UMListBinder) this.getBinder();
	}

	public ListItemView getListItemViewExtend(int index) {
		ListItemView itemView = mItemViewExtend.get(index);

		return itemView;
	}

	public void dataBinding(UMListBinder uMListBinder) {
	}

	/**
	 * Returns null instead of throwing when the index is out of range.
	 */
	public IUMListItemViewBinder getItemViewBinder(int index) {
		if (index < mItemViewBinder.size()) {
			return mItemViewBinder.get(index);
		}
		return null;
	}

	public void addItemViewBinder(IUMListItemViewBinder binder) {
		mItemViewBinder.add(binder);
	}

	public int getLevel(int index) {
		return mMapping.get(index);
	}

	/**
	 * Both callbacks reset focusability so selecting rows never hands focus to a row's child
	 * widgets ahead of the list.
	 */
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			parent.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		}
	};

	/**
	 * Ignores clicks until a binder exists. It maps the adapter position to a data row by removing
	 * one leading header view, so tapping the first data row gives 1, then 0.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			UMListBinder binder = (UMListBinder) getBinder();
			if (binder == null) {
				return;
			}

			position--;
			int level = binder.getLevel(position);

			// Top-level rows act as group headers only in group lists. They toggle children only
			// in expand status; in other statuses a group tap does nothing.
			if (level <= 0 && getIsGroupList()) {
				if (status == Status.expand) {
					int subLevel = 1;
					// Data row n sits at view position n + 1 behind the header, so position + 2 is
					// the view of the first child. For a group at data row 3, the loop toggles
					// view 5 (data row 4), then reads getLevel(5), the next data row, and
					// continues only while that level is above 0.
					int i = position + 2;
					// 切换分组下各子项的显示状态
					while (subLevel > 0) {
						View subView = getChildAt(i - getFirstVisiblePosition());
						if (subView == null) {
							break;
						}
						if (subView.getVisibility() != View.VISIBLE) {
							subView.setVisibility(View.VISIBLE);
						} else {
							subView.setVisibility(View.GONE);
						}
						// The loop stops once i is the last visible child, so children scrolled
						// off screen are not toggled.
						if (i - getFirstVisiblePosition() > getChildCount() - 2) {
							break;
						}
						subLevel = binder.getLevel(i);
						i++;
					}
					OnCursorEventListener event = (OnCursorEventListener) mControl
							.getEvent(ON_GROUPCLICK);
					if (event != null) {
						event.setPosition(position);
						mControl.onEvent(ON_GROUPCLICK, UMListViewBase.this, null);
					}
				}
			} else {
				// Exceptions from the item-click listener are swallowed so a failing handler
				// cannot break touch handling.
				try {
					OnCursorEventListener event = ((OnCursorEventListener) mControl
							.getEvent(ON_ITEMCLICK));
					if (event != null) {
						event.setPosition(position);
						mControl.onEvent(ON_ITEMCLICK, UMListViewBase.this,
								null);
					}
				} catch (Exception e) {
				}

			}

		}
	};

	/**
	 * Dispatches case-insensitively on the property name; any name not matched below is handed to
	 * mControl. bindfield is the only handled name that is also forwarded.
	 */
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("cursoraction")) {
			// This string form always passes the literal "path" as the second argument, whereas
			// the attribute-set form passes the synccontext value.
			mCursor = ((UMActivity) getContext()).createCursor(value, "path");
		} else if (name.equalsIgnoreCase("bindfield")) {
			if (mCursor != null) {
				mCursor.setArrayPath(value);
			}
			mControl.setProperty("bindfield", value);
			return;
		} else if (name.equalsIgnoreCase("templates")) {
			setPropTemplates(value);
		} else if (name.equalsIgnoreCase("adaptiveHeight")) {
			setAdaptiveHeight("true".equalsIgnoreCase(value));
		} else if (name.equalsIgnoreCase("adapterAddition")) {
			adapterAddition = value.equalsIgnoreCase("true");
		} else if (name.equalsIgnoreCase("syncContext")) {
			setSyncContext(value);
		} else if (name.equalsIgnoreCase("status")) {
			setPropStatus(value);
		} else if (name.equalsIgnoreCase("readonly")) {
			// Note that readonly="true" disables the list, so the value is inverted.
			setEnabled(!Boolean.valueOf(value));
			setClickable(!Boolean.valueOf(value));
		} else if (name.equalsIgnoreCase("scrollto")
				|| name.equalsIgnoreCase("rowno")) {
			// Scrolls at once only when rows are loaded; the target is remembered either way.
			UMListBinder binder = getListBinder();
			if (binder != null && binder.getCount() != 0) {
				scrollTo(value);
			}
			scrollTo = value;
		} else if (name.equalsIgnoreCase("oddnumber-background-color")) {// 颜色配置
			// Color.parseColor throws IllegalArgumentException for an unparseable color string,
			// and that exception reaches the caller.
			oddNumberColor = android.graphics.Color.parseColor(value);
		} else if (name.equalsIgnoreCase("even-background-color")) {
			evenNumberColor = android.graphics.Color.parseColor(value);
		} else if (name.equalsIgnoreCase("oddnumber-background-img")) {// 图片配置
			oddNumberImg = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), value);
		} else if (name.equalsIgnoreCase("even-background-img")) {
			evenNumberImg = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), value);
		} else if (name.equalsIgnoreCase("allowdatacollect")) {
			allowDataCollect = Boolean.valueOf(value);
		} else if (name.equalsIgnoreCase("visibleLoadMore")) {
			// "auto" only records the mode and leaves the footer as it is; any other value shows
			// or hides the footer immediately and clears the mode.
			if ("auto".equalsIgnoreCase(value)) {
				loadMoreVisible = "auto";
			} else {
				if (Boolean.valueOf(value)) {
					openLoadMore();
				} else {
					closeLoadMore();
				}
				loadMoreVisible = "";
			}
		} else if (name.equalsIgnoreCase("linedelshow")) {
			linedelshow = Boolean.parseBoolean(value);
		} else if (name.equalsIgnoreCase("listreset")) {
			touchListener.resetlist();
		} else if (name.equalsIgnoreCase("clearCache")) {
			if (getBinder() != null) {
				((UMListBinder) getBinder()).getBinderList().clear();
			}
		}  else if (name.equalsIgnoreCase("data")) {
			if (getBinder() != null) {
				try {
					UMListBinder listBinder = (UMListBinder) getBinder();
					JSONArray array = new JSONArray(value);
					listBinder.setSingleData(array);
					setAdapter(listBinder);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}else if (name.equalsIgnoreCase("itemsource")) {
			IBinder binder = getBinder();
			if (binder == null) {
				return;
			}
			UMListBinder listBinder = (UMListBinder) binder;
			listBinder.editItemData(value,null);
		} else if (name.equalsIgnoreCase("delrow")) {
			IBinder binder = getBinder();
			if (binder != null) {
				UMListBinder listBinder = (UMListBinder) binder;
				// Integer.parseInt throws NumberFormatException for a non-numeric row, and the
				// adapter is notified only after a successful delete call.
				listBinder.delItemData(Integer.parseInt(value));
				listBinder.notifyDataSetChanged();
			}
		} else if (name.equalsIgnoreCase("nodataPage")) {
			blankPageID = value;
			//获取空白页的ID
		}else if (name.equalsIgnoreCase("footertext")) {
			super.setFooterText(value);
		}else if (name.equalsIgnoreCase("slidingItems")) {
			customViewsData = value;
		} else {
			mControl.setProperty(name, value);
		}
	}

	/**
	 * Unknown values leave the status unchanged. "edit" also turns on allowDataCollect, and
	 * leaving edit does not turn it back off.
	 */
	private void setPropStatus(String value) {
		if (value.equalsIgnoreCase("delete")) {
			status = Status.delete;
		} else if (value.equalsIgnoreCase("browse")) {
			status = Status.browse;
		} else if (value.equalsIgnoreCase("expand")) {
			status = Status.expand;
		} else if (value.equalsIgnoreCase("edit")) {
			status = Status.edit;
			allowDataCollect = true;
		}
	}

	/**
	 * Appends one script template per non-blank comma-separated entry; for example "a, ,b" adds
	 * "dynamic:a" and "dynamic:b". Calling it again appends more rather than replacing them.
	 */
	private void setPropTemplates(String value) {
		String[] array = value.split(",");
		for (int i = 0; i < array.length; i++) {
			String template = array[i].trim();
			if (!TextUtils.isEmpty(template)) {
				addListItemView("dynamic:" + template);
			}
		}
	}

	/**
	 * "end" selects position equal to the row count, which is the last data row when one header
	 * precedes the data. Unparseable values are ignored.
	 */
	public void scrollTo(String value) {
		if (value.equalsIgnoreCase("start")) {
			setSelection(0);
		} else if (value.equalsIgnoreCase("end")) {
			if (getBinder() != null) {
				setSelection(((UMListBinder) getBinder()).getCount());
			}
		} else {
			try {
				setSelection(Integer.parseInt(value));
			} catch (Exception e) {
			}
		}
	}

	public String getSyncContext() {
		return syncContext;
	}

	public void setSyncContext(String syncContext) {
		this.syncContext = syncContext;
	}

	/**
	 * 最近一次测量得到的高度
	 */
	int mRealHeight = -1;

	public int getRealHeight() {
		return mRealHeight;
	}

	public void setRealHeight(int mRealHeight) {
		this.mRealHeight = mRealHeight;
	}

	/**
	 * This records the size part of the incoming height spec, not the measured height; an AT_MOST
	 * 800 spec stores 800 even if the rows need less.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 保存测量得到的高度
		mRealHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	/**
	 * List-specific keys are popped so the final mControl.setProperty does not see them again.
	 * synccontext is read with get, not pop, so it is still forwarded. A "height" key resets
	 * mRealHeight so getProperty("height") defers to mControl until the next measure.
	 */
	@Override
	public void setProperty(UMAttributeSet attibutes) {

		if (attibutes.containsKey("height")) {
			mRealHeight = -1;
		}
		if (attibutes.containsKey("cursoraction")) {
			String actionName = attibutes.pop("cursoraction");
			mCursor = ((UMActivity) getContext()).createCursor(actionName,
					attibutes.get("synccontext"));
		}
		if (attibutes.containsKey("adaptiveheight")) {// DIV中的adaptiveHeight属性
			// Forwards to the string setProperty, which matches "adaptiveheight"
			// case-insensitively and stores a boolean.
			setProperty("adaptiveheight", attibutes.pop("adaptiveheight"));

		}

		if (attibutes.containsKey("background-line-image")) {
			String laval = new String(attibutes.pop("background-line-image"));
			imgNormal = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), laval);
		}
		if (attibutes.containsKey("pressed-line-image")) {
			String laval = new String(attibutes.pop("pressed-line-image"));
			imgSelected = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), laval);
		}
		// The pressed/normal selector is built only once both line images resolved to positive
		// ids, in either call order.
		if (imgNormal > 0 && imgSelected > 0) {
			setSelector(BitmapUtil.createSelector(context, imgNormal,
					imgSelected, -1));
		}
		if (attibutes.containsKey("listview-divider-color")) {
			String lineColor = new String(attibutes.pop("listview-divider-color"));
			setDivider(new ColorDrawable(Color.parseColor(lineColor)));
		}
		if (attibutes.containsKey("listview-divider-image")) {
			String lineImage = new String(attibutes.pop("listview-divider-image"));
			setDivider(getContext().getResources().getDrawable(
					BitmapUtil.getImageResourceIDByImageFileName(getContext(),
							lineImage)));
		}
		if (attibutes.containsKey("listview-divider-height")) {
			// Integer.parseInt throws NumberFormatException for a non-integer divider height.
			int lineHeight = Integer.parseInt(new String(attibutes.pop("listview-divider-height")));
			setDividerHeight(lineHeight);
		}
		if (attibutes.containsKey("listview-delbtn-image")) {
			delImgNormal = new String(attibutes.pop("listview-delbtn-image"));
		}
		if (attibutes.containsKey("listview-delbtn-pressedimage")) {
		}
		if (attibutes.containsKey("listview-delbtn-color")) {
			delBtnColor = new String(attibutes.pop("listview-delbtn-color"));
		}
		// In the native web environment a display change reruns data binding; getBinder() must be
		// non-null here.
		if (attibutes.containsKey("display") && UMActivity.isNativeWeb()) {
			// 原生WEB环境下重新执行数据绑定
			getBinder().dataBinding();
		}
		mControl.setProperty(attibutes);
	}

	// 删除按钮图片
	private String mDeleteImage = null;

	public String getDelBtnImage() {
		return mDeleteImage;
	}

	public String getDelBtnPressedImage() {
		return mDeletePressedImage;
	}

	private boolean isdel = false;
	private boolean isPre = false;

	// selected state
	public void setIsSelected(boolean arg) {
		isSelected = arg;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	// group list tag
	public void setIsGroupList(boolean arg) {
		isGroupList = arg;
	}

	public boolean getIsGroupList() {
		return isGroupList;
	}

	public int getImgNormal() {
		return imgNormal;
	}

	public int getImgSelected() {
		return imgSelected;
	}

	// 删除按钮按下时的图片
	private String mDeletePressedImage = null;

	/**
	 * Besides storing the listener, refresh registrations drive the pull UI. A non-null
	 * down-refresh listener shows the load-more footer and a null one hides it; up-refresh does
	 * the same with the header.
	 */
	public void setEvent(String eventName, OnEventListener listener) {
		mControl.setEvent(eventName, listener);
		if (eventName.equalsIgnoreCase(ON_DOWNREFERSH) || eventName.equalsIgnoreCase("ondownrefresh")) {
			if (listener == null) {
				closeLoadMore();
			} else {
				openLoadMore();
			}
		}
		if (eventName.equalsIgnoreCase(ON_UPREFRESH) || eventName.equalsIgnoreCase("onuprefresh")) {
			if (listener == null) {
				closeRefresh();
			} else {
				openRefresh();
			}
		}
	}

	/**
	 * mHeaderView and mFooterView are inherited from XListView; these helpers keep each enable
	 * flag and the view's visibility in step.
	 */
	private void openRefresh() {
		setPullRefreshEnable(true);
		mHeaderView.setVisibility(View.VISIBLE);
	}

	private void closeRefresh() {
		setPullRefreshEnable(false);
		mHeaderView.setVisibility(View.GONE);
	}

	public void openLoadMore() {
		setPullLoadEnable(true);
		mFooterView.setVisibility(View.VISIBLE);

	}

	public void closeLoadMore() {
		setPullLoadEnable(false);
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * The public, no-argument init and setup only delegate to mControl; they are unrelated to the
	 * private init(Context) run by the constructors.
	 */
	public void init() {
		mControl.init();
	}

	public void setup() {
		mControl  .setup();

	}

	public boolean isCanLoad() {
		return canLoad;
	}

	public void setCanLoad(boolean canLoad) {
		this.canLoad = canLoad;
	}

	/**
	 * "kk" is Android's 1–24 hour field; the text feeds setRefreshTime in stopLoad.
	 */
	private String getCurrentDate() {
		DateFormat df = new DateFormat();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date())
				.toString();
		return date;
	}

	/**
	 * "height" is answered here only after a positive measurement and otherwise falls through to
	 * mControl. "row" returns the JSON text of the current row: bindfield[currentRow] for single
	 * binders, or the nested path from getBindfieds otherwise.
	 */
	public String getProperty(String name) {
		if (name.equalsIgnoreCase("rowindex")) {
			return "" + currentRow;
		} else if (name.equalsIgnoreCase("status")) {
			return status.toString();
		} else if (name.equalsIgnoreCase("height")) {
			if (mRealHeight > 0) {
				return mRealHeight + "";
			}
		} else if (name.equalsIgnoreCase("bindfield")) {
			return getBinder().getBindInfo().getBindField();
		} else if (name.equalsIgnoreCase("row")) {
			IBinder b = this.getBinder();
			if (b == null || !(b instanceof UMListBinder)) {
				return "";
			}
			UMListBinder binder = (UMListBinder) b;
			binder.getBindInfo();
			int row = getCurrentRow();
			if (binder.isSingle()) {
				String rowArrayName = binder.getBindInfo().getBindField() + "["
						+ getCurrentRow() + "]";
				try {
					return ((UMActivity) getContext()).getValue(rowArrayName)
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return "";
			} else {
				return getRows(binder);
			}
		}
		return mControl.getProperty(name);
	}

	/**
	 * Resolves the current row's nested path and reads its value from the activity. A JSON error
	 * is printed and yields "".
	 */
	private String getRows(UMListBinder binder) {
		UMActivity activity = (UMActivity) getContext();

		String returnValue = "";
		String bindfild = getBindfieds(binder, getCurrentRow());
		try {
			returnValue = activity.getValue(bindfild).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * The binder's data-index map holds the outer index under key 0 and an optional inner index
	 * under key 1. With bindfield "orders,items" and keys 0 to 2 and 1 to 0, the result is
	 * "orders[2].items[0]"; without key 1 it is "orders[2]". A missing map gives "".
	 */
	public String getBindfieds(UMListBinder binder, int row) {
		HashMap<Integer, Integer> row2DIndex = (HashMap<Integer, Integer>) binder
				.getDataIndex().get(row);
		if (row2DIndex == null) {
			return "";
		}
		int rt = -1;
		int rc = -1;
		for (int i = 0; i < row2DIndex.size(); i++) {
			rt = row2DIndex.get(0);
			if (row2DIndex.containsKey(1)) {
				rc = row2DIndex.get(1);
			}
		}
		String rowName = binder.getBindInfo().getBindField();
		String field[] = rowName.split(",");
		if (rc != -1) {
			rowName = field[0] + "[" + rt + "]." + field[1] + "[" + rc + "]";
		} else {
			rowName = field[0] + "[" + rt + "]";
		}
		return rowName;

	}

	/**
	 * Called right after the events fire, so both indicators close as soon as the handlers return,
	 * and the header shows the time of this refresh.
	 */
	private void stopLoad() {
		stopRefresh();
		stopLoadMore();
		setRefreshTime(getCurrentDate());
	}

	/**
	 * Fires both spellings of the up-refresh event, so a listener registered under either name
	 * runs.
	 */
	@Override
	public void onRefresh() {
		mControl.onEvent(ON_UPREFRESH,this, new
				UMEventArgs((UMActivity)getContext()));
		mControl.onEvent("onuprefresh",this, new
				UMEventArgs((UMActivity)getContext()));
		stopLoad();
	}

	/**
	 * Both load-more spellings receive the same args object, which carries the binder under
	 * "listbinder".
	 */
	@Override
	public void onLoadMore() {
		UMEventArgs um = new UMEventArgs((UMActivity)getContext());
		um.put("listbinder", getBinder());
		mControl.onEvent(ON_DOWNREFERSH,this,
				um);
		mControl.onEvent("ondownrefresh",this,
				um);
		stopLoad();
	}

	public int getItemViewCount() {
		return mItemViewMethods.size();
	}

	boolean isCollect = false;
	boolean allowDataCollect = false;
	int currentNum = -1;

	public boolean getAllowDataCollect() {
		return this.allowDataCollect;
	}

	private Status status = Status.browse;

	public static enum Status {
		browse, // 浏览
		delete, // 删除
		expand, // 展开
		edit // 增删改
	}

	public Status getStatus() {
		return status;
	}

	private ICursor mCursor = null;

	private boolean adapterAddition = true;

	public boolean getAdapterAddition() {
		return adapterAddition;
	}

	public int getEvenNumberColor() {
		return evenNumberColor;
	}

	public int getEvenNumberImg() {
		return evenNumberImg;
	}

	public String getScrollTo() {
		return scrollTo;
	}

	public int getOddNumberColor() {
		return oddNumberColor;
	}

	public int getOddNumberImg() {
		return oddNumberImg;
	}

	public void setScrollTo(String scrollTo) {
		this.scrollTo = scrollTo;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	/**
	 * Keeps the cursor's index in step with the list before firing "onselectitem", so handlers see
	 * the new row through either.
	 */
	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
		if (mCursor != null) {
			mCursor.setCurrentIndex(currentRow);
		}
		mControl.onEvent("onselectitem", this, null);

	}

	public String getLoadMoreVisible() {
		return loadMoreVisible;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	public String getBlankPageID() {
		return blankPageID;
	}

	public ListViewSwipeGesture getTouchListener() {
		return touchListener;
	}
	
	public ThirdControl getmControl() {
		return mControl;
	}

	public boolean isLinedelshow() {
		return linedelshow;
	}

	public String getDelBtnColor() {
		return delBtnColor;
	}

	public String getDelImgNormal() {
		return delImgNormal;
	}

	public String getCustomViewsData() {
		return customViewsData;
	}
	
	private View mHeader=null;
	
	/**
	 * Replaces ViewGroup.addView: only UMControl children whose "list-type" is "header" or
	 * "footer" are attached, as list header or footer views, and any other child is ignored.
	 */
	public void addView(View child) {
		if(child==null){
			return;
		}
	      if (child instanceof UMControl) {
	        UMControl control = (UMControl)child;
	        String listtype = control.getProperty("list-type");
	        if(listtype.equals("header")){
	        	mHeader=child;//保存header
	        	addHeadView(child);
	        }else if(listtype.equals("footer")){
	        	addFootView(child);
	        }
	      }
	}
	
	public View getmHeader() {
		return mHeader;
	}
	
	/**
	 * The header control is wrapped in a LinearLayout before being added as a list header view.
	 */
	private void addHeadView(View child){
		LinearLayout linear=new LinearLayout(context);
		linear.addView(child);
		this.addHeaderView(linear);
	}
	
	private void addFootView(View child){
		this.addFooterView(child);
	}
	
	/**
	 * 获取列表中具体的控件属性
	 */
	public String getListProperty(UMEventArgs e) {
		// getControlView may return an error String; that is not a UMControl, so it also ends in
		// "".
		Object obj=getControlView(e);
		if (obj==null) {
			return ""; 
		}
		if (obj instanceof UMControl) {
			UMControl control = (UMControl)obj;
			return control.getProperty(e.getString("propertyname"));
		}
		return "";
	}

	/**
	 * Returns an error String rather than a View when "rowindex" or "childcontrolId" is missing,
	 * so callers must check the type. The row index is shifted by the header count, the row view
	 * is fetched from the binder, and the child is found by the activity's id for controlId.
	 */
	public Object getControlView(UMEventArgs e) {
		String controlId=null;
		int rowindex=e.getInt("rowindex",-1);
		if (rowindex==-1) {
			return "Error rowindex ";
		}
		
		controlId=e.getString("childcontrolId","");
		if (controlId.equals("")) {
			return "Error controlId ";
		}
		
		UMActivity activity = e.getUMActivity();
		UMListBinder mBinder = ((UMListBinder)this.getBinder());
		
		View item = mBinder.getViewByPosition(rowindex+this.getHeaderViewsCount(), this, null);
		int viewid=activity.getControlId(controlId);
		if(item==null)return null;
		View view = item.findViewById(viewid);
		return view;
	}
	
	/**
	 * 设置list控件里面具体的控件属性
	 */
	public void setListProperty(UMEventArgs  e){
		// Every key in the args, including rowindex and childcontrolId, is applied as a property,
		// and only when the target is a UMThirdControl.
		Object obj=getControlView(e);
		Iterator<String> keyIter = e.toJSONObject().keys();
		if (keyIter != null && obj instanceof UMThirdControl) {
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = e.getString(key,"");
				((UMThirdControl) obj).setProperty(key, value);
			}
		}
	}

	/**
	 * Both getBinder forms ask mControl for a UMListBinder bound to this view; the boolean is
	 * forwarded unchanged.
	 */
	@Override
	public IBinder getBinder(boolean arg0) {
		return mControl.getBinder(this, UMListBinder.class, arg0);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMListBinder.class);
	}

	@Override
	public void setBinder(IBinder arg0) {
		mControl.setBinder(arg0);
	}
	
	

	public View old_getItemView(int index, IBinderGroup binderGroup, int dataIndex) {
		return null;
	}
	

}
