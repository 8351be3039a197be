/*
 * Each control view gets one ThirdControl, and the constructor registers it in sControls. Events
 * arrive through setProperty or setEvent and go to ControlObject's setEvent. Click and long click
 * are also hooked, once each, to an AndroidListener. On a tap, AndroidListener looks the proxy up
 * again and calls its onEvent, or runs its own fallback when the view has no proxy. ActionListener
 * merges its arguments and runs the named action through ActionProcessor.execView.
 */
package com.galnovex.uap.um.third;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnCursorEventListener;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.impl.ControlObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.WeakHashMap;

/**
 * 控件的代理：每个控件持有一个（new ThirdControl(this)），替它保存属性、事件和数据绑定器，
 * 并把onclick、onlongclick事件接到Android的监听器上。静态部分按属性对创建控件、解析应用内文件路径。
 */
public class ThirdControl extends ControlObject {

	private static final String ON_CLICK = "onclick";
	private static final String ON_LONG_CLICK = "onlongclick";

	/** 视图到其代理的映射，Android监听器触发时由此找到控件的事件 */
	private static final WeakHashMap<View, WeakReference<ThirdControl>> sControls = new WeakHashMap<View, WeakReference<ThirdControl>>();

	private IBinder mBinder = null;
	/**
	 * Set once a listener is installed, so repeated setEvent calls for the same event do not
	 * install another.
	 */
	private boolean mClickHooked = false;
	private boolean mLongClickHooked = false;

	public ThirdControl(View view) {
		super(view);
		sControls.put(view, new WeakReference<ThirdControl>(this));
	}

	/**
	 * 没有布局参数的视图得到默认的线性布局参数（wrap/wrap，即layout-type的缺省值linear），
	 * 这样单个设置的margin、weight等属性也能生效。
	 */
	@Override
	public void init() {
		View view = getView();
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 属性和事件在设置时即已生效，这里没有剩下的工作。
	 */
	@Override
	public void setup() {
	}

	/**
	 * 普通控件（非UMThirdControl）的on*属性在这里经控件的setEvent登记为事件，执行属性值所指的Action；
	 * UMThirdControl的on*属性由UMAttributeHelper处理。
	 */
	@Override
	public void setProperty(String key, String value) {
		// Keys are matched lowercased and trimmed, so "OnClick " is the event onclick; a bare "on"
		// is an ordinary property.
		String name = key.toLowerCase().trim();
		if (name.length() > 2 && name.startsWith("on") && !(getView() instanceof UMThirdControl)) {
			getAttributes().put(name, value);
			// through the control: some keep their own events (UMSearchControl's onsearch)
			OnEventListener listener = new ActionListener(value, null);
			if (getView() instanceof UMControl) {
				((UMControl) getView()).setEvent(name, listener);
			} else {
				// Other views register on this proxy, which also hooks click and long click.
				setEvent(name, listener);
			}
			return;
		}
		super.setProperty(key, value);
	}

	/**
	 * 登记事件；onclick和onlongclick同时接到视图的Android监听器上。
	 */
	@Override
	public void setEvent(String eventName, OnEventListener listener) {
		super.setEvent(eventName, listener);
		hookAndroidListener(eventName.toLowerCase());
	}

	public IBinder getBinder(View view, Class<? extends IBinder> binderClass) {
		return getBinder(view, binderClass, false);
	}

	/**
	 * 返回控件的绑定器。还没有绑定器且create为true时，通过绑定器的(IUMContextAccessor)构造函数
	 * 创建一个，数据源是控件所在的UMActivity。
	 */
	public IBinder getBinder(View view, Class<? extends IBinder> binderClass, boolean create) {
		// An existing binder is returned whatever binderClass is; with create false, a missing
		// binder stays null.
		if (mBinder == null && create) {
			Context context = view.getContext();
			// Outside an IUMContextAccessor context the binder gets a null data source.
			IUMContextAccessor dataSource = context instanceof IUMContextAccessor ? (IUMContextAccessor) context : null;
			try {
				Constructor<? extends IBinder> constructor = binderClass.getConstructor(IUMContextAccessor.class);
				mBinder = constructor.newInstance(dataSource);
			} catch (Exception e) {
				// The binder class needs a public constructor that takes IUMContextAccessor; any
				// reflection failure becomes an Error with the cause attached.
				throw new Error("无法创建绑定器 - " + binderClass.getName(), e);
			}
			mBinder.setControl(view);
		}
		return mBinder;
	}

	public void setBinder(IBinder binder) {
		mBinder = binder;
		if (binder != null) {
			binder.setControl(getView());
		}
	}

	/**
	 * 设置控件的视图ID，再按属性对创建控件。
	 */
	public static View createControl(View ctl, int id, String[] keyValues) {
		ctl.setId(id);
		return createControl(ctl, keyValues);
	}

	/**
	 * 初始化控件（init），把属性对（键、值交替）作为一个属性集交给控件；属性中有id时，
	 * 控件以该名字登记到所在的UMActivity。setup由调用者在之后执行。
	 */
	public static View createControl(View ctl, String[] keyValues) {
		UMControl control = (UMControl) ctl;
		control.init();
		UMAttributeSet attrs = new UMAttributeSet();
		if (keyValues != null) {
			// An odd trailing key has no value and is dropped: {"id","a","width"} gives just id=a.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				attrs.put(keyValues[i], keyValues[i + 1]);
			}
		}
		String name = attrs.get("id");
		control.setProperty(attrs);
		// A view is registered only when it has a non-empty id and sits in a UMActivity; it is
		// returned either way.
		if (name != null && name.length() > 0 && ctl.getContext() instanceof UMActivity) {
			((UMActivity) ctl.getContext()).registerControl(name, ctl);
		}
		return ctl;
	}

	/**
	 * 应用内路径对应的文件：绝对路径原样使用，相对路径相对于应用的files目录，
	 * 空路径即files目录本身；前缀file://先被去掉。
	 */
	public static File getFile(Context context, String path) {
		File root = context.getFilesDir();
		if (path == null) {
			return root;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		if (path.length() == 0) {
			return root;
		}
		File file = new File(path);
		if (file.isAbsolute()) {
			return file;
		}
		return new File(root, path);
	}

	public static boolean isEventAndProcessTheEvent(View view, String event, String action) {
		return isEventAndProcessTheEvent(view, event, action, null);
	}

	/**
	 * 把onclick、onlongclick接到视图的Android监听器上，返回是否是这样的事件。监听器触发控件代理中
	 * 登记的同名事件（代理中还没有该事件时登记为执行action）；视图没有代理时直接执行action。
	 * AdapterView自己处理条目事件，不在此列。
	 */
	public static boolean isEventAndProcessTheEvent(View view, String event, String action, UMEventArgs args) {
		String name = event.toLowerCase().trim();
		// Only click and long click are handled; any other event returns false and changes
		// nothing.
		if (!ON_CLICK.equals(name) && !ON_LONG_CLICK.equals(name)) {
			return false;
		}
		if (view instanceof AdapterView) {
			return false;
		}
		ThirdControl control = getControl(view);
		if (control != null) {
			// An event already registered on the proxy is kept and only hooked, so the earlier
			// event wins over action.
			if (control.getEvent(name) == null) {
				control.setEvent(name, new ActionListener(action, args));
			} else {
				control.hookAndroidListener(name);
			}
			return true;
		}
		// Without a proxy, the listener holds the action as its fallback and replaces any listener
		// the view already had.
		final AndroidListener listener = new AndroidListener(view, name, new ActionListener(action, args));
		if (ON_CLICK.equals(name)) {
			view.setOnClickListener(listener);
		} else {
			view.setOnLongClickListener(listener);
		}
		return true;
	}

	private static ThirdControl getControl(View view) {
		WeakReference<ThirdControl> ref = sControls.get(view);
		return ref == null ? null : ref.get();
	}

	/**
	 * 只接一次；视图已有别人设置的点击监听器时（控件自己处理点击）不替换它。
	 */
	private void hookAndroidListener(String name) {
		View view = getView();
		if (view instanceof AdapterView) {
			return;
		}
		// Click hooking gives way to an existing click listener; long click has no such check and
		// replaces any existing one.
		if (ON_CLICK.equals(name) && !mClickHooked && !view.hasOnClickListeners()) {
			view.setOnClickListener(new AndroidListener(view, name, null));
			mClickHooked = true;
		} else if (ON_LONG_CLICK.equals(name) && !mLongClickHooked) {
			view.setOnLongClickListener(new AndroidListener(view, name, null));
			mLongClickHooked = true;
		}
	}

	private static UMEventArgs obtainArgs(View view) {
		Context context = view.getContext();
		return UMEventArgs.obtain(context instanceof UMActivity ? (UMActivity) context : null);
	}

	/**
	 * Android点击、长按监听器：触发视图代理中的同名事件，没有代理时交给fallback。
	 */
	private static class AndroidListener implements View.OnClickListener, View.OnLongClickListener {
		private final WeakReference<View> mView;
		private final String mName;
		private final OnEventListener mFallback;

		AndroidListener(View view, String name, OnEventListener fallback) {
			mView = new WeakReference<View>(view);
			mName = name;
			mFallback = fallback;
		}

		private void fire(View sender) {
			// The view is held weakly so the listener does not keep it alive; the sender stands in
			// once the view is collected.
			View view = mView.get();
			if (view == null) {
				view = sender;
			}
			UMEventArgs args = obtainArgs(view);
			// The proxy is looked up at each tap, so events registered after hooking are still
			// found.
			ThirdControl control = getControl(view);
			if (control != null) {
				control.onEvent(mName, view, args);
			} else if (mFallback != null) {
				mFallback.onEvent(view, args);
			}
		}

		@Override
		public void onClick(View v) {
			fire(v);
		}

		@Override
		public boolean onLongClick(View v) {
			fire(v);
			return true;
		}
	}

	/**
	 * 执行事件属性值所指的Action；构造时给出的参数与触发时的参数合并，后者优先。列表的行事件
	 * 先经setPosition给出行号，Action的参数中即有rowindex。
	 */
	private static class ActionListener implements OnCursorEventListener {
		private final String mAction;
		private final UMEventArgs mOriginal;
		/**
		 * -1 means no row: rowindex is added only after setPosition gives a position of 0 or more.
		 */
		private int mPosition = -1;

		@Override
		public void setPosition(int position) {
			mPosition = position;
		}

		ActionListener(String action, UMEventArgs original) {
			mAction = action;
			mOriginal = original;
		}

		@Override
		public void onEvent(View view, UMEventArgs args) {
			if (mAction == null || mAction.length() == 0) {
				return;
			}
			UMEventArgs merged = args;
			if (mOriginal != null) {
				// Merging builds new arguments: with original {a:1, b:2} and event {b:3}, the
				// action gets a=1 and b=3, in the event's activity when it has one.
				merged = UMEventArgs.obtain(args != null ? args.getUMActivity() : mOriginal.getUMActivity());
				for (String key : mOriginal.keySet()) {
					merged.put(key, mOriginal.get(key));
				}
				if (args != null) {
					for (String key : args.keySet()) {
						merged.put(key, args.get(key));
					}
				}
			} else if (merged == null) {
				merged = obtainArgs(view);
			}
			if (mPosition >= 0) {
				// Without original arguments, merged is the event's own object, so rowindex is
				// written into it.
				merged.put("rowindex", mPosition);
			}
			ActionProcessor.execView(view, mAction, merged);
		}
	}
}
