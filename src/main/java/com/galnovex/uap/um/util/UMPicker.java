/*
 * Shows up to three NumberPicker columns side by side in an AlertDialog and writes the chosen
 * entries back to the activity's context. showPicker sets the column count, builds fresh pickers
 * through initView, then fills them from a JSON option string in parserData. That order is
 * required because parserData reads the pickers and their layout params. On confirm, each column's
 * selection is stored as a small JSON object under its binder name, then the ok callback runs.
 * Value changes raise events through the ThirdControl delegate, to which the UMControl overrides
 * forward.
 */
package com.galnovex.uap.um.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.service.CallBackProcessor;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多列选择器，以对话框形式显示最多3列NumberPicker
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class UMPicker extends View implements UMControl {
	
/**
 * The 1-based column number is appended to this prefix, so a change in the second column raises
 * onselectedchange2.
 */
private static String ON_CHANAGE="onselectedchange";
	
	/**
	 * Created once from the first context given and reused, so each showPicker call overwrites the
	 * per-dialog state below.
	 */
	private static UMPicker pickerInstance;
	private int pickercount = 0;
	private UMPicker(Context context) {
		super(context);
	}
	public static UMPicker getInstance(Context ctx) {
		if (pickerInstance == null) {
			pickerInstance = new UMPicker(ctx);
		}
		return pickerInstance;
	}
	//对应picker
	private ArrayList<NumberPicker> pickerList = null;
	//对应picker的value
	private ArrayList<String[]> valueList = null;
	//对应picker的content
	private ArrayList<String[]> contentList = null;
	
	private UMActivity act = null;
	private LinearLayout ll = null;
	
	/**
	 * Expects a "picker" array with at least pickercount entries, each holding a "select" array of
	 * objects with content, value and an optional selected flag. With fewer entries, both lists
	 * stay empty and confirm stores nothing.
	 */
	@SuppressLint("NewApi")
	public void parserData(String json) {
		valueList = new ArrayList<String[]>(pickercount);
		contentList = new ArrayList<String[]>(pickercount);
		if (json != null && json.length() > 0) {
			String selected;
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray picker = obj.optJSONArray("picker");
				if(picker==null || picker.length()<pickercount){
					return;
				}
				valueList = new ArrayList<String[]>(pickercount);
				contentList = new ArrayList<String[]>(pickercount);
				for(int i=0;i<pickercount;i++){	
					JSONObject jsonTemp = (JSONObject)picker.get(i);
					JSONArray jsonsel = jsonTemp.optJSONArray("select");
					String[] conts = new String[jsonsel.length()];
					String[] vals = new String[jsonsel.length()];
					NumberPicker np = pickerList.get(i);
					// Set before setDisplayedValues, because the displayed array must cover the
					// range from min to max. An empty "select" array gives a max of 0.
					np.setMaxValue(Math.max(jsonsel.length() - 1, 0));
					JSONObject jso;
					int index = -1;
					for(int j=0;j<jsonsel.length();j++)
					{
						jso = (JSONObject) jsonsel.opt(j);
						// getString throws JSONException when content or value is missing; the
						// catch then stops filling, so later columns stay empty.
						conts[j] = jso.getString("content");
						vals[j] = jso.getString("value");
						if (!jso.isNull("selected")) {
							selected = jso.getString("selected");
							// If several entries are marked "true", the last one wins; with none,
							// the picker stays at its initial position.
							if (selected.equalsIgnoreCase("true")) {
								index = j;
							} 
						}
					}
					valueList.add(vals);
					contentList.add(conts);
					// The minimum is 0, so the copy is the whole content array; an empty select
					// list shows one blank entry, matching the max of 0.
					np.setDisplayedValues(conts.length > 0 ? Arrays.copyOfRange(conts,np.getMinValue(), np.getMaxValue() + 1) : new String[]{""});
					// getLayoutParams is non-null here only because initView already added the
					// picker to its wrapper.
					np.getLayoutParams().width=LayoutParams.MATCH_PARENT;
					if (index >= 0) {
						np.setValue(index);
					}
					np.setFocusable(false);
				}				
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	}
	/**
	 * Discards the previous pickers and rebuilds the row for the current pickercount. Each picker
	 * sits in its own wrapper with weight 1, so the columns share the width equally.
	 */
	private View initView(){
		if (pickerList != null) {
			pickerList.clear();
			pickerList = null;
		}
		if (ll != null) {
			ll.removeAllViews();
		}
		pickerList = new ArrayList<NumberPicker>(pickercount);
		
		ll = new LinearLayout(act);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout layout;
		for(int i=0;i<pickercount;i++){
			layout = new LinearLayout(act);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			NumberPicker mnp = new NumberPicker(act);
			mnp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);	
			
			mnp.setMinValue(0);
			mnp.setOnValueChangedListener(new OnValueChangeListener() {		
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					UMEventArgs args = new UMEventArgs(act);
					int index = getPickerIndex(picker);
					index+=1;
					args.put("pickerindex", String.valueOf(index));
					mControl.onEvent(ON_CHANAGE+String.valueOf(index), UMPicker.this, args);
				}
			});
			pickerList.add(mnp);
			layout.addView(pickerList.get(i));
			ll.addView(layout);
			// Read after addView, which gives the wrapper LinearLayout params from ll; before that
			// it has none.
			LinearLayout.LayoutParams pl=(LinearLayout.LayoutParams) layout.getLayoutParams();
			pl.weight=1;
		}
		return ll;
	}
	private int getPickerIndex(NumberPicker picker){
		for(int i=0;i<pickercount;i++){
			if (picker == pickerList.get(i)) {
				return i;
			}
		}
		return -1;
	}
	// 显示选择对话框
	@SuppressLint("NewApi")
	public void showPicker(final UMEventArgs args, String title, String positiveNotify, String negativeNotify,
			String option, final int pickerCount, String binder0,String binder1,String binder2 ) {
		// Nothing is shown when option is null or the count is not positive. More than three
		// columns throws an Error, since only three binder names exist.
		if (option != null && option.length()>=0 && pickerCount>0) {
			if(pickerCount>3){throw new Error("picker count 超出最大范围 - " + pickerCount);}
			act = args.getUMActivity();
			pickercount = pickerCount;
			initView();
			final String[] binderArray = new String[3];
			// A missing binder becomes the empty string, so a column without its own binder writes
			// under that empty key.
			if(binder0!=null){binderArray[0] = binder0;}else{binderArray[0] = "";}
			if(binder1!=null){binderArray[1] = binder1;}else{binderArray[1] = "";}
			if(binder2!=null){binderArray[2] = binder2;}else{binderArray[2] = "";}

			parserData(option);
			AlertDialog ad = new AlertDialog.Builder(act)
					.setTitle(title)
					.setPositiveButton(positiveNotify,
							new DialogInterface.OnClickListener() // 确定按钮
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Stores the value and content of the selected entry for each
									// column under its binder. Columns whose lists were not
									// filled, or whose index is out of range, are skipped.
									for(int i=0;i<pickerCount;i++){
										int index = pickerList.get(i).getValue();
										if (i >= valueList.size() || index >= valueList.get(i).length) {
											continue;
										}
										JSONObject obj = new JSONObject();
										try {
											obj.putOpt("value",valueList.get(i)[index]);
											obj.putOpt("content",contentList.get(i)[index]);
											args.getUMActivity().getUMContext().setValue(binderArray[i], obj.toString());
										} catch (JSONException e) {}
									}
									if (args.containkey("okaction")) {
										CallBackProcessor.exceOKBtn(args);
									}
								}
							})
					.setNegativeButton(negativeNotify,
							new DialogInterface.OnClickListener() // 取消按钮
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (args.containkey("cancelaction")) {
										CallBackProcessor.exceCancelBtn(args);
									}
								}
							}).setView(ll).create();
			Window windowDialog = ad.getWindow();
			windowDialog.setGravity(Gravity.CENTER);
			ad.show();
		}
	}

	/**
	 * Holds the properties and events; every UMControl override below forwards to it, and
	 * getAllProperty returns its toString.
	 */
	protected ThirdControl mControl = new ThirdControl(this);

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String argName, String argValue) {
		mControl.setProperty(argName, argValue);
	}
	@Override
	public void setProperty(UMAttributeSet attr){
		mControl.setProperty(attr);
	}

	@Override
	public String getProperty(String argName) {

		return mControl.getProperty(argName);
	}

	@Override
	public void setEvent(String argName, OnEventListener listener) {
		mControl.setEvent(argName, listener);
	}

	@Override
	public String getAllProperty() {

		return mControl.toString();
	}
}
