/*
 * Bridges script calls to the native Android UI, with one static method per call, each taking a
 * UMEventArgs of named string parameters. A typical call reads a control id from the args, looks
 * that control up on the current UMActivity, and edits text, focus, properties, animations,
 * children or data binding on it. Some calls return a string to the script side; their lookup
 * failures come back as a message prefixed with $$UErrMsg$ and are also shown as a toast. The
 * class keeps no mutable state, and its static fields are only parameter key names.
 */
package com.galnovex.uap.um.runtime;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnovex.uap.um.animation.AnimatorFactory;
import com.galnovex.uap.um.animation.UMAnimatorListener;
import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.control.ImageSelector;
import com.galnovex.uap.um.control.UMWebView;
import com.galnovex.uap.um.core.DebugMgr;
import com.galnovex.uap.um.core.UAPMobileApplication;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.royalblue.order.CRTOrder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMJS {

	/**
	 * Parameter key names read from UMEventArgs; the public ones are shared with other classes,
	 * the private ones only with this class.
	 */
	public final static String ANIMATIONS = "animations";
	public final static String ID = "id";

	private final static String CONTROL_ID = "controlid";
	private final static String _TAG = "tag";
	private final static String ATTRIBUTES = "attributes";
	private final static String PARENT = "parent";

	/**
	 * 按钮使用是否可以back按返回键
	 * 
	 */
	public static void addback(UMEventArgs e) {
		// Reads backstatus as a string defaulting to "true" and hands it to the activity, which
		// must be a UMWindowActivity or the cast fails.
		RTHelper.enterService(UMJS.class, "addback", e);
		UMActivity activity = (UMActivity) e.getUMActivity();
		((UMWindowActivity) activity).setBack_status(e.getString(
				"backstatus", "true"));
	}

	/**
	 * 清理应用缓存的临时文件（即清理用户使用拍摄交互后照片在内置缓存中留下的照片）
	 * e:参数，无参数
	 */
	public static void cleanFile(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "cleanFile", e);
		// The script callback is run only after the cache has been cleared.
		ImageSelector.cleanInternalCache();
		RTHelper.execCallBack(e);
	}

	public static void deleteText(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "deleteText", e);
		UMActivity activity = e.getUMActivity();
		// The control is looked up by controlid first, falling back to id when controlid is empty;
		// the edit methods below use the same fallback.
		String controlid = e.getString(CONTROL_ID);
		if (TextUtils.isEmpty(controlid))
			controlid = e.getString(UMJS.ID);
		View view = activity.getControl(controlid);
		if (view instanceof UMEditText) {
			UMEditText el = (UMEditText) view;
			// Deletes the one character before the cursor; with the cursor at 3 the range 2 to 3
			// is removed, and at position 0 nothing happens.
			if ((el.getSelectionStart() - 1) < 0)
				return;
			el.getText().delete(el.getSelectionStart() - 1,
					el.getSelectionStart());
		}
	}

	@SuppressWarnings("unused")
	public static void insert(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "insert", e);
		UMActivity activity = e.getUMActivity();
		String controlid = e.getString(CONTROL_ID);
		if (TextUtils.isEmpty(controlid))
			controlid = e.getString(UMJS.ID);
		Boolean b_Append = false;
		int index = 0;
		// Without an index the text is appended; with one, a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		if (e.containkey("index"))
			index = Integer.valueOf(e.getString("index"));
		else
			b_Append = true;
		String content = null;
		if (e.containkey("content"))
			content = e.getString("content");
		View view = activity.getControl(controlid);
		if (view instanceof UMEditText) {
			UMEditText el = (UMEditText) view;
			int len = el.getText().length();
			if (b_Append) {
				// In append mode a focusable field gets the content at its cursor, any other field
				// at the end of its text.
				if (el.focusable()) {
					el.insertContent(el.getSelectionStart(), content);
				} else
					el.insertContent(el.getText().length(), content);
			} else {
				// An index past the end is clamped to the end, so with text "abc" and index 5 the
				// content goes in at 3; otherwise the cursor moves to the index first.
				if (index > el.getText().length())
					el.insertContent(el.getText().length(), content);
				else {
					el.setSelection(index);
					el.insertContent(index, content);
				}
			}

		}
	}

	/**
	 * 使用组件获得焦点，被focus的组件，光标能定位到当前进入的组件上
	 * htmlView.focus({id:uAtextbox1}) e:参数id：要弹出输入软键盘的ID
	 */
	public static void focus(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "focus", e);
		UMActivity activity = e.getUMActivity();
		String controlid = e.getString(CONTROL_ID);
		if (TextUtils.isEmpty(controlid))
			controlid = e.getString(UMJS.ID);
		View view = activity.getControl(controlid);
		if (view instanceof UMEditText) {
			UMEditText el = (UMEditText) view;
			el.setFocusable(true);
			el.setFocusableInTouchMode(true);
			el.requestFocus();
		}
	}

	/* 使用组件失去焦点 */
	public static void blur(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "blur", e);
		UMActivity activity = e.getUMActivity();
		String controlid = e.getString(CONTROL_ID);
		if (TextUtils.isEmpty(controlid))
			controlid = e.getString(UMJS.ID);
		View view = activity.getControl(controlid);
		if (view instanceof UMEditText) {
			UMEditText el = (UMEditText) view;
			// Turning focusability off takes the focus away from the field; touch-mode
			// focusability is turned back on afterward so a later tap can focus it again.
			el.setFocusable(false);
			el.setFocusableInTouchMode(false);
			el.requestFocus();
			el.setFocusableInTouchMode(true);
		}
	}

	/**
	 * 设置控件的属性，包括Activity属性
	 */
	public static void setProperty(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "setProperty", e);
		UMActivity activity = e.getUMActivity();
		String controlid = null;
		controlid = e.getString(CONTROL_ID);
		if (TextUtils.isEmpty(controlid))
			controlid = e.getString(UMJS.ID);
		// The id "activity", in any case, sends every parameter to the activity itself instead of
		// to a control.
		if (controlid.equalsIgnoreCase("activity")) {
			setActivityProperty(e);
			return;
		} else {
			View view = activity.getControl(controlid);
			// A missing control is only logged, with a hint when an id that differs only in case
			// exists; execution then falls through and the instanceof test below skips it.
			if (view == null) {
				View oview = activity.getControlIgnoreCase(controlid);
				if (oview == null)
					ULog.logJS("您试图设置一个不存在的控件[" + controlid + "]的属性");
				else {
					String fakeid = UMActivity.getIdByView(activity
							.findViewById(oview.getId()));
					ULog.logJS("您试图设置(set)一个不存在的控件[" + controlid + "]的属性，但系统检测到一个相似的控件["
							+ fakeid + "]，请确保id的大小写正确");
				}
			}
			if (view instanceof UMThirdControl) {
				UMThirdControl control = (UMThirdControl) view;
				UMAttributeSet map = new UMAttributeSet();

				// Every parameter except id is copied as a property, so a controlid key is passed
				// to the control as well.
				Iterator<String> it = e.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (key.equals(UMJS.ID))
						continue;
					String value = e.getString(key);
					map.put(key, value);
				}
				if (map.size() > 0)
					control.setProperty(map);
			}
		}

	}

	private static void setActivityProperty(UMEventArgs e) {
		UMActivity activity = e.getUMActivity();
		Iterator<String> it = e.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (key.equals(UMJS.ID))
				continue;
			// Each parameter other than id becomes one activity property, applied in key-set
			// order.
			activity.setProperty(key, e.getString(key));
		}
	}

	public static void animation(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "animation", e);
		// Returns silently when the id or the animations array is missing or empty, or when no
		// control has that id.
		if (!e.containkey(UMJS.ID))
			return;
		if (!e.containkey(UMJS.ANIMATIONS))
			return;
		JSONArray array = e.getJSONArray(UMJS.ANIMATIONS);
		if (array == null || array.length() == 0)
			return;
		UMActivity activity = e.getUMActivity();
		View view = activity.getControl(e.getString(UMJS.ID));
		if (view == null)
			return;
		AnimatorSet set = new AnimatorSet();
		AnimatorSet.Builder builder = null;
		for (int i = 0; i < array.length(); i++) {
			JSONObject animationConfig = array.optJSONObject(i);
			if (animationConfig != null) {
				Animator animator = AnimatorFactory.getAnimator(
						animationConfig, view);
				// The first animator starts the builder with play and every later one is added
				// with with, so all animators in the array start together; null entries in the
				// array are skipped.
				if (builder == null) {
					builder = set.play(animator);
				} else {
					builder.with(animator);
				}
			}
		}
		// A completion listener is attached only when the call supplies a callback.
		if (e.containkey("callback")) {
			set.addListener(new UMAnimatorListener(e));
		}
		set.start();
		RTHelper.exitService(UMJS.class, "animation", e);
	}

	/**
	 * 获取控件的属性（除Activity属性），例如 getProperty({id:"uatext",
	 * propertyName:"text"})
	 */
	public static String getProperty(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "getProperty", e);
		UMActivity activity = e.getUMActivity();
		String controlid = e.getString(UMJS.ID);
		View view = activity.getControl(controlid);
		String property = e.getString("propertyName");
		// Lookup is case-sensitive; when it fails, a case-insensitive lookup decides which error
		// message is shown and returned.
		if (view == null) {
			View oview = activity.getControlIgnoreCase(controlid);
			if (oview == null) {
				String msg = "访问了一个不存在的控件[id为" + controlid + "]的属性[" + property
						+ "]";
				Toast toast = Toast.makeText(activity.getApplicationContext(),
						msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return "$$UErrMsg$" + msg;
			}
			String fakeid = UMActivity.getIdByView(activity
					.findViewById(oview.getId()));
			String msg = "您试图获取(get)一个不存在的控件[" + controlid + "]的属性["
					+ property + "]，但系统检测到一个相似的控件[" + fakeid + "]，请确保id的大小写正确";
			Toast toast = Toast.makeText(activity.getApplicationContext(), msg,
					5);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return "$$UErrMsg$" + msg;
		}
		if (view instanceof UMThirdControl) {
			UMThirdControl control = (UMThirdControl) view;
			String value = control.getProperty(property);
			// A null property value counts as a missing property and is reported as an error
			// string rather than returned.
			if (value == null) {
				String msg = "访问的控件[id为" + controlid + "]的属性[" + property + "]不存在";
				Toast toast = Toast.makeText(activity.getApplicationContext(),
						msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return "$$UErrMsg$" + msg;
			}
			try {
				// The value read is also recorded as debug UI metadata for this control and
				// property; a JSON failure there is printed and the value is still returned.
				DebugMgr.getInstance().addUIMetaData(controlid, property, value);
			} catch (JSONException excep) {
				excep.printStackTrace();
			}
			return value;
		} else {
			String msg = "不能正确获取控件[id为" + controlid + "]的属性[" + property + "]值";
			Toast toast = Toast.makeText(activity.getApplicationContext(), msg,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return "$$UErrMsg$" + msg;
		}
	}

	/**
	 * 调用另一个Action callAction({actionid:"测试"})
	 */
	public static String callAction(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "callAction", e);
		// actionid is required; the action runs synchronously and the result is always "success".
		e.check("actionid");
		UMActivity activity = e.getUMActivity();
		activity.run(e.getString("actionid"));
		return "success";
	}

	/**
	 * 设置页面上下文（context），并将document中各控件的attributes应用到对应控件上
	 * 
	 * @param e
	 * @return "success"
	 */
	public static String push(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "push", e);
		try {
			boolean isbinding = true;
			// Binding defaults to true from isbinding, and isDataBinding, when present, overrides
			// it.
			isbinding = e.getBoolean("isbinding", true);
			if (e.containkey("isDataBinding"))
				isbinding = e.getBoolean("isDataBinding", isbinding);
			if (e.containkey("context")) {
				e.getUMActivity().setUMContext(e.getString("context"),
						isbinding);
			}
			if (e.containkey("document")) {
				// document is a JSON object keyed by control id, each entry holding an attributes
				// object; ids with no matching control are skipped.
				JSONObject doucmentdnm = new JSONObject(e.getString("document"));
				Iterator<String> iter = doucmentdnm.keys();
				while (iter.hasNext()) {
					String objectKey = iter.next();
					UMThirdControl control = (UMThirdControl) e
							.getUMActivity().getControl(objectKey);
					if (control == null)
						continue;
					JSONObject ctlObject = doucmentdnm.getJSONObject(objectKey);
					JSONObject attributeOjbect = ctlObject
							.getJSONObject(UMJS.ATTRIBUTES);
					Iterator<String> iterAttribute = attributeOjbect.keys();
					while (iterAttribute.hasNext()) {
						String attKey = iterAttribute.next();
						// The id attribute is skipped in any case, so a control's id is never
						// changed by a push.
						if (attKey.equalsIgnoreCase(UMJS.ID))
							continue;
						control.setProperty(attKey,
								attributeOjbect.optString(attKey));
					}
				}
				return "success";
			}
		} catch (Exception excep) {
			// Any failure here, including a missing attributes object or a control that is not a
			// UMThirdControl, is rethrown wrapped in an Error.
			throw new Error(excep);
		}
		return "success";
	}

	public static void runjs(UMEventArgs e) {
		e.check("func");
		// Without a controlid, or with "main" in any case, the function runs in the activity's
		// main container.
		String controlid = e.getString(CONTROL_ID, "main");
		UMActivity activity = e.getUMActivity();
		if (activity == null)
			return;
		if (controlid.equalsIgnoreCase("main")) {// run in main web
			// popString removes func from the args before they are passed on, with "noname" used
			// when it is absent.
			activity.getContainer().exec(e.popString("func", "noname"), "", e);
			return;
		}
		// Any other id must name a UMWebView; the function runs there with func left in the args.
		UMWebView control = (UMWebView) activity.getControl(controlid);
		if (control == null)
			return;
		control.exec(e.getString("func"), e);
	}

	public static void refresh(UMEventArgs e) {
		UMActivity activity = e.getUMActivity();
		ViewGroup control = (ViewGroup) activity.getControl(e.getString(ID));
		if (control != null) {
			// Re-runs data binding over the whole subtree under the given container.
			setAttachInfo(control, activity);
		}
	}

	private static void setAttachInfo(View control, UMActivity activity) {
		if (control == null)
			return;
		// Walks depth-first, binding each view before its children.
		if (control instanceof IBindingAble) {
			IBindingAble bindable = (IBindingAble) control;
			bindable.getBinder().dataBinding();
		}
		if (control instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) control;
			for (int i = 0; i < group.getChildCount(); i++) {
				setAttachInfo(group.getChildAt(i), activity);
			}
		}
	}

	public static void debug(UMEventArgs e) throws JSONException {
		e.check("debug");
		String debug = e.getString("debug", "");
		String id = e.getString("id", "");
		JSONObject allDebug = DebugMgr.getInstance().getAllDebugs();
		// id selects the debug entry registered with DebugMgr; debug is required and must be begin
		// or end, any other value doing nothing.
		JSONObject debugOjbect = allDebug.getJSONObject(id);

		if (debug.equalsIgnoreCase("begin")) {
			// begin gives the entry an empty metadata object and marks it running, so later
			// getProperty calls can add UI metadata to it.
			debugOjbect.put("debug_UIMetaData", new JSONObject());
			debugOjbect.put("debugRunning", true);
			DebugMgr.getInstance().getRunningDebugs().put(id, debugOjbect);

		}

		else if (debug.equalsIgnoreCase("end")) {
			String js = debugOjbect.getString("js");
			JSONObject UIMetaData = debugOjbect
					.getJSONObject("debug_UIMetaData");
			// end drops the last character of the recorded script and appends the metadata as an
			// extra argument, so "f(a)" is logged as "f(a, {...})"; the entry is then removed from
			// both the running and the full debug lists.
			ULog.logJSDebug(js.substring(0, js.length() - 1) + ", "
					+ UIMetaData.toString() + ")");
			DebugMgr.getInstance().getRunningDebugs().remove(id);
			DebugMgr.getInstance().getAllDebugs().remove(id);

		}

	}

	/**
	 * 显示加载Spinner的旋转菊花。
	 */
	public static void showLoadingBar(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "showLoadingBar", e);
		UMActivity activity = e.getUMActivity();

		String opacity = e.getString("opacity");
		String background = e.getString("background");
		// A non-empty opacity or background selects the styled spinner, and the other value is
		// passed as it is.
		if (!TextUtils.isEmpty(opacity) || !TextUtils.isEmpty(background)) {
			activity.ShowSpinner(opacity, background);
		} else {
			activity.ShowSpinner();
		}
	}

	/**
	 * 隐藏加载Spinner的旋转菊花。
	 */
	public static void hideLoadingBar(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "hideLoadingBar", e);
		UMActivity activity = e.getUMActivity();
		activity.DismissSpinner();
	}

	public static String randomUUID(UMEventArgs e) {
		// Returns a random UUID in lower case.
		return UUID.randomUUID().toString().toLowerCase();
	}

	/**
	 * Milliseconds since the epoch, as a decimal string.
	 */
	public static String getTimeTicks(UMEventArgs e) {
		return String.valueOf(System.currentTimeMillis());
	}

	public static void setListProperty(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "setListProperty", e);
		UMActivity activity = e.getUMActivity();

		// This method and getListProperty read the key controlId, not the controlid key used by
		// the edit methods.
		View view = activity.getControl(e.getString("controlId"));
		if (view instanceof IUMListView) {
			// Only list controls take list properties; other controls are ignored.
			IUMListView list = (IUMListView) view;
			list.setListProperty(e);
		}
	}

	public static String getListProperty(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "getListProperty", e);
		UMActivity activity = e.getUMActivity();

		View view = activity.getControl(e.getString("controlId"));
		if (view instanceof IUMListView) {
			IUMListView list = (IUMListView) view;
			return list.getListProperty(e);
		}
		// Controls that are not lists give an empty string.
		return "";
	}

	/**
	 * 创建一个新的控件并加入父容器，例如 { parent: "wrap1", tag: "uatextbox", id:
	 * "xxxxxxx", attributes: { left:10, top:10, width:60, height:20 } }
	 * 
	 * @param e
	 * @throws RoyalBlueException
	 */
	public static void createControl(UMEventArgs e) throws RoyalBlueException {
		RTHelper.enterService(UMJS.class, "createControl", e);
		// parent and tag are required, and the parent must be a ViewGroup or an Error is thrown.
		e.check(PARENT);
		e.check(_TAG);
		UMActivity activity = e.getUMActivity();
		View parent = activity.getControl(e.getString(PARENT));
		if (!(parent instanceof ViewGroup)) {
			throw new Error(e.getString(PARENT) + " is not a contain view");
		}
		ViewGroup root = (ViewGroup) parent;

		JSONObject objattr = e.getJSONObject(UMJS.ATTRIBUTES);
		String tagName = getControlTag(e, objattr);
		// Without an id the control gets "unknown" followed by a generated id.
		String controlId = e.getString(UMJS.ID, "unknown"
				+ UMActivity.genericId());
		// An id that is already in use is only logged; the new control is still created under it.
		if (activity.getControlId(controlId) > 0) {
			Log.v("createControl", "控件" + controlId + "[" + tagName + "]" + "已存在");
		}
		UMControl control = (UMControl) CRTOrder.createControl(
				activity, tagName, controlId);
		// index defaults to END, matched in any case; a non-numeric or out-of-range index falls
		// back to appending through the catch.
		String indexString = e.getString("index", "END");
		if (indexString.equalsIgnoreCase("end")) {
			root.addView((View) control);
		} else {
			try {
				int intIndex = Integer.parseInt(indexString);
				root.addView((View) control, intIndex);
			} catch (Exception exception) {
				root.addView((View) control);
			}
		}

		UMAttributeSet attributes = new UMAttributeSet();
		Iterator<String> it = objattr.keys();
		while (it.hasNext()) {
			String key = it.next().toString();
			// Every attribute is passed as a string, with a missing value becoming the empty
			// string.
			String value = objattr.optString(key, "");
			attributes.put(key, value);
		}
		// The order is fixed: init, then the attributes, then setup; CRTOrder.createControl has
		// already registered the control under its id.
		control.init();
		control.setProperty(attributes);
		control.setup();
		RTHelper.exitService(UMJS.class, "createControl", e);
	}

	private static String getControlTag(UMEventArgs e, JSONObject objattr) {
		String tag = e.getString(_TAG);
		// div becomes vdiv for layout vbox, which is the default, or hdiv for hbox; any other
		// layout keeps the tag as given.
		if (tag.equalsIgnoreCase("div")) {
			String layout = objattr.optString("layout", "vbox");
			if (layout.equalsIgnoreCase("vbox"))
				return "vdiv";
			if (layout.equalsIgnoreCase("hbox"))
				return "hdiv";
		}
		// An input tag is replaced by its type attribute, text by default, so input with type
		// password creates a password control.
		if (tag.equalsIgnoreCase("input")) {
			String type = objattr.optString("type", "text");
			return type;
		}
		return tag;
	}

	public static void removeControl(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "removeControl", e);
		// controlid is required and names the control passed to the activity to remove.
		e.check(CONTROL_ID);
		UMActivity activity = e.getUMActivity();
		activity.removeControl(e.getString(CONTROL_ID));
		RTHelper.exitService(UMJS.class, "removeControl", e);

	}

	public static void removeAllControl(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "removeControl", e);
		e.check(CONTROL_ID);
		UMActivity activity = e.getUMActivity();
		// controlid is required and is handed to the activity's removeAllControl.
		activity.removeAllControl(e.getString(CONTROL_ID));
		RTHelper.exitService(UMJS.class, "removeControl", e);

	}

	/**
	 * String后台调用URLEncoder.encode(phrase, "UTF-8");
	 * 
	 * @param e
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String urlEncode(UMEventArgs e)
			throws UnsupportedEncodingException {
		String content = e.getString("content", "");
		// Empty content returns the empty string without encoding.
		if (content.equals("")) {
			return "";
		}
		// The charset comes from bytes, utf-8 by default; an unknown name throws
		// UnsupportedEncodingException.
		String bytes = e.getString("bytes", "utf-8");
		content = URLEncoder.encode(content, bytes);
		return content;
	}

	/**
	 * String后台调用URLDecoder.decode(phrase, "UTF-8");
	 * 
	 * @param e
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String urlDecode(UMEventArgs e)
			throws UnsupportedEncodingException {
		String content = e.getString("content", "");
		// Same handling as urlEncode: empty content returns at once, and bytes gives the charset.
		if (content.equals("")) {
			return "";
		}
		String bytes = e.getString("bytes", "utf-8");
		content = URLDecoder.decode(content, bytes);
		return content;
	}

	public static void toast(UMEventArgs e) {
		String msg = e.getString("msg", "");
		String position = e.getString("position", "");
		Toast toast = Toast.makeText(e.getUMActivity().getApplicationContext(),
				msg, Toast.LENGTH_SHORT);
		// Position matches case-sensitively: "top" and "middle" are special, and anything else,
		// including an empty value, shows at the bottom.
		if (position.equals("top")) {
			toast.setGravity(Gravity.TOP, 0, 0);
		} else if (position.equals("middle")) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setGravity(Gravity.BOTTOM, 0, 0);
		}

		toast.show();
	}

	public static String currentController(UMEventArgs e) {
		UMActivity activity = e.getUMActivity();
		// Joins the package name and the controller name with a dot.
		return activity.getPackageName() + "." + activity.getControllerName();
	}

	public static void clearImageLoader(UMEventArgs e) {
		UAPMobileApplication application = (UAPMobileApplication) e
				.getUMActivity().getApplicationContext();
		application.clearImageLoader();
	}

	public static String invoke(UMEventArgs e) {
		RTHelper.enterService(UMJS.class, "invoke", e);
		UMActivity activity = e.getUMActivity();

		// 获取调用对象
		String controlid = e.getString("id");
		String method = e.getString("method");
		View view = activity.getControl(controlid);
		// Error cases put the message into the args as msg and reuse toast, so they display with
		// toast's default bottom position.
		if (view == null) {
			View oview = activity.getControlIgnoreCase(controlid);
			if (oview == null) {
				String msg = "访问了一个不存在的控件[id为" + controlid + "]的方法[" + method + "]";
				e.put("msg", msg);
				toast(e);
				return "$$UErrMsg$" + msg;
			}
			String fakeid = UMActivity
					.getIdByView(activity.findViewById(oview.getId()));
			String msg = "您试图调用(invoke)一个不存在的控件[" + controlid + "]的方法["
					+ method + "]，但系统检测到一个相似的控件[" + fakeid + "]，请确保id的大小写正确";
			e.put("msg", msg);
			toast(e);
			return "$$UErrMsg$" + msg;
		}
		// 通过反射机制调用控件的方法
		if (!(view instanceof UMThirdControl)) {
			String msg = "Sys Err:不能正确访问控件[id为" + controlid + "]的方法[" + method + "]";
			e.put("msg", msg);
			toast(e);
			return "$$UErrMsg$" + msg;
		}
		// The result of the reflected call is returned to the script as a string.
		Object returnObj = invokeMethodOfView(view, controlid, method, e);

		return (String) returnObj;

	}

	public static Object invokeMethodOfView(View view, String viewId,
			String method, UMEventArgs e) {
		// 通过反射机制调用控件的方法
		Class<?> clazz = view.getClass();

		Method viewMethod = null;
		try {
			// getDeclaredMethod with no parameter types finds only a no-argument method declared
			// on the control's own class, not one that is inherited.
			viewMethod = clazz.getDeclaredMethod(method);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			e.put("msg", e1.toString());
			toast(e);
		}
		// A method that is found but is not public is treated as not found.
		if (viewMethod != null
				&& !Modifier.isPublic(viewMethod.getModifiers())) {
			viewMethod = null;
		}
		if (viewMethod != null) {
			viewMethod.setAccessible(true);// 允许调用非公开控件类中的公有方法
			try {
				return viewMethod.invoke(view);
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
				e.put("msg", e1.toString());
				toast(e);
			} catch (IllegalArgumentException e2) {
				e2.printStackTrace();
				e.put("msg", e2.toString());
				toast(e);
			} catch (InvocationTargetException e3) {
				e3.printStackTrace();
				e.put("msg", e3.toString());
				toast(e);
			}
		} else {
			String msg = "找不到控件[" + viewId + "]的方法[" + method + "]";
			e.put("msg", msg);
			toast(e);
		}
		// Every failure path shows a toast with the exception or message text and ends with an
		// empty string.
		return "";
	}

	public static Object invokeMethod(View view, String method, Object e)
			throws ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {

		Object returnObj = null;
		// 通过反射机制调用控件的方法
		Class<?> clazz = view.getClass();
		// Searches only methods declared on the concrete class, by name, keeping only public ones.
		Method[] methods = clazz.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (method.equals(methods[i].getName())
					&& Modifier.isPublic(methods[i].getModifiers())) {
				Class<?>[] paramTypes = methods[i].getParameterTypes();
				Method viewMethod = methods[i];
				viewMethod.setAccessible(true);
				// Passes the argument e to a method that takes parameters; a no-arg method is
				// called without arguments, and the first public name match wins even if overloaded.
				returnObj = paramTypes.length == 0 ? viewMethod.invoke(view)
						: viewMethod.invoke(view, e);
				return returnObj;
			}
		}
		// The string "Err invoke" is returned when no public method with that name is declared.
		return "Err invoke";
	}
}
