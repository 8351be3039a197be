/*
 * Stacks an expandable list, a centered letter popup and a right-edge index bar in one frame, and
 * touching a letter on the bar scrolls the list to the group for that letter. Most property reads
 * and writes, and all list and binder calls, pass through to the inner list. Lifecycle setup,
 * attribute sets and event registration go to the ThirdControl helper instead. Setting
 * "indexdatasource" shows the bar and loads its letters from a JSON array into SideBar's static b
 * field, so every SideBar shares those letters.
 */
package com.galnovex.uap.um.control.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.IUMListItemViewBinder;
import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import org.json.JSONArray;
import org.json.JSONException;

public class AZGroupList extends FrameLayout implements UMControl, IUMListView, IBindingAble {

	private UMFloatingExpandListViewBase listView;

	public UMFloatingExpandListViewBase getListView() {
		return listView;
	}

	public void setListView(UMFloatingExpandListViewBase listView) {
		this.listView = listView;
	}

	private LayoutParams listParams;
	private LayoutParams dialogParams;
	private LayoutParams sideBarParams;

	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Starts false, so the bar is hidden when built; only "indexdatasource" sets it to true, and
	 * nothing here sets it back to false.
	 */
	private boolean isShowBar;

	/**
	 * Created as a field initializer, which runs before the constructor body, so initView can
	 * already hand it to the list.
	 */
	protected ThirdControl mControl = new ThirdControl(this);

	public AZGroupList(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		listView = new UMFloatingExpandListViewBase(context, mControl);
		sideBar = new SideBar(context);
		dialog = new TextView(context);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor("#808080"));
		shape.setCornerRadius(10);
		// Alpha 175 out of 255 makes the gray popup partly see-through over the list.
		shape.setAlpha(175);
		dialog.setBackgroundDrawable(shape);
		dialog.setTextSize(40);
		dialog.setTextColor(Color.WHITE);
		dialog.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		dialog.setGravity(Gravity.CENTER);
		// INVISIBLE rather than GONE keeps the popup's place in the layout while it is hidden; it
		// is passed to the bar through setTextView below.
		dialog.setVisibility(View.INVISIBLE);
		// -1 is MATCH_PARENT, so the list fills the frame, the bar is 26 units wide at full
		// height, and the popup is a fixed 80 by 80 square.
		listParams = new FrameLayout.LayoutParams(-1, -1);
		sideBarParams = new FrameLayout.LayoutParams(UMAttributeHelper.getSize("26"), -1);
		dialogParams = new FrameLayout.LayoutParams(UMAttributeHelper.getSize("80"), UMAttributeHelper.getSize("80"));
		dialogParams.gravity = Gravity.CENTER;
		sideBarParams.gravity = Gravity.CENTER | Gravity.RIGHT;
		listParams.gravity = Gravity.CENTER;
		// Order of adding sets drawing order: the list is at the bottom, the popup above it and
		// the bar on top so it gets touches first. These two-argument calls skip this class's own
		// one-argument addView filter.
		this.addView(listView, listParams);
		this.addView(dialog, dialogParams);
		this.addView(sideBar, sideBarParams);
		sideBar.setTextView(dialog);
		// isShowBar is still false during construction, so the bar always starts invisible.
		if (!isShowBar)
			sideBar.setVisibility(View.INVISIBLE);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no group matches the letter, and the list stays where it is.
				int position = listView.getPositionForSection(s);
				if (position != -1) {
					// setSelection takes a flat row index that counts expanded child rows, so the
					// group index is first packed and then flattened. For example, if group 0 is
					// expanded with 3 children, group 1 sits at flat position 4.
					position = listView.getFlatListPosition(UMFloatingExpandListViewBase.getPackedPositionForGroup(position));
					Log.v("sideBar", "group index : " + position);
					listView.setSelection(position);
				}
			}
		});

	}

	public boolean isShowBar() {
		return isShowBar;
	}

	/**
	 * The list is initialized before the helper control.
	 */
	public void init() {
		listView.init();
		mControl.init();
	}

	public void setup() {

		mControl.setup();
	}

	public void addListItemView(String view) {

		// Entries pile up, so adding the same view twice keeps both.
		listView.mItemViewMethods.add(view);
	}

	/**
	 * Must not be null. "a, ,b" adds "dynamic:a" and "dynamic:b", because entries are trimmed and
	 * blank ones are dropped.
	 */
	public void setPropTemplates(String templates) {
		String[] array = templates.split(",");
		for (int i = 0; i < array.length; i++) {
			String template = array[i].trim();
			if (!TextUtils.isEmpty(template)) {
				this.addListItemView("dynamic:" + template);
			}
		}
	}

	/**
	 * Names are matched ignoring case. Only templates, isshrinklist, collapsed and indexdatasource
	 * are handled here; every other name, listed or not, goes to the list unchanged.
	 */
	public void setProperty(String propName, String propValue) {
		if (propName.equalsIgnoreCase("onitemcreat")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("templates")) {
			setPropTemplates(propValue);
		} else if (propName.equalsIgnoreCase("isshrinklist")) {
			// Any value other than "true", in any case, counts as false.
			if (propValue.equalsIgnoreCase("true")) {
				listView.setIsshrinklist(true);
			} else {
				listView.setIsshrinklist(false);
			}
		} else if (propName.equalsIgnoreCase("collapsed")) {
			if (propValue.equalsIgnoreCase("true")) {
				listView.setCollapsed(true);
			} else {
				listView.setCollapsed(false);
			}
		} else if (propName.equalsIgnoreCase("indexdatasource")) {
			// The bar becomes visible before parsing, so bad JSON leaves it shown with the letters
			// it had before.
			isShowBar = true;
			listView.setShowBar(isShowBar);
			sideBar.setVisibility(View.VISIBLE);
			try {
				JSONArray array = new JSONArray(propValue);
				String[] indexList = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					indexList[i] = array.getString(i);
				}
				SideBar.b = indexList;
				// short index lists get a bar sized to their entries, long ones fill the height
				if (SideBar.b.length < 15) {
					// Five entries give a height of 5 × getSize("30"). Fifteen or more set it back
					// to -1, which fills the height.
					sideBarParams.height = ((SideBar.b.length) * UMAttributeHelper.getSize("30"));
				} else if (sideBarParams.height != -1) {
					sideBarParams.height = -1;
				}
				invalidate();

			} catch (JSONException e) {

				// A parse error is only printed and is not passed on to the caller.
				e.printStackTrace();
			}
		} else if (propName.equalsIgnoreCase("bindfield")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("datasource")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("itemsource")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("scrollto") || propName.equalsIgnoreCase("rowno")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("oddnumber-background-color")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("even-background-color")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("oddnumber-background-img")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("even-background-img")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("linedelshow")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("visibleLoadMore")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("visibleRefresh")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("listreset")) {
			listView.setProperty(propName, propValue);
		} else if (propName.equalsIgnoreCase("slidingItems")) {
			listView.setProperty(propName, propValue);
		} else {
			listView.setProperty(propName, propValue);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	/**
	 * Every branch, including the fallback, asks the list, so every name is answered by the list.
	 */
	public String getProperty(String propName) {
		if (propName.equalsIgnoreCase("rowindex")) {
			return listView.getProperty(propName);
		} else if (propName.equalsIgnoreCase("status")) {
			return listView.getProperty(propName);
		} else if (propName.equalsIgnoreCase("row")) {
			return listView.getProperty(propName);
		}
		return listView.getProperty(propName);
	}

	@Override
	public String getAllProperty() {
		// The text is whatever the helper control's toString builds.
		return mControl.toString();
	}

	public void setEvent(String eventName, OnEventListener listener) {
		mControl.setEvent(eventName, listener);
	}

	/**
	 * Replaces FrameLayout's one-argument addView. A non-null view must implement UMControl or the
	 * cast throws, and views with an empty "list-type" are silently dropped.
	 */
	public void addView(View view) {
		if (view == null)
			return;
		if (!TextUtils.isEmpty(((UMControl) view).getProperty("list-type"))) {
			listView.addView(view);
		}
	}

	@Override
	public int getLevel(int id) {

		return listView.getLevel(id);
	}

	@Override
	public View getItemView(int position, IBinderGroup binderGroup, int dataIndex) {
		// Always returns null and, unlike its neighbours, does not ask the list.
		return null;
	}

	@Override
	public IUMListItemViewBinder getItemViewBinder(int position) {

		return listView.getItemViewBinder(position);
	}

	@Override
	public IUMListItemViewBinder getItemViewBinder() {
		return listView.getItemViewBinder();
	}

	@Override
	public void addItemViewBinder(IUMListItemViewBinder viewBinder) {
		listView.addItemViewBinder(viewBinder);
	}

	@Override
	public String getListProperty(UMEventArgs eventArgs) {

		return listView.getListProperty(eventArgs);
	}

	@Override
	public void setListProperty(UMEventArgs eventArgs) {

		listView.setListProperty(eventArgs);
	}

	@Override
	public IBinder getBinder() {
		return listView.getBinder();
	}

	@Override
	public IBinder getBinder(boolean alwaysCreateNew) {
		// The flag is passed through, so the list decides whether to build a new binder.
		return listView.getBinder(alwaysCreateNew);
	}

	@Override
	public void setBinder(IBinder antBinder) {
		listView.setBinder(antBinder);
	}

}
