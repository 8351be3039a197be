package com.galnovex.uap.um.royalblue.order;

import android.content.Context;
import android.view.View;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.control.UMNumberEdit;
import com.galnovex.uap.um.control.UMChartView;
import com.galnovex.uap.um.control.UMButton;
import com.galnovex.uap.um.control.UMCheckbox;
import com.galnovex.uap.um.control.UMComboBox;
import com.galnovex.uap.um.control.UMImage;
import com.galnovex.uap.um.control.UMImageButton;
import com.galnovex.uap.um.control.UMImageFlipper;
import com.galnovex.uap.um.control.UMLabel;
import com.galnovex.uap.um.control.UMDragListView;
import com.galnovex.uap.um.control.UMHRCalendarView;
import com.galnovex.uap.um.control.DrawLayout;
import com.galnovex.uap.um.control.UMTwoDCode;
import com.galnovex.uap.um.control.UMOption;
import com.galnovex.uap.um.control.UMRadioButton;
import com.galnovex.uap.um.control.UMRadioGroup;
import com.galnovex.uap.um.control.UMRadioGroupLinear;
import com.galnovex.uap.um.control.UMScrollView;
import com.galnovex.uap.um.control.UMSearchControl;
import com.galnovex.uap.um.control.UMSwitch;
import com.galnovex.uap.um.control.UMTabBar;
import com.galnovex.uap.um.control.UMTabbarItem;
import com.galnovex.uap.um.control.UMTelephone;
import com.galnovex.uap.um.control.ImageSelector;
import com.galnovex.uap.um.control.LocalActivity;
import com.galnovex.uap.um.control.UMCamera1;
import com.galnovex.uap.um.control.UMDateEdit;
import com.galnovex.uap.um.control.UMCustomPickerItem;
import com.galnovex.uap.um.control.UMDatePicker;
import com.galnovex.uap.um.control.UMDateTimeEdit;
import com.galnovex.uap.um.control.UMPassword;
import com.galnovex.uap.um.control.UMProgressBar;
import com.galnovex.uap.um.control.UMSeekBar;
import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.control.UMToggleButton;
import com.galnovex.uap.um.control.UMToggleButtonGroup;
import com.galnovex.uap.um.control.UMXTabBar;
import com.galnovex.uap.um.control.UMXTabBarItem;
import com.galnovex.uap.um.control.XHorizontalLayout;
import com.galnovex.uap.um.control.XVerticalLayout;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.control.UMTimeEdit;
import com.galnovex.uap.um.control.UMTimePicker;
import com.galnovex.uap.um.control.UMMapView;
import com.galnovex.uap.um.control.UMVideoView;
import com.galnovex.uap.um.control.UMWebView;
import com.galnovex.uap.um.control.XAudio;
import com.galnovex.uap.um.control.XRecorder;
import com.galnovex.uap.um.control.XRelativeLayout;
import com.galnovex.uap.um.control.UMTable;
import com.galnovex.uap.um.control.UMViewFlipper;
import com.galnovex.uap.um.control.circle.CircleImageView;
import com.galnovex.uap.um.control.floating.AZGroupList;
import com.galnovex.uap.um.control.floating.UMFloatingExpandListViewBase;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.base.IRBOrder;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Creates one control of a dynamic window. The static part is the tag-to-control table used by
 * every creator of controls by tag (dynamic windows, UMJS.createControl); as an order it creates
 * the control, applies its attributes (init, attributes, setup) and hands it to the runner to
 * attach under its parent.
 */
public class CRTOrder implements IRBOrder {
	/**
	 * Tag (lower case) to control class; each class has a (Context) constructor and implements
	 * UMControl. Only controls that are in the build are listed.
	 */
	private static final HashMap<String, Class<? extends View>> TAGS = new HashMap<String, Class<? extends View>>();
	static {
		TAGS.put("window", UMWindow.class);
		TAGS.put("div", XRelativeLayout.class);
		TAGS.put("text", UMTextbox.class);
		TAGS.put("textarea", UMTextArea.class);
		TAGS.put("number", UMNumberEdit.class);
		TAGS.put("chart", UMChartView.class);
		// basic widgets, switches, pickers, tab bars and containers
		TAGS.put("vdiv", XVerticalLayout.class);
		TAGS.put("hdiv", XHorizontalLayout.class);
		TAGS.put("label", UMLabel.class);
		TAGS.put("button", UMButton.class);
		TAGS.put("image", UMImage.class);
		TAGS.put("imagebutton", UMImageButton.class);
		TAGS.put("imageflipper", UMImageFlipper.class);
		TAGS.put("switch", UMSwitch.class);
		TAGS.put("checkbox", UMCheckbox.class);
		TAGS.put("select", UMComboBox.class);
		TAGS.put("option", UMOption.class);
		TAGS.put("radio", UMRadioButton.class);
		TAGS.put("radiogroup", UMRadioGroup.class);
		TAGS.put("radiogrouplinear", UMRadioGroupLinear.class);
		TAGS.put("togglebutton", UMToggleButton.class);
		TAGS.put("togglebuttongroup", UMToggleButtonGroup.class);
		TAGS.put("telephone", UMTelephone.class);
		TAGS.put("tabbar", UMXTabBar.class);
		TAGS.put("tabbaritem", UMXTabBarItem.class);
		TAGS.put("umtabbar", UMTabBar.class);
		TAGS.put("umtabbaritem", UMTabbarItem.class);
		TAGS.put("scrollview", UMScrollView.class);
		TAGS.put("search", UMSearchControl.class);
		// text, number, date and time inputs and pickers, seek and progress bars, media and image parts
		TAGS.put("password", UMPassword.class);
		TAGS.put("date", UMDateEdit.class);
		TAGS.put("time", UMTimeEdit.class);
		TAGS.put("datetime", UMDateTimeEdit.class);
		TAGS.put("datepicker", UMDatePicker.class);
		TAGS.put("timepicker", UMTimePicker.class);
		TAGS.put("picker", UMCustomPickerItem.class);
		TAGS.put("seekbar", UMSeekBar.class);
		TAGS.put("progressbar", UMProgressBar.class);
		TAGS.put("audio", XAudio.class);
		TAGS.put("recorder", XRecorder.class);
		TAGS.put("video", UMVideoView.class);
		TAGS.put("camera", UMCamera1.class);
		TAGS.put("webview", UMWebView.class);
		TAGS.put("localactivity", LocalActivity.class);
		TAGS.put("imageselector", ImageSelector.class);
		TAGS.put("circleimage", CircleImageView.class);
		TAGS.put("listview", UMListViewBase.class);
		TAGS.put("draglistview", UMDragListView.class);
		TAGS.put("calendar", UMHRCalendarView.class);
		TAGS.put("table", UMTable.class);
		TAGS.put("viewflipper", UMViewFlipper.class);
		// drawing board and two-dimensional code scanner
		TAGS.put("draw", DrawLayout.class);
		TAGS.put("twodcode", UMTwoDCode.class);
		// grouped lists with floating group headers, and the A-Z indexed one
		TAGS.put("grouplist", UMFloatingExpandListViewBase.class);
		TAGS.put("azgrouplist", AZGroupList.class);
		TAGS.put("map", UMMapView.class);
	}

	/**
	 * Attributes that are events of the window rather than of the control: they are collected on
	 * the activity (addActivityEvent), which runs them when the page has loaded or resumes.
	 */
	private static final String[] ACTIVITY_EVENTS = { "onload", "onresume" };

	private String mTag;
	private String mId;
	private String mParentId;
	private UMAttributeSet mAttributes;

	/**
	 * parentId null makes the control the root of the run.
	 */
	public CRTOrder(String tag, String id, String parentId, UMAttributeSet attributes) {
		mTag = tag;
		mId = id;
		mParentId = parentId;
		mAttributes = attributes == null ? new UMAttributeSet() : attributes;
	}

	public void execute(RoyalBlueRunner runner) throws RoyalBlueException {
		UMActivity activity = runner.getActivity();
		View view = createControl(activity, mTag, mId);
		// A copy per run: controls pop the attributes they consume, and a function may run again.
		UMAttributeSet attrs = new UMAttributeSet();
		attrs.putAll(mAttributes);
		for (String event : ACTIVITY_EVENTS) {
			String action = attrs.pop(event);
			if (action != null) {
				activity.addActivityEvent(view, event, action, new UMEventArgs(activity));
			}
		}
		UMControl control = (UMControl) view;
		control.init();
		control.setProperty(attrs);
		control.setup();
		runner.addControl(mParentId, mId, view);
	}

	/**
	 * Creates the control for a tag and registers it on the activity under id. A tag whose control
	 * is not in the build, or a control that fails to construct, raises RoyalBlueException.
	 */
	public static View createControl(UMActivity act, String tag, String id) throws RoyalBlueException {
		Class<? extends View> cls = tag == null ? null : TAGS.get(tag.toLowerCase());
		if (cls == null) {
			throw new RoyalBlueException("不支持的控件标记 - " + tag);
		}
		View view;
		try {
			view = cls.getConstructor(Context.class).newInstance(act);
		} catch (InvocationTargetException e) {
			throw new RoyalBlueException("控件创建失败 - " + tag + "[" + id + "]: " + e.getCause(), e.getCause());
		} catch (Exception e) {
			throw new RoyalBlueException("控件创建失败 - " + tag + "[" + id + "]: " + e, e);
		}
		act.registerControl(id, view);
		return view;
	}
}
