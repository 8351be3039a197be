/*
 * Hosts a page of the UM runtime: a base activity that keeps the page's JSON model, a
 * name-to-view-id registry, named cursors over arrays in the model, and a binder group that pushes
 * model data into views and collects it back. Actions arrive through run(), which sends each one
 * to JavaScript in the page container, to a service, or to a reflectively found "actionXxx" method
 * on the subclass. Intent extras become the model's "parameter" entry in onCreate, before the
 * subclass builds its views. Lifecycle callbacks are forwarded to registered controls that
 * implement IActivityEvents. The activity can also wrap its content as a translucent dialog and
 * schedule delayed returns to the portal or the launcher.
 */
package com.galnovex.uap.um.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.base.XHash;
import com.galnovex.uap.um.binder.BindInfo;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.cache.CacheManager;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.control.UMShowMessageDialog;
import com.galnovex.uap.um.control.UMWebView;
import com.galnovex.uap.um.lexer.UMParser;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.base.IRBFunction;
import com.galnovex.uap.um.royalblue.base.IRBOrder;
import com.galnovex.uap.um.royalblue.base.RBFunction;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.royalblue.order.ACTOrder;
import com.galnovex.uap.um.royalblue.order.EventObject;
import com.galnovex.uap.um.runtime.UMView;
import com.galnovex.uap.um.service.ServiceCommon;
import com.galnovex.uap.um.util.ResourceUtil;
import com.galnovex.uap.um.util.UMCommon;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Activlity基类
 * 1.实现了IReturn的Activity需要实现onReturn()方法
 * 2.实现了IReturn接口的Activity使用run()来执行UM的Action并接收返回结果
 * 
 */
public abstract class UMActivity extends FragmentActivity implements IReturn, IUMContextAccessor, IUMDataBinding, IBinderGroup,IPlugable, ICursorable, SycnProcessFinesh,IPageFinish {
	public static final String BINDFIELD = "bindfield";
	public static final String  TRUE = "true";
	public static final String  FALSE = "false";
	private static final String  TAG = "CORE";
	public static final int FILECHOOSER_RESULTCODE = 33281;
	public static final int REQUEST_PERMISSION_WRITE_STORAGE = 100;
	public static final int REQUEST_PERMISSION_READ_PHONE_STATE = 101;
	private boolean isWeb = false; 
	/**
	 * Page data model read by getValue/setValue and parseExpr; setUMContext swaps in a new
	 * instance, so callers should not hold on to an old reference.
	 */
	private XJSON mModel = new XJSON();
	/**
	 * Maps each registered control name to its Android view id; getControl, collectUiData,
	 * onDestroy and the lazy IActivityEvents scan all iterate or look up this map.
	 */
	protected HashMap<String, Integer> idmap = new HashMap<String, Integer>();
	/**
	 * Reverse view-id-to-name map, rebuilt from idmap inside findViewIdFromId whenever the two
	 * sizes differ.
	 */
	protected SparseArray<String> idmap2 = new SparseArray<String>();
	/**
	 * 实现了IActivityEvents的控件
	 */
	private ArrayList<IActivityEvents> aeControls = null;
	protected HashMap<String, Object> mPageProperty = new HashMap<String, Object>();
	private IBinderGroup mGroup = new SimpleBinderGroup();//绑定组处理类
	private OnUMActivityResultListener mResultListener = null;
	private OnUMActivityInstanceStateListener mInstanceStateListene = null;
	private Container container = null;
	private HashMap<String,String> mEvents = new HashMap<String,String>();//事件集合
	private IRunAction runActionListener = null;
	/**
	 * Time of the last back press in milliseconds; starting at -1 means the first press is always
	 * far enough from it to only show the warning toast.
	 */
	private long lastTime = -1l;
	private boolean doubleExit = false;
	private OnUMActivityKeyDownListener mOnKeyDown = null;
	private UMProgressDialog progress = null;
	private HashMap<String, ICursor> mCursorSet = new HashMap<String,ICursor>();
	private XHash extraTag = new XHash();
	private String mControllerName = "";//控制器名称
	private String mNameSpace = "";//命名空间
	private boolean isBackUap = false;//用户点击了切换到u8c按键
	private boolean isBackAndroid = false;//用户点击了返回Android系统主界面按钮
	private boolean isDialog;
	private String mBindCallBack;
	public ValueCallback<Uri> mUploadMessage;
	public static final int ERROR = -1;
	public static final int SUCCESS = 1;
	public static final int NORMAL = 0;
	/**
	 * 应用模式
	 */
	public static int MODEL = 0;
	/**
	 * 网络模式
	 */
	public static final int NETWORK = 1;
	
	public String getControllerName() {
		return mControllerName;
	}

	public void setControllerName(String mControllerName) {
		this.mControllerName = mControllerName;
	}
	
	

	public String getNameSpace() {
		return mNameSpace;
	}

	public void setNameSpace(String mNameSpace) {
		this.mNameSpace = mNameSpace;
	}

	/***回到主页面*/
	Handler handler = new Handler(){
		// what==0 opens the launcher home screen, what==1 goes to the portal; goBackAndroidHome
		// and goBackUAPHome post these with delays of 60000 ms and 5000 ms.
		public void handleMessage(Message msg) {
			UMEventArgs args =  new UMEventArgs(UMActivity.this);
			if(msg.what==0){
				Intent	intent = new Intent(Intent.ACTION_MAIN);  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				intent.addCategory(Intent.CATEGORY_HOME);  
				startActivity(intent);  
			}else if(msg.what==1){
				UMView.gotoPortal(args);
		}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * 当前主页面
	 */
	protected UMWindow currentPage = null;
	/**
	 * 当前的页面是否支持自动绑定
	 */
	private boolean isAuto = true;
	/**RBScript*/
	private HashMap<String, IRBFunction> mFuncs = new HashMap<String, IRBFunction>();
	/**Action*/
	private HashMap<String, ACTOrder> mActions = new HashMap<String, ACTOrder>();
	/**EventCollection*/
	private EventList mEventCollection = new EventList();

	public static final String ON_LOAD = "onload";
	public static final String ON_RESUME = "onresume";
	
	public void setEvent(String event,String action){
		mEvents.put(event, action);
	}
	public String getEvent(String event){
		return mEvents.get(event);
	}
	public Object getProperty(String key){
		return mPageProperty.get(key);
	}
	public Object getProperty(String key,Object defValue){
		Object obj = getProperty(key);
		if(obj==null)return defValue;
		return obj;
	}
	/**
	 * A stored Boolean is returned as is; any other stored value goes through Boolean.parseBoolean
	 * on its text, so "TRUE" gives true and "yes" gives false; defValue is returned when the key
	 * is absent.
	 */
	public boolean getBooleanProperty(String key,boolean defValue){
		Object data = getProperty(key, defValue);
		if(data instanceof Boolean){
			return (boolean)data;
		}else{
			try{
				return Boolean.parseBoolean(data.toString());
			}catch (Exception e) {
				return defValue;
			}
			
		}
	}
	public void setProperty(String key,Object value){
		mPageProperty.put(key, value);
	}
	/**
	 * Created on first use, so onDestroy only destroys a container that some earlier call actually
	 * asked for.
	 */
	public Container getContainer(){
		if(container==null)container = new Container(this);
		return container;
	}
	
	 @SuppressLint("Override")
		@Override  
	    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		 // For requests 100 and 101 a denial shows a toast and a log entry and a grant does
		 // nothing more; other request codes go to the superclass.
		 if(100==requestCode){
			 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				 
		        } else {
		           Toast.makeText(this, "Error on UMActivity:WRITE STORAGE PERMISSION Denied", Toast.LENGTH_LONG).show();  
		           Log.e("Error On UMActivity", "WRITE STORAGE Permission Denied"); 
		        }  
		 }else if(101==requestCode){
			 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				 
		        } else {
		           Toast.makeText(this, "Error on UMActivity:READ PHONE STATE PERMISSION Denied", Toast.LENGTH_LONG).show();  
		           Log.e("Error On UMActivity", "READ PHONE STATE Permission Denied"); 
		        }  
		 }else{
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		 }
	    }
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 
		 if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		 } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		 }
	 }
	
	 public void setRunActionListener(IRunAction i){
		 runActionListener = i;
	 }
	 
	/**
	 * Last stage of run(): a listener set with setRunActionListener may claim the action by
	 * returning true, otherwise the action names a public method on the runtime class.
	 */
	protected void runAction(String action, UMEventArgs e,View sender) {
		String methodName = "";
		if(runActionListener != null && runActionListener.runAction(action, e,sender)){
			return ;
		}
		// "action:" is 7 characters, so "action:save" becomes "save"; an action that is empty
		// after stripping is ignored.
		if(action.startsWith("action:")) action = action.substring(7);
		if (TextUtils.isEmpty(action))
			return;
		// For "save" this looks up public actionSave(View, UMEventArgs); an exception thrown
		// inside that method and a missing method are both logged and shown as a short toast, with
		// different texts.
		methodName = "action" + this.UpOne(action);
		try {
			getClass().getMethod(methodName, View.class,UMEventArgs.class).invoke(this, sender,e);
		} catch (InvocationTargetException ite) {
			String errorInfo = methodName + " 执行异常!\n" + ite.getMessage();
			Log.e("CORE", errorInfo, ite);
			Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
		} catch (Exception e1) {
			String errorInfo = "没有找到action - " + methodName + "\n" + e1.getMessage();
			Log.e("CORE", errorInfo, e1);
			Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 运行UM的Action
	 * @param action UM的Action(由动作类型、参数和选项组成), 参考跳转控件
	 */
	public void run(String action) {
		run(action, new UMEventArgs(this));
	}
		
	/**
	 * 运行指定的UM的Action并接收返回结果
	 * @param action UM的Action(由动作类型、参数和选项组成), 参考跳转控件
	 * @param args UMEventArgs(传递给指定的UM的Action)
	 */
	public void run(String action, UMEventArgs args) {
		run(action, args, null);
	}
	
	/**
	 * Chooses the handler by the action's form: JavaScript goes to the container with the sender's
	 * registered name as id, services go to ServiceInvoker, anything else goes to runAction.
	 */
	public void run(String action, UMEventArgs e,View sender){
		// A null args object is replaced so handlers always receive arguments bound to this
		// activity.
		if(e==null){
			e = UMEventArgs.obtain(this);
		}
	    ULog.logAction(action, sender, e);
		//如果是JavaScript方法,则转给JavaScript（作为Action执行，连同页面上下文）
		if(UMCommon.isJavascript(action)){
			String id = getIdByView(sender);
			getContainer().exec(id,action,id,e);
		}else if(UMCommon.isService(action)){
			ServiceInvoker.run(action,e);
		}else {
			runAction(action,e,sender);
		}
	}
	
	/**
	 * Upper-cases only the first character: "save" gives "Save", "a" gives "A", an empty string
	 * stays empty.
	 */
	protected String UpOne(String s) {
		if (s.length() <= 1)
			return s.toUpperCase();
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * 页面初始化
	 * @param bundle 初始化参数
	 */
	@Override
	public abstract void onInit(Bundle bundle);
	@Override
	public void onAfterInit(){}
	/**
	 * 加载数据
	 */
	@Override
	public void onLoad() {}
	/**
	 * 接收其他UM发来的数据
	 * @param key 数据的key
	 * @param data 数据对象
	 * 对UMActivity不起作用
	 */
	@Override
	public void onReturn(String key,Object data){}
	/**
	 * 提示加载失败的错误信息
	 */
	@Override
	public void onError(String error) {
		Toast.makeText(this, "load failed - " + error, Toast.LENGTH_LONG).show(); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The registered result listener sees every result first, including the file-chooser one
		// handled below.
		if(mResultListener!=null){
			mResultListener.onUMActivityResult(this, requestCode, resultCode, data);
		}
		// The file-chooser result goes to the upload callback held by UMWebView: the picked Uri on
		// RESULT_OK with data, otherwise null. The field is then cleared so the callback is not
		// answered twice.
		if(requestCode==FILECHOOSER_RESULTCODE){
			mUploadMessage = UMWebView.getUploadMessage();
		    if (null == mUploadMessage) return;
		    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
		    mUploadMessage.onReceiveValue(result);
		    mUploadMessage = null;
		}

	};
	
	public void setOnUMActivityResultListener(OnUMActivityResultListener l){
		this.mResultListener = l;
	}
	
	public void setOnUMActivityInstanceStateListene(OnUMActivityInstanceStateListener lister){
		this.mInstanceStateListene = lister;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only String and Serializable extras are copied; other types and extras that fail with
		// ClassCastException are skipped. The "parameter" entry is set only when the intent has
		// extras at all.
		XJSON json = new XJSON();
		if(intent.getExtras()!=null){
			for(String key : intent.getExtras().keySet()){
				try{
					if(intent.getExtras().get(key) instanceof String){
						json.setValue(key, intent.getStringExtra(key));
					}else if(intent.getExtras().get(key) instanceof Serializable){
						json.setValue(key, intent.getSerializableExtra(key));
					}
				}catch (ClassCastException ccee) {
					continue;
				}
			}
			this.mModel.setValue("parameter", json);
		}
		// The loading text comes from the string resource named "loadingData", or the literal key
		// if that resource does not exist.
		UMProgressDialog.getInstance(this).setProperty("value", getResString("loadingData"));
	}
	
	/**
	 * Looks the resource up by name at run time; when no id is found it logs and returns the key
	 * itself, so callers always get a non-null string for a non-null key.
	 */
	public String getResString(String key){
		int resid = ResourceUtil.getStringId(this, key);
		if(resid>0)return getResources().getString(resid);
		else Log.d(TAG, "not found resource - " +key);
		return key;
	}
	
	public void setDoubleExit(boolean doubleExit){
		this.doubleExit = doubleExit;
	}
	
	@Override
	public void setContentView(View view) {
		// With the boolean extra "isdialog" set, the view is wrapped by getDialogWindowView
		// instead of filling the window directly.
		isDialog = getIntent().getBooleanExtra("isdialog", false);
		
		if(isDialog) {
			super.setContentView(getDialogWindowView(view));
		} else {
			super.setContentView(view);
		}
	}
	
	private LinearLayout getDialogWindowView(View view) {
		// Builds a full-size LinearLayout with the translucent background and places the page view
		// inside it.
		LinearLayout contentFrameLayout = new LinearLayout(this);
		LinearLayout.LayoutParams orlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentFrameLayout.setLayoutParams(orlp);
		contentFrameLayout.setBackgroundDrawable(getDialogBackground());
		
		contentFrameLayout.addView(view);
		// Runs after addView so the view carries layout params from its new LinearLayout parent
		// before they are edited.
		setDialogLayoutParams(view, contentFrameLayout);
		
		return contentFrameLayout;
	}
	
	private void setDialogLayoutParams(View view, LinearLayout contentFrameLayout) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();

		// Size and position come from the int extras dialogHeight, dialogWidth, dialogLeft and
		// dialogTop; only positive values are applied, and the margins only when the params
		// support margins.
		int height = getIntent().getIntExtra("dialogHeight", -1);
		int width = getIntent().getIntExtra("dialogWidth", -1);
		int left = getIntent().getIntExtra("dialogLeft", -1);
		int top = getIntent().getIntExtra("dialogTop", -1);
		if(height > 0) lp.height = height;
		if(width > 0) lp.width = width;
		if(top > 0 && lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).topMargin = top;
		}
		if(left > 0 && lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).leftMargin = left;
		}
		
		// With neither offset given (both missing or not positive), the dialog content is centered
		// in the wrapper.
		if(left <= 0 && top <= 0) {
			contentFrameLayout.setGravity(Gravity.CENTER);
		}
	}
	
	private GradientDrawable getDialogBackground() {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.parseColor("#808080"));
		// The "opacity" extra is a fraction from 0 to 1 turned into an alpha from 0 to 255; the
		// default 0.5 gives (int)127.5 = 127.
		float opacity = getIntent().getFloatExtra("opacity", 0.5f);
		gradientDrawable.setAlpha((int) (255 * opacity));
		
		return gradientDrawable;
	}
	
	public void setOnUMActivityKeyDownListener(OnUMActivityKeyDownListener onKeyDown){
		this.mOnKeyDown = onKeyDown;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press first hides the progress dialog. A key-down listener, if set, then decides
		// alone and the back-to-exit logic below is skipped.
		DismissSpinner();
		if(mOnKeyDown!=null)return mOnKeyDown.onKeyDown(this, keyCode, event);
		// With doubleExit on, a back press more than 2000 ms after the previous one only warns;
		// for example a press at 10000 ms warns, and a press at 11500 ms (1500 ms later) finishes
		// the activity.
		if (doubleExit && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if ((System.currentTimeMillis() - lastTime) > 2000){
				Log.i("1");
				Toast.makeText(this, "请再按一次返回键退出程序", Toast.LENGTH_LONG).show();
				lastTime = System.currentTimeMillis();
			}else{
					finish();
			}
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}


	/**显示进度框
	 * @param title  标题
	 * @param message 内容
	 */
	public void ShowSpinner(String title,String message){
		// Creates a new dialog each time and keeps only the newest in progress, so DismissSpinner
		// hides only that one.
		progress =  new UMProgressDialog(this,title,message);
		progress.show(null);
	}
	
	public void ShowSpinner() {
		ShowSpinner(null);
	}
	
	public void ShowSpinner(String message){
		// Reuses the existing dialog when there is one and only changes its message.
		if(progress == null)
			progress =  new UMProgressDialog(this);
		progress.show(message);
	}
	
	/** 按给定的节奏振动一次（不重复） */
	public void vibrator(long[] pattern){
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if(vibrator != null) vibrator.vibrate(pattern, -1);
	}

	/**隐藏进度条*/
	public void DismissSpinner(){
		if(progress == null)return;
		progress.dismiss();
	}
	
	@Override
	public void sycnProcessFinesh() {
		DismissSpinner();
	}
	

	
	/**
	 * 通过控件的ID查找控件
	 * @param id 控件的ID
	 * @return 返回指定ID的控件
	 */
	public View getControl(String id) {
		// Unregistered names map to id 0, for which null is returned without searching the view
		// tree.
		int cid = getControlId(id);
		if(cid!=0)
			return findViewById(cid);
		return null;
	}
	
	public int getControlId(String id){
		if(idmap.containsKey(id)){
			return idmap.get(id);
		}
		return 0;
	}
	
	/**
	 * 通过控件的ID查找控件(忽略大小写)
	 * @param id 控件的ID
	 * @return 返回指定ID的控件
	 */
	public View getControlIgnoreCase(String id){
		int cid = getControlIdIgnoreCase(id);
		if(cid!=0)
			return findViewById(cid);
		return null;
	}
	
	/**
	 * Linear scan over idmap; when several names differ only by case, the first one in HashMap
	 * iteration order wins.
	 */
	private int getControlIdIgnoreCase(String id){
		for(Map.Entry<String,Integer> e : idmap.entrySet()){
			if(e.getKey().equalsIgnoreCase(id)){
				return idmap.get(e.getKey());
			}
		}
		return 0;
	}
	
	/**
	 * 注册控件
	 * @param id
	 * @param cid
	 */
	public void registerControl(String id,int cid){
		idmap.put(id, cid);
	}
	/**
	 * 注册控件
	 * @param id
	 * @param ctl
	 */
	public void registerControl(String id,View ctl){
		// A view without a positive id gets the id already registered under this name, or a new
		// one, so re-registering a name keeps its old id.
		int vid = ctl.getId();
		if(vid<=0){
			if(idmap.containsKey(id)){
				vid = idmap.get(id);
			}else{
				vid = genericId();
			}
		}
		ctl.setId(vid);
		registerControl(id, vid);
		// Controls registered after aeControls exists are appended here; once the list exists,
		// getAEControl no longer scans idmap.
		if(ctl instanceof IActivityEvents){
			if(aeControls==null)aeControls = new ArrayList<IActivityEvents>();
			aeControls.add((IActivityEvents)ctl);
		}
	}
	
	private static Random rand = new Random();

	@SuppressLint("NewApi")
	public static int genericId(){
		// On API 17 and later the platform generator is used; older versions use a random int made
		// non-negative.
		if(Build.VERSION.SDK_INT>=17)
			return View.generateViewId();
		int vid = rand.nextInt();
		if(vid<0)vid*=-1;
		return vid;
	}
	
	
	/** 解析表达式
	 * @param s 如:#{aa.dd.ee.0}
	 * @return
	 */
	public String parseExpr(String s){
		return new UMParser().parseExpr(s, this);
	}


	/**获取上下文数据*/
	@Override
	public XJSON getUMContext() {
		return mModel;
	}

	@Override
	public boolean containsCursor(String key){
		return mCursorSet.containsKey(key);
	}
	
	@Override
	public ICursor createCursor(String arrayPath) {
		// New cursors start at index 0 of the given array path; this overload does not store the
		// cursor.
		ICursor ic = new SimpleCursor();
		ic.setArrayPath(arrayPath);
		ic.setCurrentIndex(0);
		return ic;
	}
	@Override
	public ICursor createCursor(String key,String arrayPath) {
		ICursor ic = createCursor(arrayPath);
		putCursor(key, ic);
		return ic;
	}
	
	@Override
	public ICursor getCursor(String key) {
		// A missing key raises an Error rather than returning null, so parserPath fails on any
		// cursor name that was never put.
		if(!mCursorSet.containsKey(key)){
			throw new Error("没有找到Cursor - "+key);
		}
		return mCursorSet.get(key);
	}
	@Override
	public void putCursor(String key,ICursor cursor){
		// Null cursors are refused, so every stored entry is a real cursor.
		if(cursor==null){
			throw new Error("ICursor is null");
		}
		mCursorSet.put(key, cursor);
	}
	
	private static final String SIGN = "#{cursor.";

	/**
	 * This returns the cursor key of the first "#{cursor.xxx}" in the path, as written (cursors
	 * are stored under the alias they were created with), or null if there is none. For
	 * "a/#{cursor.Row}/b" it returns "Row". A "#{cursor." with no closing brace throws an Error.
	 */
	private String findCursor(String path){
		Object result = new HashMap<String,ICursor>(); 
		//可能是通配符
		int index = path.indexOf(SIGN);
		if(index>=0){
			//可能cursor信息
			String head = path.substring(0, index);
			String body = path.substring(index,path.length());
			int end = body.indexOf("}");
			if(end<=0){
				throw new Error("'#{'没有对应的}结束。"+path);
			}
			final String tmppath = body.substring(SIGN.length(), end);
			return tmppath;
		}
		return null;
	}
	
	@Override
	public String parserPath(String path){
		// Replaces each "#{cursor.KEY}" with that cursor's path and current index. With cursor
		// "Row" at "data.rows", index 2, "a/#{cursor.Row}/b" becomes "a/data.rows[2]/b". The loop
		// repeats until none is left.
		String key = findCursor(path);
		while(key!=null){
			ICursor icursor = getCursor(key);
			if(icursor==null){
				throw new Error("没有定义Cursor - "+key);
			}
			//替换路径
			path = path.replace(SIGN+key+"}", icursor.getArrayPath()+"["+icursor.getCurrentIndex()+"]");
			key = findCursor(path);// 解析多个#{cursor.}
		}
		return path;
	}

	/**设置上下文*/
	@Override
	public void setUMContext(XJSON model) {
		setUMContext(model, true);
	}
	
	@Override
	public void setUMContext(XJSON model, boolean autobind) {
		// Locks on the outgoing model while swapping, then makes this activity the model's cursor
		// source so cursor paths in it resolve through parserPath.
		synchronized (mModel) {
			mModel = model;
			mModel.setCursorable(this);
		}
		// With autobind, binding is queued on the UI thread by bindingAll and is not finished when
		// this returns.
		if(autobind)onDatabinding();
	}

	@Override
	public void setUMContext(String json) throws JSONException {
		setUMContext(json, true);
	}

	@Override
	public void setUMContext(String json, boolean autobind)
			throws JSONException {
		XJSON data = new XJSON(json);
		setUMContext(data,autobind);
	}
	
	@Override
	public Object getValue(String key) throws JSONException {
		return mModel.getValue(key);
	}

	@Override
	public void setValue(String key, Object value) {
		mModel.setValue(key, value);
	}

	@Override
	public void addBinderToGroup(int vid,IBinder binder){
		addBinderToGroup(binder);
	}
	@Override
	public void addBinderToGroup(IBinder binder){
		mGroup.addBinderToGroup(binder);
	}

	public void setmBindCallBack(String mBindCallBack) {
		this.mBindCallBack = mBindCallBack;
	}
	@Override
	public void bindingAll() {
		// Posted to the UI thread because binders write into views; after binding, the action
		// stored by setmBindCallBack, if not empty, runs through run().
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGroup.bindingAll();
				if(Common.isEmpty(mBindCallBack)) 
					return;
				UMActivity.this.run(mBindCallBack, new UMEventArgs(UMActivity.this));
			}
		});
	}

	@Override
	public void collectAll() {
		mGroup.collectAll();
	}

	@Override
	public void onDatabinding() {
		// Same as dataBinding except that a failure is only printed to the stack trace instead of
		// shown in a dialog.
		try{
			bindingAll();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Collection<IBinder> values() {
		return mGroup.values();
	}

	@Override
	public Map<String, String> getPlugin(String variant) {
		// Both plug maps are returned as new empty maps on each call, and subclasses may override
		// them.
		return new HashMap<String, String>();
	}


	
	@Override
	public Map<String, String> getPlugout(String variant) {
		return new HashMap<String, String>();
	}
	
	public String getPluginString(String key) {
		return getPluginString(key, "");
	}
	
	
	public String getPluginString(String key,String defValue) {
		// Reads a String extra from the launching intent; null or empty (as ServiceCommon.isEmpty
		// judges) gives the default.
		String ret = getIntent().getStringExtra(key);
		if(ServiceCommon.isEmpty(ret)) return defValue;
		return ret;
	}


	@Override
	public void setBindInfo(BindInfo info) {
		mGroup.setBindInfo(info);
	}

	@Override
	public BindInfo getBindInfo() {
		return mGroup.getBindInfo();
	}

	@Override
	public void setDataSource(IUMContextAccessor value) {
		mGroup.setDataSource(value);
	}

	@Override
	public IUMContextAccessor getDataSource() {
		return mGroup.getDataSource();
	}

	@Override
	public void setControl(View c) {
		mGroup.setControl(c);
	}

	@Override
	public View getControl() {
		return mGroup.getControl();
	}

	@Override
	public Object getValue() {
		return mGroup.getValue();
	}

	@Override
	public void dataBinding() {
		try{
			bindingAll();
		}catch (Exception e) {
			showMessage(e.getMessage());
		}
	}

	@Override
	public void dataCollect(String key) {
		mGroup.dataCollect(key);
	}

	@Override
	public void dataCollect() {
		mGroup.dataCollect();
	}
	
	public void setExtraTag(String key,Object data){
		extraTag.put(key, data);
	}
	
	public String getExtraTagString(String key){
		return extraTag.getString(key);
	}
	
	public void showMessage(String message) {
		new UMShowMessageDialog(this, "", message, null,null, 1).show();
	}
		
	public void showMessage(String title, String message) {
		new UMShowMessageDialog(this, title, message, null,null, 2).show();
	}
	
	public void showMessage(String title,String message,DialogInterface.OnClickListener backListener){
		new UMShowMessageDialog(this, title, message, backListener,null, 3).show();
		
	}
	/**
	 * 显示带取消按钮的对话框
	 * @param title
	 * @param message
	 * @param okListener
	 * @param noListener
	 */
	public void showMessage(String title,String message,DialogInterface.OnClickListener okListener,DialogInterface.OnClickListener noListener){
		new UMShowMessageDialog(this, title, message, okListener,noListener, 4).show();
		
	}
	
	/**
	 * 回到UAP
	 */
	public void goBackUAPHome(){	
		// The flag makes the next user interaction push the portal return 5000 ms further and then
		// clear itself.
		isBackUap = true;
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	public void goBackAndroidHome(){
		isBackAndroid = true;
		// The flag stays set, so every later interaction restarts the 60000 ms countdown to the
		// launcher.
		handler.sendEmptyMessageDelayed(0, 60000);
	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Removing the pending message before posting again keeps at most one delayed message of
		// each kind queued.
		if(isBackAndroid){
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 60000);
		}
		else if(isBackUap){
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 5000);
			isBackUap = false;	
		}
	}
	
	private ArrayList<IActivityEvents> getAEControl(){
		// Built once, lazily, by scanning all registered ids for views that implement
		// IActivityEvents; ids whose views are not in the current layout are skipped.
		if(aeControls==null){
			aeControls = new ArrayList<IActivityEvents>();
			for(int cid : idmap.values()){
				View ctl = findViewById(cid);
				if(ctl==null)continue;
				if(ctl instanceof IActivityEvents){
					IActivityEvents mc = (IActivityEvents)ctl;
					aeControls.add(mc);
				}
			}
		}
		return aeControls;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		for(IActivityEvents mc : getAEControl()){
			if(mc==null)continue;
			mc.onStart();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		for(IActivityEvents mc : getAEControl()){
			if(mc==null)continue;
			mc.onRestart();
		}
		// An action stored with setEvent("onrestart", ...) runs each time the activity restarts,
		// after the controls are told.
		if(mEvents.containsKey("onrestart")){
			run(mEvents.get("onrestart"));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		for(IActivityEvents mc : getAEControl()){
			if(mc==null)continue;
			mc.onResume();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		for(IActivityEvents mc : getAEControl()){
			if(mc==null)continue;
			mc.onStop();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		for(IActivityEvents mc : getAEControl()){
			if(mc==null)continue;
			mc.onPause();
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unlike the other lifecycle methods, destroy notification scans idmap directly rather
		// than using the cached control list.
		if(container!=null)container.destroy();
		for(int cid : idmap.values()){
			View ctl = findViewById(cid);
			if(ctl==null)continue;
			if(ctl instanceof IActivityEvents){
				IActivityEvents mc = (IActivityEvents)ctl;
				mc.onDestroy();
			}
		}
		// Clears this activity's entries in CacheManager before the garbage collection request.
		CacheManager.clear(this);
		System.gc();
	}
	
	
	public View getNewInstanceControl(String id) {
		// For id "list" the name is "getListView". It is matched case-insensitively among public
		// methods and called with this activity as both arguments; any failure is printed and null
		// returned.
		String mn = "get"+UpOne(id)+"View";
		try {
			for(Method m : getClass().getMethods()){
				if(m.getName().equalsIgnoreCase(mn)){
					return (View)m.invoke(this, this,this);
				}
			}
			// Exact lookup with the runtime class and IBinderGroup as parameter types, tried only
			// when the name scan above found nothing.
			Method m = getClass().getMethod(mn, getClass(),IBinderGroup.class);
			if(m!=null){
				return (View)m.invoke(this, this,this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**获取ViewId*/
	public static String getViewId(View view){
		return getIdByView(view);
	}
	
	public static String getIdByView(View view){
		// A null view gives "NULL", a view whose context is not a UMActivity gives "UNKNOWN",
		// otherwise the name registered for its id.
		String id = "NULL";
		if(view==null)return id;
		Context context = view.getContext();
		if(context instanceof UMActivity){
			return ((UMActivity)context).findViewIdFromId(view.getId());
		}
		return UNKNOWN;
	}
	
	private synchronized String findViewIdFromId(int id){
		// Negative ids, such as View.NO_ID, give "UNKNOWN"; ids with no registered name give
		// "NULL".
		if(id<0)return UNKNOWN;
		// The reverse map is rebuilt only when the entry counts differ, so a name re-registered to
		// a new id without changing the count keeps the old reverse entry.
		if(idmap2.size()!=idmap.size()&&idmap.size()>0){
			idmap2.clear();
			for(String key : idmap.keySet()){
				idmap2.put(idmap.get(key), key);
			}
		}
		if(!TextUtils.isEmpty(idmap2.get(id))){
			return idmap2.get(id);
		}
		return NULL;
	}
	
	
	private static final String NULL = "NULL";
	private static final String UNKNOWN = "UNKNOWN";
	
	public boolean isWeb() {
		return isWeb;
	}

	public void setWeb(boolean isWeb) {
		this.isWeb = isWeb;
	}


	/**自动采集UI上的数据*/
	public String collectUiData() throws JSONException{
		// Result maps each registered name whose view is currently found to a JSON object of that
		// view's properties; the two debug log lines bracket the timing.
		Iterator<String> it = idmap.keySet().iterator();
		JSONObject uiData = new JSONObject();
		
		ULog.logJS_D("start UI debug:" + System.currentTimeMillis());
		while(it.hasNext()){
			String key = it.next();
			int id = (Integer) idmap.get(key);
			
			View v = this.findViewById(id);
			if(v == null){
				continue;
			}
			JSONObject json = new JSONObject();
			json = initUIjson(json, v.getClass(),v);
			// The JSON key is the name the control was registered under in idmap.
			uiData.put(key, json);
		}
		ULog.logJS_D("end UI debug:" + System.currentTimeMillis());
		
		return uiData.toString();
	}
	
	private JSONObject initUIjson(JSONObject json, Class<? extends View> c, View v) throws JSONException{
		try {
			// Parses the text from the view's public no-argument getAllProperty(). For "{a=1,b=2}"
			// it strips the leading "{" from the first key and the trailing "}" from the last
			// value, giving {"a":"1","b":"2"}. Views without the method give an empty object.
			Method m = c.getMethod("getAllProperty", new Class<?>[0]);
			String str = (String) m.invoke(v, new Object[0]);
			
			if(!TextUtils.isEmpty(str)){
				String[] properties = str.split(",");
				for (int i = 0; i < properties.length; i++) {
					String one = properties[i];
					String[] kv = one.split("=");
					
					// A part that does not split into exactly one key and one value stops parsing;
					// the pairs read so far are kept.
					if(kv.length != 2){
						return json;
					}
					
					String k = kv[0].trim();
					String v1 = kv[1].trim();
					if (i == 0) {
						json.put(k.substring(1), v1);
					} else if (i == properties.length - 1) {
						json.put(k, v1.substring(0, v1.length() - 1));
					} else {
						json.put(k, v1);
					}
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public UMWindow getWindowPage(){
		return currentPage;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(mInstanceStateListene!=null){
			mInstanceStateListene.onUMSaveInstanceState(this, outState);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	public void removeControl(String id){
		int vid = getControlId(id);
		View ctl = findViewById(vid);
		if(ctl==null)return ;
		// Detaches the view from its parent and drops its name from idmap; a name that is not
		// found, or whose view is not in the layout, is a no-op.
		ViewGroup vg = (ViewGroup)ctl.getParent();
		vg.removeView(ctl);
		idmap.remove(id);
	}
	
	public void removeAllControl(String id){
		int vid = getControlId(id);
		View ctl = findViewById(vid);
		// Clears the children of a registered container view but keeps the container and its
		// registration.
		if(ctl==null||(!(ctl instanceof ViewGroup)))return ;
		((ViewGroup)ctl).removeAllViews();
	}
	public static boolean isNativeWeb(){
		// MODEL is a mutable static shared by every activity, so this reports the process-wide
		// mode, not a per-page one.
		return MODEL == NETWORK;
	}
	@Override
	public boolean isAutoCollect() {
		return isAuto;
	}
	@Override
	public void setAutoCollect(boolean isAuto) {
		this.isAuto = isAuto;
	}
	public void addFunctionOrder(String key,IRBOrder order){
		// Orders added under the same key accumulate in one RBFunction, created on the first add,
		// which runFunction then executes with this activity.
		IRBFunction func = mFuncs.get(key);
		if(func==null){
			func = new RBFunction();
			mFuncs.put(key, func);
		}
		func.addOrder(order);
	}
	public View runFunction(String key) throws RoyalBlueException{
		IRBFunction func = mFuncs.get(key);
		RoyalBlueRunner runner = new RoyalBlueRunner(this);
		return runner.execute(func);
	}
	
	public void addActionOrder(ACTOrder order){
		// Actions are keyed by their first operand; adding another order with the same first
		// operand replaces the earlier one.
		mActions.put(order.getOperand(0), order);
	}
	
	
	
	public interface OnUMActivityKeyDownListener{
		boolean onKeyDown(UMActivity activity, int keyCode, KeyEvent event);
	}
	
	
	public UMThirdControl findControlById (String id) {
		return null;
	}
	
	public abstract String getContextName();
	
	/**
	 * Groups activity events by event name, each name holding its events in the order they were
	 * added.
	 */
	private static class EventList extends HashMap<String,ArrayList<EventObject>> {
		private static final long serialVersionUID = -6688290031025092510L;
		
		public void addEvent(EventObject eventObj){
			String event = eventObj.getEvent();
			if(!containsKey(event)){
				put(event, new ArrayList<EventObject>());
			}
			get(event).add(eventObj);
		}
		
		public ArrayList<EventObject> getEvents(String event){
			ArrayList<EventObject> list = get(event);
			// An unknown event name gives a fresh empty list that is not stored, so adding to it
			// does not register anything.
			if(list==null){
				list = new ArrayList<EventObject>();
			}
			return list;
		}
	
	}
	
	public void addActivityEvent(View sender, String event, String action,
			UMEventArgs e) {
		EventObject eventObj = new EventObject();
		eventObj.setSender(sender);
		// Event names are stored lower-cased, so getEventCollection must be called with the
		// lower-case name.
		eventObj.setEvent(event.toLowerCase());
		eventObj.setAction(action);
		eventObj.setArgs(e);
		mEventCollection.addEvent(eventObj);
	}
	
	
	public List<EventObject> getEventCollection(String event){
		return mEventCollection.getEvents(event);
	}
	
	public ACTOrder getActionOrder(String key){
		return mActions.get(key);
	}

	public IBinderGroup getBinderGroup() {
		return mGroup;
	}

	public void setBinderGroup(IBinderGroup g) {
		mGroup = g;
	}
	
	@Override
	public String toString() {
		// The page's string form is the string form of its current data model.
		return mModel.toString();
	}

	public String getWebStartPage() {
		return "index.html";
	}
	
}
