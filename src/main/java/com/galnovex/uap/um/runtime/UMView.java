/*
 * Static runtime services that script code calls with a UMEventArgs holding the current UMActivity
 * and named arguments. Each public method reads, and often pops, its keys, then opens or closes
 * activities, shows dialogs and pickers, stacks PopupWindows, or switches a view flipper. Page
 * results come back through listeners registered on the activity before startActivityForResult:
 * OpenViewCallBack for open and an inline listener for openReference, both acting on result code
 * 15. Popup size and gravity live in static fields shared across calls. Each view's popups are
 * kept as a stack in an activity property keyed "pop" plus the view id. Most public methods first
 * report themselves through RTHelper.enterService.
 */
package com.galnovex.uap.um.runtime;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.galnovex.uap.um.animation.UMAnimation;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMPopupWindow;
import com.galnovex.uap.um.control.UMShowMessageDialog;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.control.UMViewFlipper2;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.core.nativeweb.NativeWebHelper;
import com.galnovex.uap.um.service.CallBackProcessor;
import com.galnovex.uap.um.util.ResourceUtil;
import com.galnovex.uap.um.util.UMPicker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMView {
	/**
	 * Asks the current activity to show its options menu; the menu contents come from the activity
	 * itself.
	 */
	public static void openMenu(UMEventArgs args){
		RTHelper.enterService(UMView.class,"openMenu",args);
		args.getUMActivity().openOptionsMenu();
	}
	
	/**
	 * Filled once at class load with argument names used by the open and dialog services, each
	 * mapped to an empty string.
	 */
	static HashMap<String, String> openkeylist = new HashMap<String, String>();
	static {
		openkeylist.put("context", "");
		openkeylist.put("viewid", "");
		openkeylist.put("iskeep", "");
		openkeylist.put("animation-type", "");
		openkeylist.put("animation-direction", "");
		openkeylist.put("animation-time", "");

		openkeylist.put("context", "");
		openkeylist.put("context", "");
		openkeylist.put("context", "");
		openkeylist.put("context", "");

		openkeylist.put("style", "");
		openkeylist.put("title", "");
		openkeylist.put("message", "");
		openkeylist.put("animation", "");
		openkeylist.put("okbuttontitle", "");
		openkeylist.put("cancelbuttontitle", "");

	}
	/**
	 * Timestamp of the last accepted openNativeWebView call, shared across all activities; -1 lets
	 * the first call through.
	 */
	private static long lastTime = -1L;
	private static void openNativeWebView(String type,String pageId,UMEventArgs args){
		RTHelper.enterService(UMView.class,"openNativeWebView",args);
		// Calls less than 1000 ms apart are dropped: with lastTime 5000, a call at 5600 returns
		// and one at 6000 proceeds. The stamp is set before the page check, so a call with an
		// empty page id still restarts the window.
		long currentTime = System.currentTimeMillis();
		if(currentTime - lastTime < 1000){
			return;
		}
		lastTime = currentTime;
		
		if(Common.isEmpty(pageId)){
			return ;
		}
		UMActivity activity = args.getUMActivity();
		Intent intent = new Intent(activity,NWWindowActivity.class);
		intent.putExtra("appid", type);
		intent.putExtra("page", pageId);		
		boolean isKeep = false;
		// When both spellings are present, "iskeep" wins because it is read second; popping
		// removes the keys so they are not forwarded as extras.
		if(args.containkey("isKeep")){
			isKeep = args.popBoolean("isKeep",false);
		}
		if(args.containkey("iskeep")){
			isKeep = args.popBoolean("iskeep",false);
		}
		// The animation keys are popped before the copy loop below, so they never reach the new
		// activity; here the default time is 0.5 rather than 0.1.
		String animationType = args.popString("animation-type","Fade");
		
		String animationDirection = args.popString("animation-direction","");
		
		String animationTime = args.popString("animation-time","0.5");		
		
		// Every remaining argument becomes a string extra, including "callback", which is popped
		// only after this loop.
		for (String key : args.keySet()) {
			intent.putExtra(key, args.getString(key));
		}

		String callback = args.popString("callback", "");
		
		try {
			if (!Common.isEmpty(callback)) {
				// A fresh request code ties the result to this OpenViewCallBack; the listener is
				// registered before the launch so it is in place when the result comes back.
				int requesetCode = Common.genericId();

				OpenViewCallBack uto = new UMView().new OpenViewCallBack(requesetCode,
						callback);
				activity.setOnUMActivityResultListener(uto);
				activity.startActivityForResult(intent, requesetCode);
			} else
				activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			activity.showMessage("Error",e.getMessage());
			// A failed launch keeps the current activity, so the screen is not finished when
			// nothing replaced it.
			isKeep = true;
		}
		// Unless kept, the current activity finishes after starting the next one, so the new page
		// replaces it in the back stack.
		if(!isKeep) {
			activity.finish();
		}
		if(!Common.isEmpty(animationType)) {
			UMAnimation.setAnimation(activity, animationType, animationDirection, animationTime);
		}
	}
	public static void open(UMEventArgs args){
		RTHelper.enterService(UMView.class,"open",args);
		// Without viewid, packageName alone launches another installed app through its launcher
		// intent; with neither, or with no launch intent for that package, nothing happens.
		String viewId = args.popString("viewid","");
		String packageName = args.popString("packageName","");
		UMActivity activity = args.getUMActivity();		
		if(Common.isEmpty(viewId)){
			if(Common.isEmpty(packageName)){
				return ;
			}else{
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
				if(intent != null){
					activity.startActivity(intent);
				}
				return ;
			}
		}
		// A non-empty type from NativeWebHelper marks the id as a native web page, which opens in
		// NWWindowActivity instead of through an intent action.
		String type = NativeWebHelper.isNativeWebView(viewId);
		if (!TextUtils.isEmpty(type)) {
			openNativeWebView(type,viewId,args);
			return ;
		}
		// The view id is used as the intent action, so it must match an action declared for the
		// target activity.
		Intent intent = new Intent(viewId);
		boolean isKeep = false;
		if(args.containkey("isKeep")){
			isKeep = args.popBoolean("isKeep",false);
		}
		if(args.containkey("iskeep")){
			isKeep = args.popBoolean("iskeep",false);
		}
		String animationType = args.popString("animation-type","Fade");		
		String animationDirection = args.popString("animation-direction","");		
		String animationTime = args.popString("animation-time","0.1");
		
		for (String key : args.keySet()) {
			intent.putExtra(key, args.getString(key));
		}

		// Popped after the copy loop, so the callback name also travels to the new activity as an
		// extra.
		String callback = args.popString("callback", "");
		
		try {
			if (!Common.isEmpty(callback)) {
				int requesetCode = Common.genericId();

				OpenViewCallBack uto = new UMView().new OpenViewCallBack(requesetCode,
						callback);
				activity.setOnUMActivityResultListener(uto);
				activity.startActivityForResult(intent, requesetCode);
			} else
				activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// With an "error" script, the failure message is passed to it as err_msg instead of
			// being shown in a message dialog.
			String eCallBack = args.popString("error", "");
			if(!Common.isEmpty(eCallBack)) {
				args.put("err_msg",e.getMessage());
				activity.run(eCallBack,args);
			}else {
				activity.showMessage("Error",e.getMessage());
			}
			isKeep = true;
		}
		if(!isKeep) {
			activity.finish();
		}
		// "none" in any letter case turns off the transition; any other non-empty value goes to
		// UMAnimation, with "Fade" as the default.
		if(!Common.isEmpty(animationType) && !animationType.equalsIgnoreCase("none")){
			UMAnimation.setAnimation(activity, animationType, animationDirection, animationTime);
		}
	}

	/**
	 * Opens the next page after a delay. Only the view id and the animation keys are copied into
	 * fresh arguments, and iskeep is forced false, so the welcome activity finishes when the
	 * target opens. The default delay is 2000 ms. new Handler() binds to the calling thread's
	 * looper, so this must run on a thread that has one, normally the UI thread.
	 */
	public static void openWelcom(UMEventArgs args) {
		RTHelper.enterService(UMView.class,"openWelcom",args);
		final UMEventArgs welArgs = new UMEventArgs(args.getUMActivity());
		welArgs.put("viewid", args.getString("viewid"));
		welArgs.put("animation-type", args.getString("animation-type"));
		welArgs.put("animation-direction", args.getString("animation-direction"));
		welArgs.put("animation-time", args.getString("animation-time"));
		welArgs.put("iskeep", false);
		int time = args.popInt("time", 2000);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				open(welArgs);
			}
		}, time);
	}
	
	
	private static final String REFERENCE_COLUMN_TAG="ref-";
	/**
	 * Opens a reference page for a result and copies the fields it returns into this page's
	 * context. referenceid is the intent action; mapping is a JSON object from a local field id to
	 * a field id in the returned result.
	 */
	public static void openReference(UMEventArgs args){
		RTHelper.enterService(UMView.class,"openReference",args);		
		//，referenceid：要打开的flex id
		//，mapping：字段映射Map {flex1字段id：flex2字段id}
		args.check("referenceid");
		args.check("mapping");
		args.put("action", "");
		
		UMActivity uContext = args.getUMActivity();
		final HashMap<String,String> fieldmap = new HashMap<String,String>();
		final String mapType = args.getString("mappingtype", "replace");
		final String mapKey = args.getString("mappingkey", "");
		String referenceid = args.getString("referenceid");
		final String callback = args.getString("callback","");
		Intent intent = new Intent(referenceid);
		//遍历fieldmap
		try{
			// A malformed mapping is only logged, leaving the field map empty; the reference page
			// still opens, but nothing is copied back.
			JSONObject jsonObject = new JSONObject(args.getString("mapping"));
			Iterator<?> ite = jsonObject.keys();
			while(ite.hasNext()){
				String key=ite.next().toString();
				String value=jsonObject.getString(key);
				fieldmap.put(key, value);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		// The key plugout-value, in any letter case, is forwarded under the name plugin-value;
		// every other argument passes through unchanged.
		for (String key : args.keySet()) {
			//传入已经在上一页弹出参照的id；
			if(key.equalsIgnoreCase("plugout-value")){
				intent.putExtra("plugin-value", args.getString(key));
				continue;
			}
			//可继续传入参数；
			intent.putExtra(key, args.getString(key));
		}
		// Replaces the activity's result listener with one that acts only on request code 117117
		// with result code 15; the launch below uses the same request code.
		uContext.setOnUMActivityResultListener(new OnUMActivityResultListener() {
			
			@Override
			public void onUMActivityResult(UMActivity ctx, int requestCode,
					int resultCode, Intent data) {
				if(requestCode==117117){
					if(resultCode==15){
						XJSON xjson=null;
						XJSON u = ctx.getUMContext();
						try {
							// A missing or unparseable "result" extra aborts the whole copy with
							// only a stack trace.
							xjson = new XJSON(data.getStringExtra("result"));
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						for (String string : fieldmap.keySet()) {
							String field2 = fieldmap.get(string);
							String value = xjson.getString(field2);
							int length=0;
							// The value is first tried as a JSON array, only to get its length. If
							// it is not an array, it is stored at once as a JSON object or as
							// plain text and the page is rebound; the branches below then store it
							// again according to its shape.
							try {
								JSONArray array = new JSONArray(value);
								length = array.length();
							} catch (JSONException e1) {
								try {
									JSONObject obj = new JSONObject(value);
									u.setValue(string, obj);
								} catch (JSONException e) {
									u.setValue(string, value);
								}
								ctx.onDatabinding();
							}
							try{
								// Array values are combined by mappingtype: "append" adds every
								// incoming element to the existing array, "merge" adds only those
								// whose mappingkey value is not already present, and anything else
								// (default "replace") stores the new array as it is.
								if(value.startsWith("[")&&value.endsWith("]")){
									if(mapType.equals("append")){
										JSONArray jsonArray = u.getJSONArray(string);
										for (int i = 0; i < length; i++) {
											jsonArray.put(new JSONArray(value).getJSONObject(i));
										}
										
										u.setValue(string, jsonArray);
										
									}else{
										if(mapType.equals("merge")){
											JSONArray jsonArray = u.getJSONArray(string);
											for (int i = 0; i < length; i++) {
												JSONObject jsonObj = new JSONArray(value).getJSONObject(i);
												// Merge example with mappingkey "id": existing
												// [{"id":"1"}] and incoming [{"id":"1"},{"id":"2"}].
												// The first incoming element matches and is skipped;
												// the second finds no match and is appended, giving
												// two elements. Incoming elements with an empty key
												// value are never added.
												String newVal = jsonObj.optString(mapKey);
												if(!Common.isEmpty(newVal)){
													String oldval="";
													if(jsonArray!=null){
														// The scan stops at the first match. With no match,
														// oldval keeps the last element's key, which differs
														// from newVal, so the element is appended.
														for (int j = 0; j < jsonArray.length(); j++) {
															oldval = jsonArray.getJSONObject(j).optString(mapKey);
															if(oldval.equalsIgnoreCase(newVal))
																break;
														}
													}
													if(!oldval.equalsIgnoreCase(newVal)){
														jsonArray.put(jsonObj);
													}
												}
												
											}
											u.setValue(string, jsonArray);
										}else{
											u.setValue(string, new JSONArray(value));
										}
									}
								}else
									if(value.startsWith("{")&&value.endsWith("}")){
										JSONObject addObj = new JSONObject(value);
										u.setValue(string, addObj);
									}else
										u.setValue(string, value);
								
							}catch(Exception e){
								// Any failure while combining falls back to storing the raw
								// string.
								u.setValue(string, value);
							}
						}
						// After all fields are copied, the page is rebound and the context is
						// written back before the optional callback runs, so the script sees the
						// new values.
						ctx.onDatabinding();
						ctx.setUMContext(u);
						if(!Common.isEmpty(callback))
							ctx.run(callback);
					}
				}
			}
		});
		uContext.startActivityForResult(intent, 117117);
	}
	

	
	/**
	 * Returns to the caller with every argument as an extra, which the previous activity's result
	 * listener reads back. "resultcode" takes precedence over "resultCode"; 15 is the code the
	 * listeners in this class accept.
	 */
	public static void close(UMEventArgs args){	
		RTHelper.enterService(UMView.class,"close",args);
		UMActivity activity = args.getUMActivity();
		Intent intent=new Intent();
			for (String key : args.keySet()) {
			
				intent.putExtra(key, args.getString(key));
			}
			int resultCode;
			if(args.containkey("resultcode")) {
				resultCode = args.getInt("resultcode");
			}else {
				resultCode = args.getInt("resultCode");
			}
			activity.setResult(resultCode, intent);
			activity.finish();
	}
	public static void closeApp(UMEventArgs args){
	    // The current process is killed at once, without finishing activities; no service entry is
	    // recorded.
	    int pid = android.os.Process.myPid();   
	    android.os.Process.killProcess(pid);  

	}
	public static void openPortal(UMEventArgs args){
		RTHelper.enterService(UMView.class,"openPortal",args);
		// Overwrites any viewid given, so open always targets the portal action; the other
		// arguments still apply.
		args.put("viewid", "com.galnovex.uap.Portal");
		open(args);
		RTHelper.exitService(UMView.class,"openPortal",args);
	}
	
	public static void gotoPortal(UMEventArgs args){
		RTHelper.enterService(UMView.class,"gotoPortal",args);
		// Only finishes the current activity and starts no intent; the portal is reached by
		// returning to the activity beneath it.
		UMActivity activity = args.getUMActivity();
		activity.finish();
		RTHelper.exitService(UMView.class,"gotoPortal",args);
	}
	
	
	public static void openPicker(UMEventArgs args){
		// Both checks run before the service is entered. pickercount must be an integer string, or
		// parseInt below throws NumberFormatException.
		args.check("pickercount");
		args.check("datasource");
		RTHelper.enterService(UMView.class,"openPicker",args);
		String count=args.getString("pickercount", "");

		String title=args.getString("title", "");	
		String okTitle = args.getString("okbuttontitle", "确认");		
		String cancelTitle = args.getString("cancelbuttontitle", "取消");
		String dataSource=args.getString("datasource","");

		// Names of context fields for each picker column, null when not given; they are passed
		// straight to showPicker.
		final String binderone=args.getString("picker1binder",null);
		final String binderthree=args.getString("picker2binder",null);
		final String binderthirth=args.getString("picker3binder",null);

		// The listeners read callback names from these original arguments when the event fires and
		// pass the same arguments to the script; the arguments the picker supplies to onEvent are
		// ignored.
		final UMEventArgs pickerargs = args;
		UMPicker picker=UMPicker.getInstance(args.getUMActivity());	
		picker.setEvent("onselectedchange1", new OnEventListener() {
			@Override
			public void onEvent(View sender, UMEventArgs args) {
				String callbackmethod=pickerargs.getString("onselectedchange1", null);
				if(callbackmethod != null)
					pickerargs.getUMActivity().run(callbackmethod,pickerargs);
			}
		});

		picker.setEvent("onselectedchange2", new OnEventListener() {

			@Override
			public void onEvent(View sender, UMEventArgs args) {
				String callbackmethod=pickerargs.getString("onselectedchange2", null);				
				if(callbackmethod != null)
					pickerargs.getUMActivity().run(callbackmethod,pickerargs);				
			}
		});

		picker.setEvent("onselectedchange3", new OnEventListener() {

			@Override
			public void onEvent(View sender, UMEventArgs args) {
				String callbackmethod=pickerargs.getString("onselectedchange3", null);				
				if(callbackmethod != null)
					pickerargs.getUMActivity().run(callbackmethod,pickerargs);
			}
		});

		picker.showPicker(args,title,okTitle,cancelTitle, dataSource,Integer.parseInt(count),binderone,binderthree,binderthirth);
	}

	public static void updatePicker(UMEventArgs args){
		args.check("datasource");
		RTHelper.enterService(UMView.class,"updatePicker",args);
		String dataSource=args.getString("datasource","");
		UMPicker picker=UMPicker.getInstance(args.getUMActivity());
		// Only passes the new data source to parserData on the instance from getInstance; no
		// listener, title or binder is set here.
		picker.parserData(dataSource);
	}
	public static void alert(UMEventArgs args){
		RTHelper.enterService(UMView.class,"alert",args);
		UMActivity uContext = args.getUMActivity();
		String message = args.getString("message","no message");				
		uContext.showMessage(message);
		RTHelper.exitService(UMView.class,"alert",args);
	}
	/**
	 * Fixed id given to the text box in text dialogs.
	 */
	private static final int DIALOGID = 9876543;
	public static void openDialog(final UMEventArgs args){
		
		RTHelper.enterService(UMView.class,"openDialog",args);
		final UMActivity uContext = args.getUMActivity();
		// Built on every call, but only the waitdialog style uses it.
		final ProgressDialog dialog=new ProgressDialog(uContext);		
		for (String key : args.keySet()) {
			openkeylist.containsKey(key.toLowerCase());
		}
		// Style selects the dialog type, matched without regard to letter case; a missing style
		// means "ok", and unknown names fall back to styleNormal.
		final String style=args.getString("style","ok");		
		String title=args.getString("title", "");
		String message=args.getString("message", "no message");
		String animation=args.getString("animation","");		
		String okButtonTitle=args.getString("okbuttontitle", "确定");
		String cancelButtonTitle=args.getString("cancelbuttontitle", "取消");
		// With no choicelist, the multi-choice dialog gets an empty item list.
		final String choiceList=args.getString("choicelist","{items:[]}");

		args.getString("title-color", "false");
		
		if (style.equalsIgnoreCase("waitdialog")) {
			styleWait(args,uContext,dialog,title,message,animation);			
		}else if (style.equalsIgnoreCase("multichoice")) {
			styleMulti(args,uContext,null,title,
				animation,okButtonTitle,cancelButtonTitle,choiceList);			
		}else if (style.equalsIgnoreCase("ok-cancel")){
			styleChoose(args,uContext,title,message,
				animation,okButtonTitle,cancelButtonTitle);
		}else if (style.equalsIgnoreCase("text-dialog")){			
			styleText(args,uContext, title, message, animation, okButtonTitle, cancelButtonTitle);
		}else if (style.equalsIgnoreCase("ok")){
			styleOk(args,uContext, title, message, animation, okButtonTitle);
		}else{			
			styleNormal(uContext, title, message, animation);
		}			
	}
	/**
	 * Plain message dialog with no buttons or callbacks passed; only "top-bottom" and "left-right"
	 * change the animation, and other values keep the dialog's default.
	 */
	private static void styleNormal(UMActivity uContext,String title,String message,String animation){
		UMShowMessageDialog messDialog = new UMShowMessageDialog(uContext, title, message,
				null,null,105);
		if(animation.equalsIgnoreCase("top-bottom")){				
			messDialog.setAnim("topToBottom");
		}else if (animation.equalsIgnoreCase("left-right")){
			messDialog.setAnim("leftToRight");
		}
		messDialog.show();
	}
	
	private static void styleOk(final UMEventArgs args,UMActivity uContext,String title,String message,String animation,String okButtonTitle) {
		// The single button runs the okaction script through CallBackProcessor only when that key
		// is present.
		DialogInterface.OnClickListener okActionTask = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(args.containkey("okaction"))
					CallBackProcessor.exceOKBtn(args);

			}
		};
		UMShowMessageDialog messDialog = new UMShowMessageDialog(uContext, title, message, args,okButtonTitle,null,okActionTask,null,null,1);
				
		if(animation.equalsIgnoreCase("top-bottom")){				
			messDialog.setAnim("topToBottom");
		}else if (animation.equalsIgnoreCase("left-right")){
			messDialog.setAnim("leftToRight");
		}
		messDialog.show();
	}
	
	private static void styleText(final UMEventArgs args, final UMActivity ctx, String title,
			String message, String animation,
			String okButtonTitle, String cancelButtonTitle) {
		
		// Field in the page context that seeds and receives the text; if reading it fails, the box
		// starts empty.
		final String bindfield = args.getString("bindfield", "");
		String value = "";
		try {
			value = args.getUMActivity().getUMContext().getString(bindfield);
		}catch(Exception e){
		}
		
		final UMTextbox text=new UMTextbox(ctx);
		text.setText(value);	
		text.setBackgroundColor(Color.WHITE);
		
		text.setId(DIALOGID);
		
		DialogInterface.OnClickListener okActionTask = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On OK, the keyboard is hidden and the typed text is written to bindfield before
				// okaction runs, so the script reads the new value.
				InputMethodManager imm=(InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);	    
				String msg = text.getText().toString();
				ctx.getUMContext().setValue(bindfield, msg);
				if (args.containkey("okaction"))
					CallBackProcessor.exceOKBtn(args);
			}
		};		
		DialogInterface.OnClickListener cancelActionTask = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only hides the keyboard and runs cancelaction; the bound field is left
				// untouched.
				InputMethodManager imm=(InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);			    
				if(args.containkey("cancelaction"))
					CallBackProcessor.exceCancelBtn(args);
			}
		};
		UMShowMessageDialog messDialog = new UMShowMessageDialog(ctx, title, message, args,okButtonTitle,cancelButtonTitle,okActionTask,
													cancelActionTask,text,104);		
		// Text, wait and multi-choice dialogs set animations directly on their window from the
		// top_bottom and left_right styles, while the other message dialogs use setAnim.
		Window win = messDialog.getWindow(); 
		win.setGravity(Gravity.CENTER);        
        if(animation.equalsIgnoreCase("top-bottom")){
			win.setWindowAnimations(ResourceUtil.getStyleId(ctx, "top_bottom"));
		}else if(animation.equalsIgnoreCase("left-right")){
			win.setWindowAnimations(ResourceUtil.getStyleId(ctx, "left_right"));
		}		
		messDialog.show();
	}
	
	private static void styleChoose(final UMEventArgs args,UMActivity uContext,String title,
			String message,String animation,
			String okButtonTitle,String cancelButtonTitle) {	
		
		// Each button runs its script only when its own action key exists in the arguments.
		DialogInterface.OnClickListener okActionTask = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(args.containkey("okaction"))
					CallBackProcessor.exceOKBtn(args);
			}
		};		
		DialogInterface.OnClickListener cancelActionTask = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(args.containkey("cancelaction"))
					CallBackProcessor.exceCancelBtn(args);
			}
		};
		UMShowMessageDialog messDialog = new UMShowMessageDialog(uContext, title, message,
				args,okButtonTitle,cancelButtonTitle,okActionTask,cancelActionTask,null,103);
		Window win = messDialog.getWindow(); 
		win.setGravity(Gravity.CENTER);
		if(animation.equalsIgnoreCase("top-bottom")){				
			messDialog.setAnim("topToBottom");
		}else if (animation.equalsIgnoreCase("left-right")){
			messDialog.setAnim("leftToRight");
		}
		messDialog.show();
	}
	
	/**
	 * The dialog parameter is always replaced by the one built here.
	 */
	private static void styleMulti(final UMEventArgs args,final UMActivity uContext,AlertDialog dialog,
			String title,String animation,   
			String okButtonTitle, String cancelButtonTitle, String choiceList) {
		try {
			JSONObject choiceJson=new JSONObject(choiceList);
			JSONArray ja = choiceJson.getJSONArray("items");

			String[] items = new String[ja.length()];
			boolean[] checkeds=new boolean[ja.length()];
			for(int j=0;j<ja.length();j++){
				// Every item must be a JSON string, or the cast throws ClassCastException, which
				// the JSONException handler below does not catch.
				items[j]=(String)ja.opt(j);
				checkeds[j]=false;
			}
			// The first item starts checked and the rest unchecked.
			if(checkeds.length>0){
				checkeds[0]=true;
			}

			dialog = new AlertDialog.Builder(uContext)
				.setTitle(title)
				.setMultiChoiceItems(items, checkeds, new DialogInterface.OnMultiChoiceClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which,boolean isChecked) {
						// The choice script runs when an item is checked, not when it is
						// unchecked; it receives the dialog arguments, not the item index.
						if (isChecked && args.containkey("choice")) {
							CallBackProcessor.exceCallBack(args);
						}
					}
				})
				.setPositiveButton(okButtonTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (args.containkey("okaction")) {
							CallBackProcessor.exceOKBtn(args);
						}
					}
				})
				.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (args.containkey("cancelaction")) {
							CallBackProcessor.exceCancelBtn(args);
						}
					}
				}).create();
			Window win = dialog.getWindow(); 
			win.setGravity(Gravity.CENTER);
			if(animation.equalsIgnoreCase("top-bottom")){
				win.setWindowAnimations(ResourceUtil.getStyleId(uContext, "top_bottom"));				
			}else if(animation.equalsIgnoreCase("left-right")){
				win.setWindowAnimations(ResourceUtil.getStyleId(uContext, "left_right"));				
			}
			dialog.show();
			
		} catch (JSONException e) {
			// A choicelist that is not valid JSON, or that has no "items" array, shows no dialog
			// and is only logged.
			e.printStackTrace();
		}
	}

	private static void styleWait(UMEventArgs args,final UMActivity uContext,final ProgressDialog dialog,
			String title,String message,String animation) {		
		// The wait dialog dismisses itself after a fixed 1500 ms, whatever the work in progress.
		dialog.setProgress(0);
		dialog.setTitle(title);
		dialog.setMessage(message);
		Window win = dialog.getWindow(); 
		win.setGravity(Gravity.CENTER);
		if(animation.equalsIgnoreCase("top-bottom")){
			win.setWindowAnimations(ResourceUtil.getStyleId(uContext, "top_bottom"));
		}else if(animation.equalsIgnoreCase("left-right")){
			win.setWindowAnimations(ResourceUtil.getStyleId(uContext, "left_right"));
		}
		dialog.show();		
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {				
				dialog.dismiss();
			}
		}, 1500);
	}


	private static int idView=0;
	/**
	 * Popup size strings and gravity are static, so values set by one call remain for later calls;
	 * the size strings go through UMAttributeHelper.getLayoutParameter.
	 */
	private static String popwidth = "200";
	private static String popheight = "150";
	private static int popgravity = Gravity.CENTER;
	
	/**
	 * Rebuilt on each openPopView and used only to carry the view's layout size into the
	 * PopupWindow.
	 */
	private static WindowManager.LayoutParams wmParams = null;	
	/**
	 * Closes the most recent popup opened for viewid, taking it from the top of that view's stack.
	 */
	public static void closePop(UMEventArgs args){
		ArrayList<PopupWindow> winlist;
		RTHelper.enterService(UMView.class,"closePop",args);
		
		UMActivity uContext = args.getUMActivity();
		// The view is looked up by viewid only to get its numeric id for the property key.
		View view = uContext.getNewInstanceControl(args.getString("viewid"));
		if(args.getUMActivity().getProperty("pop"+view.getId()) == null)
			return ;
		
		winlist=(ArrayList<PopupWindow>)args.getUMActivity().getProperty("pop"+view.getId());					
		if(winlist != null && !winlist.isEmpty()){
			// The dim is removed even if the top window is no longer showing; a window that is not
			// showing stays on the stack.
			LayoutParams lp = uContext.getWindow().getAttributes();
			lp.alpha = 1f;
			uContext.getWindow().setAttributes(lp);
			if(winlist.get(winlist.size()-1).isShowing()) {
				winlist.get(winlist.size()-1).dismiss();
				winlist.remove(winlist.size()-1);
				args.getUMActivity().setProperty("pop"+view.getId(),winlist);			
			}
		}
		// Runs only when a stack existed; the early return above skips the callback.
		RTHelper.execCallBack(args);
	}
	private static final String IS_TOUCH="isTouch";
	private static final String AUTO_CLOSE="autoclose";
	public static void openPop(UMEventArgs args){
		RTHelper.enterService(UMView.class,"openPop",args);
		UMActivity uContext = args.getUMActivity();		
		// In native web preview mode, popups are refused with a message and the call returns.
		if (UMActivity.isNativeWeb()) {
			uContext.showMessage("实时预览不支持pop方式，请使用Dialog方式打开");

			return;
		}

		String strFlexViewId = "";		
		args.check("viewid");
		strFlexViewId = args.getString("viewid");
		View view = uContext.getNewInstanceControl(strFlexViewId);
		if(view == null){
			throw new Error("没有找到View - "+strFlexViewId);
		}
		view.getId();
		// Width and height override the view's layout params before it is wrapped in a popup.
		if(args.containkey("popwidth")){
			popwidth = args.get("popwidth").toString();
			view.getLayoutParams().width=UMAttributeHelper.getLayoutParameter(popwidth,0);
		}
		if(args.containkey("popheight")){
			popheight = args.get("popheight").toString();
			view.getLayoutParams().height=UMAttributeHelper.getLayoutParameter(popheight,   0);
		}
		// Unrecognised popgravity strings keep the previous value; a missing popgravity resets it
		// to center.
		if(args.containkey("popgravity")){
			String popgravity1 = args.getString("popgravity");	
			if(popgravity1.equalsIgnoreCase("poptop")){
				popgravity = Gravity.TOP;
			}else if(popgravity1.equalsIgnoreCase("popbottom")){
				popgravity = Gravity.BOTTOM;
			}else if(popgravity1.equalsIgnoreCase("popleft")){
				popgravity = Gravity.LEFT;
			}else if(popgravity1.equalsIgnoreCase("popright")){
				popgravity = Gravity.RIGHT;
			}else if(popgravity1.equalsIgnoreCase("popcenter")){
				popgravity = Gravity.CENTER;
			}			
		}else{
			popgravity = Gravity.CENTER;
		}
		
		// single defaults to true, so repeated opens reuse the first window for this view instead
		// of stacking new ones.
		boolean isSingle=args.getBoolean("single",true);
		
		openPopView(view, isSingle, args);
		
	}
	
	/**
	 * Creates a pop from a class name whose constructor takes a Context (the window, for a
	 * UMPopupWindow). Any failure here,
	 * including a missing class, is rethrown as an Error.
	 */
	public static void openPopControl(UMEventArgs args) {
		RTHelper.enterService(UMView.class,"openPopControl",args);
		UMActivity uContext = args.getUMActivity();
		args.check("control");
		String strControl = args.getString("control");
		Class<?> c;
		try {
			// The name must be fully qualified. Subclasses of UMPopupWindow need a public
			// constructor taking UMActivity and all other classes one taking Context; otherwise
			// getConstructor throws and the Error below is raised.
			c = Class.forName(strControl);
			// custom panels (UMPopupWindow, such as control.CustomControl) are made for the window
			Constructor<?> cons = UMPopupWindow.class.isAssignableFrom(c) ? c.getConstructor(UMActivity.class)
					: c.getConstructor(Context.class);
			
			// The instance must be a View, or the cast fails and is rethrown as an Error.
			View control = (View) cons.newInstance(uContext);

			
			if(args.containkey("popwidth")){
				popwidth = args.get("popwidth").toString();
				control.getLayoutParams().width=UMAttributeHelper.getLayoutParameter(popwidth,0);
			}
			if(args.containkey("popheight")){
				popheight = args.get("popheight").toString();
				control.getLayoutParams().height=UMAttributeHelper.getLayoutParameter(popheight,   0);
			}
			// Without popgravity, this path keeps whatever gravity the last popup call left,
			// unlike openPop, which resets it to center.
			if(args.containkey("popgravity")){
				String popgravity1 = args.getString("popgravity");	
				if(popgravity1.equalsIgnoreCase("poptop")){
					popgravity = Gravity.TOP;
				}else if(popgravity1.equalsIgnoreCase("popbottom")){
					popgravity = Gravity.BOTTOM;
				}else if(popgravity1.equalsIgnoreCase("popleft")){
					popgravity = Gravity.LEFT;
				}else if(popgravity1.equalsIgnoreCase("popright")){
					popgravity = Gravity.RIGHT;
				}else if(popgravity1.equalsIgnoreCase("popcenter")){
					popgravity = Gravity.CENTER;
				}			
			}
			
			boolean isSingle=args.getBoolean("single",true);
			openPopView(control, isSingle, args);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}
	
	/**
	 * Shows view in a PopupWindow and records it on the view's stack; the stack is stored back
	 * even when a window is reused, so closePop can find it.
	 */
	private static void openPopView(View view,boolean isSingle,final UMEventArgs args) {
		ArrayList<PopupWindow> winlist;
		if(args.getUMActivity().getProperty("pop"+view.getId()) == null)
			winlist=new ArrayList<PopupWindow>();
		else
			winlist=(ArrayList<PopupWindow>)args.getUMActivity().getProperty("pop"+view.getId());	
			
		wmParams = new WindowManager.LayoutParams();		
		// The view must already have layout params; their width and height become the popup size,
		// so MATCH_PARENT and WRAP_CONTENT pass through unchanged.
		wmParams.width=view.getLayoutParams().width;
		wmParams.height=view.getLayoutParams().height;
		
		PopupWindow win=null;
		String animDirection = args.getString("animation-direction", "");
		if(isSingle){
			if(winlist.isEmpty()){
				win=new PopupWindow(view,wmParams.width,wmParams.height,false);				
				winlist.add(win);				
			}
			else{
				win=winlist.get(0);
			}
		}else{
			win=new PopupWindow(view,wmParams.width,wmParams.height,false);				
			winlist.add(win);
		}
		args.getUMActivity().setProperty("pop"+view.getId(), winlist);
		
		// Dims the activity window to half opacity; XOnDismissListener and closePop set it back to
		// 1.
		LayoutParams lp = args.getUMActivity().getWindow().getAttributes();
		lp.alpha = 0.5f;
		args.getUMActivity().getWindow().setAttributes(lp);
		// The interceptor dismisses on touch action 4 and lets other events reach the popup.
		win.setTouchInterceptor(new UMView().new PopWindowCloseListener(win, args));
			
		win.setBackgroundDrawable(new BitmapDrawable());	
		
		//是否允许touch外部窗口关闭对话框,默认允许
		win.setOutsideTouchable(args.getBoolean(IS_TOUCH, true));
		// isTouch controls both outside-touch dismissal and focusability, and defaults to true for
		// both.
		if(args.getBoolean(IS_TOUCH, true)){
			win.setFocusable(true);
		}else{
			win.setFocusable(false);
		}
		// Each direction maps to a style resource of the same name; any other value keeps the
		// default popup animation.
		if(animDirection.equals("top")){
			win.setAnimationStyle(ResourceUtil.getStyleId(args.getUMActivity(), "top"));
		}
								
		if(animDirection.equals("bottom")){
			win.setAnimationStyle(ResourceUtil.getStyleId(args.getUMActivity(), "bottom"));
		}
								
		if(animDirection.equals("left")){
			win.setAnimationStyle(ResourceUtil.getStyleId(args.getUMActivity(), "left"));				
		}

		if(animDirection.equals("right")){
			win.setAnimationStyle(ResourceUtil.getStyleId(args.getUMActivity(), "right"));				
		}
		if(animDirection.equals("center")){
			win.setAnimationStyle(ResourceUtil.getStyleId(args.getUMActivity(), "center"));				
		}
							
		Rect rect=new Rect();
		args.getUMActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);			
		int status=rect.top;
					
		// Placed by the static popgravity with zero offsets.
		win.showAtLocation(view, popgravity, 0, 0);
		// Set after showing; it restores the dim on every way the popup is dismissed, including
		// outside touches.
		win.setOnDismissListener(new XOnDismissListener(args.getUMActivity()));
		win.update();
		
		// When isdatabind is true, the page data is rebound after the popup is shown.
		boolean isDatabind = args.getBoolean("isdatabind", false);
		if(isDatabind) {
			args.getUMActivity().dataBinding();
		}
		
		RTHelper.execCallBack(args);
		execAutoClose(args);
	}
	/**
	 * 执行自动关闭
	 */
	private static void execAutoClose(final UMEventArgs args) {
		// autoclose is a delay in milliseconds; zero or less leaves the popup open. When it fires,
		// closePop runs with these same arguments and removes the top window for the same viewid.
		int postTime = args.getInt(AUTO_CLOSE, 0);
		if (postTime > 0) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					UMView.closePop(args);
				}
			}, postTime);
		}
	}
	/**
	 * Static, so it holds only the activity and no UMView instance.
	 */
	private static class XOnDismissListener implements PopupWindow.OnDismissListener {
		private UMActivity mCtx = null;
		public XOnDismissListener(UMActivity ctx) {
			mCtx = ctx;
		}
		
		@Override
		public void onDismiss() {
			LayoutParams lp = mCtx.getWindow().getAttributes();
			lp.alpha = 1f;
			mCtx.getWindow().setAttributes(lp);
			idView=0;
		}
		
	}
	
	/**
	 * Non-static inner class, which is why callers build it as new UMView().new
	 * PopWindowCloseListener.
	 */
	private class PopWindowCloseListener implements View.OnTouchListener {
		private PopupWindow mWindow = null;
		private UMEventArgs mArgs = null;
		
		public PopWindowCloseListener(PopupWindow win, UMEventArgs args) {
			mWindow = win;
			mArgs = args;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only action code 4 dismisses the window and consumes the event; returning false for
			// every other event lets the popup handle it normally.
			if(event.getAction() == 4) {
				mWindow.dismiss();
				return true;
			}
			return false;
		}
		
	}
	/**
	 * No service entry is recorded here. The flipper must exist and be a UMViewFlipper2, or an
	 * Error is thrown; the index is passed straight to getChildViewAt.
	 */
	public static void setViewFlipperAppointed(UMEventArgs args) {
		args.check("viewflipperid");
		args.check("viewflipperindex");
		
		UMActivity controller=args.getUMActivity();
		String strControlId=args.getString("viewflipperid");		
		View view = controller.getControl(strControlId);
		if(view == null || !(view instanceof UMViewFlipper2)){
			throw new Error("没有找到ViewFlipper - "+strControlId);
		}
		UMViewFlipper2 viewfliper = (UMViewFlipper2)view;
		int nIndex = args.getInt("viewflipperindex");
		View appointedView = viewfliper.getChildViewAt(nIndex);
		View currentView = viewfliper.getCurrent();
		// Switching is skipped when the target child is already shown, so setDisplayedView runs
		// only for a real change.
		if(currentView.equals(appointedView)){
			return;
		}else{
			viewfliper.setDisplayedView(nIndex);
		}
		
		
	}
	
	/**
	 * Reopens the current activity class through open, with its class name as the intent action.
	 * Unless iskeep is set, the old instance finishes, so the page is replaced by a fresh one.
	 */
	public static void changePage(UMEventArgs args) {
		RTHelper.enterService(UMView.class,"changePage",args);
		UMActivity activity = args.getUMActivity();
		args.put("viewid", activity.getClass().getName());
		open(args);
	}
	
	/**
	 * Result listener for open and openNativeWebView; it holds the request code generated there
	 * and the name of the script to run.
	 */
	class OpenViewCallBack implements OnUMActivityResultListener {

		private String methodName = "";
		private int mRequestCode = -1;

		public OpenViewCallBack(int requestCode,String methodName) {
			this.mRequestCode = requestCode;
			this.methodName = methodName;
		}

		@Override
		public void onUMActivityResult(UMActivity ctx, int requestCode,
				int resultCode, Intent data) {
			// Results with another request code, or with any result code other than 15, are
			// ignored.
			if (requestCode == mRequestCode && resultCode == 15) {
				UMEventArgs len = new UMEventArgs(ctx);
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Each returned extra goes both into the script arguments and onto the
					// activity as an extra tag.
					for (String key : bundle.keySet()) {
						len.put(key, bundle.get(key));
						ctx.setExtraTag(key, bundle.get(key));
					}
				}
				// With an empty method name, the tags are still stored but no script runs.
				if (!Common.isEmpty(methodName))
					ctx.run(methodName, len);
			}

		}

	}
}
