/*
 * Drop-down select control built on Spinner. Its rows come from a plain list of strings, from
 * UMOption children, or from a JSON datasource property that is turned into UMOption children.
 * Each option added through addView is kept in optionArray and its label added to the adapter, so
 * adapter row i and optionArray entry i describe the same option; removeItem, removeAllItem and
 * setDataSource keep both in step. The item-selected listener records the selected text, index and
 * value, and raises onchange through mControl when the value changes. readonly blocks clicks and
 * touches, and touches swap between the normal and pressed background images.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMBaseAdapter;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMComboBoxBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉选择控件Combobox
 *
 */
public class UMComboBox extends Spinner implements UMControl,IBindingAble {
    public static final int STYLELIST =  android.R.layout.simple_spinner_item;
    public static final int STYLERADIO = android.R.layout.simple_spinner_dropdown_item;

	public static final Object ON_CHANGE = "onchange";
    int halign;
    int valign;
    /**
     * Set by the constructors and passed to the adapters and to UMOption.
     */
    private Context comboContext = null;
    /**
     * The list given to the adapter by initComboBox(List, ...). ArrayAdapter add and remove then
     * act on this same list.
     */
    private List<String> dataSource = null;
    /**
     * Options in adapter row order, created on the first addView.
     */
    private List<UMOption> optionArray = null;
    private boolean hasData = false;
    /**
     * Value of the last selected option. It stays null until an option is selected or marked
     * selected.
     */
    private String selectedValue = null;
    /**
     * When true, performClick and onTouchEvent swallow input without changing the enabled state.
     */
    private boolean readonly = false;
    private boolean visible = true;
    private boolean isMultiple = false;
    /**
     * Resource id of the normal background image. -1 means none, and only ids above 0 are applied.
     */
    private int nomalImg = -1;
    /**
     * Resource id of the pressed background image, shown on ACTION_DOWN when above 0.
     */
    private int pressImg = -1;
    protected ThirdControl mControl = new ThirdControl(this);
    /**
     * Font size and text color are kept as text and parsed each time SpinnerAdapter draws a row.
     */
    private String fontsize = null;
    private String textcolor = null;
    private int selectedIndex = -1;
    private String selectedText = null;
    
    //样式
    private int style = android.R.layout.simple_spinner_dropdown_item;

    public void setStyle(int style) {
        this.style = style;
        // Applies the style to an adapter that already exists. The cast assumes it is an
        // ArrayAdapter.
        ArrayAdapter adapter = (ArrayAdapter) this.getAdapter();
        if (adapter != null) {
        	adapter.setDropDownViewResource(style);
        }
    }

    /**
     * 初始化combobox
     * @param pDataSource  数据源
     * @param label  ComboBox label
    */
    public void initComboBox(List<String> pDataSource, String label) {
        // A null list does nothing and keeps the current adapter and listener.
        if((pDataSource != null)) {
        	this.dataSource = pDataSource;
        	// SpinnerAdapter applies fontsize and textcolor (set through setProperty(UMAttributeSet))
        	// when it draws; without them the rows keep the platform's look.
        	SpinnerAdapter adapt = new SpinnerAdapter(comboContext, STYLELIST,
                    this.dataSource);
	        adapt.setDropDownViewResource(style);//设置下拉列表的风格
	        this.setAdapter(adapt);
	        // The prompt is reset to empty first, so a missing label clears any earlier prompt.
	        setPrompt("");
	        if (label != null && label.length() > 0) {
	        	this.setPrompt(label);
	        }
	        this.setOnItemSelectedListener(new SpinnerOnItemSelectListener());
        }
    }
    /**
     * 初始化combobox
     *
     * @param label
     */
    public void initComboBox(String label) {
    	// Reuses dataSource only when it has items; otherwise it uses a fresh empty list and sets
    	// the prompt only in that case. A plain ArrayAdapter is used, so fontsize and textcolor
    	// are not applied.
    	ArrayAdapter<String> adapt;
    	if(this.dataSource != null && this.dataSource.size() > 0){
	        adapt = new ArrayAdapter<String>(comboContext, STYLELIST,
	                this.dataSource);
    	}else{
    		List<String> dataSource = new ArrayList<String>();
	        adapt = new ArrayAdapter<String>(comboContext, STYLELIST,
                    dataSource);
	        if (label != null && label.length() > 0) {
	        	this.setPrompt(label);
	        }
    	}
        adapt.setDropDownViewResource(style);//设置下拉列表的风格
        this.setAdapter(adapt);
        this.setOnItemSelectedListener(new SpinnerOnItemSelectListener());
    }
    /**
     * 初始化combobox
     *
     * @param adapter
     */
    public void initComboBox(UMBaseAdapter adapter) {
        // Unlike the other overloads, this one sets no item-selected listener.
        this.setAdapter(adapter);
    }
    /**
     * 初始化combobox 数据
     *
     * @param pDataSource {@link List}
     */
    public void setDataSource(List<String> pDataSource) {
    	
        // A null or empty list is ignored and the current rows stay. The adapter must already
        // exist, or adapter.clear() throws NullPointerException.
        if(pDataSource != null && pDataSource.size() > 0) {
        	this.dataSource = pDataSource;
        	ArrayAdapter<String> adapter = (ArrayAdapter<String>) this.getAdapter();
        	// The copy is taken before adapter.clear(), so the items survive even when pDataSource
        	// is the very list the adapter holds.
        	List<String> items = new ArrayList<String>(pDataSource);
        	adapter.clear();
        	if(this.optionArray != null){
        		// New rows come with no options, so old options are dropped to keep rows and
        		// optionArray aligned.
        		this.optionArray.clear();
        	}
        	for(int i=0;i<items.size();i++){
        		adapter.add(items.get(i));
        	}
        }
    }
    /**
     * 获得combobox的数据
     *
     * @return  List<String>
     */
    public List<String> getDataSource() {
        // Returns the stored list itself, not a copy.
        return dataSource;
    }
    /**
     * 获取下拉框选择项
     */
    public UMOption getItemOption(int index){
        // An index outside the option list returns null.
        if(optionArray != null && index >= 0 && index < optionArray.size()){
            return optionArray.get(index);
        }
        return null;
    }
    /**
     * 获取下拉框选择项
     */
    public UMOption getItemOption(String pValue){
        // getItemPosition gives -1 for an unknown value or no adapter, which the index overload
        // turns into null. The value is looked up among the row labels.
        return getItemOption(getItemPosition(pValue));
    }
    /**
     * Gets the data item for item at position.
     */
    public String getItem(int position) {
        // The adapter must be set, and position must be within 0 to getItemCount()-1.
        return (String) this.getAdapter().getItem(position);
    }
    /**
     * 获得指定项的位置，便于设置combobox当前显示项
     *
     * @param item
     * @return 指定项的位置
     */
    public int getItemPosition(String item) {
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
        if (adapter == null) {
            return -1;
        } else {
            // getPosition compares with equals, so with duplicate labels the first row wins.
            return adapter.getPosition(item);
        }
    }
    /**
     * 获得当前combobox中item的数量
     *
     * @returns item的数量
     */
    public int getItemCount() {
        // Throws NullPointerException when no adapter has been set.
        return this.getAdapter().getCount();
    }

    /**
     * 选中项的文本、位置和值
     */
	public void setSelectedText(String selectedText){
		this.selectedText = selectedText;
	}
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
	}
	public void setSelectedValue(String pSelectedValue){
		// Only records the value. The listener compares new selections with it to decide whether
		// onchange fires.
		this.selectedValue = pSelectedValue;
	}
	public String getSelectedValue(){
        return this.selectedValue;
	}
	public String getSelectedText(){
		return selectedText;
	}
    /**
     * 动态增加下拉框的一项
     *
     * @param pItem  下拉框一项
     */
    public void addItem(String pItem) {
    	@SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
    	// Adds a row to the adapter only, with no option. Selecting such a row records its text
    	// and index but leaves the value unchanged.
    	adapter.add(pItem);
    }
    
    /**
     * 动态增加下拉框的多项
     *
     * @param pItem  下拉框多项
     */
    public void addItemArray(List<String> pItem) {
    	@SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
    	for(int i=0;i<pItem.size();i++)
    		adapter.add(pItem.get(i));
    }
    
    /**
     * 动态移除下拉框的一项
     *
     * @param pItem  下拉框的一项                     
     */
    public void removeItem(String pItem) {
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
        // The position is taken before removal. A position outside the option list removes no
        // option.
        int pos = getItemPosition(pItem);
        // ArrayAdapter.remove drops the first row equal to pItem.
        adapter.remove(pItem);
        if(optionArray != null && pos >= 0 && pos < optionArray.size()){
        	optionArray.remove(pos);
        }
    }

    /**
     * 动态移除下拉框的所有项
     *
     */
    public void removeAllItem() {
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
        // Safe with no adapter; clears rows and options together.
        if(adapter != null){
        	adapter.clear();
        }
        if(optionArray != null){
            optionArray.clear();
        }
    }

    /**
     * 设置combobox初始显示项
     *
     * @param pos  初始显示项位置
     */
    public void setDefaultSelected(int pos) {
        // Moves the spinner selection. The item-selected listener may then update the selected
        // fields.
        this.setSelection(pos);
    }


    /**
     * 获取combobox是否只读
     * 
     */
    public boolean isUMComboBoxReadOnly() {
        return readonly;
    }

    /**
     * @brief 设置combobox为只读
     *
     * @param readonly  是否设置为只读
     */
    public void setUMComboBoxReadOnly(boolean readonly) {
        // Only blocks input, unlike the disabled property, which also changes the enabled state.
        this.readonly = readonly;
    }

    /**
     * 获取combobox状态 是否可见
     *
     * @returns  是否可见
     */
    public boolean isUMComboBoxVisible() {
        return visible;
    }

    /**
     * @brief 设置combobox显示和隐藏
     *
     * @param visible  combobox显示和隐藏 true显示 false隐藏
     */
    public void setUMComboBoxVisible(boolean visible) {
        this.visible = visible;
        if (visible)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.INVISIBLE);

    }

    public UMComboBox(Context context) {
        // Chains to the three-argument constructor, which already stores context in comboContext.
        this(context, null);
        this.comboContext = context;
    }

    public UMComboBox(Context context, AttributeSet attrs) {
        // android.R.attr.spinnerStyle supplies the platform's default spinner look.
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public UMComboBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.comboContext = context;
    }
    
    @Override
    public void addView(View child) {
    	// The first child lazily creates dataSource and a SpinnerAdapter around it, so later rows
    	// pick up fontsize and textcolor.
    	if(dataSource == null) {
    		dataSource = new ArrayList<String>();
    		initComboBox(dataSource, "");
    	}
    	if(optionArray == null) optionArray = new ArrayList<UMOption>();
    	// Children are not added as views. Only enabled, visible UMOption children become rows;
    	// anything else is dropped.
    	if(child instanceof UMOption){
    		UMOption option = (UMOption) child;
    		if(option.getIsEnable() && option.getVisibility() == View.VISIBLE){
    			optionArray.add(option);
        		this.addItem(option.getUMLabelText());
        		if(option.getIsSelected()){
        			// The new option is the last row, so getCount()-1 is its index. For example, a
        			// selected third option gives getCount() 3 and setDefaultSelected(2).
        			setDefaultSelected(getCount() - 1);
        			selectedValue = option.getMValue();
        		}
    		}
    	}
    }

    /* ----------------------------------------umcontrol----------------------------- */
    @Override
    public void setEvent(String pName, OnEventListener pListener) {
    	// Events and lifecycle calls are delegated to mControl.
    	mControl.setEvent(pName, pListener);
    }

    @Override
    public void init() {
        mControl.init();
    }

    @Override
    public void setup() {
        mControl.setup();
    }

    @Override
    public void setProperty(String pName, String pValue) {
        // multiple, datasource, defpos and disabled are matched case-sensitively; only readonly
        // ignores case.
        if (pName.equals("multiple")) {
            isMultiple = Boolean.valueOf(pValue);
        } else if (pName.equals("datasource")) {
        	 comboBoxDataParser(pValue);
        } else if (pName.equals("defpos")) {
            // Integer.parseInt throws NumberFormatException on non-numeric text.
            setDefaultSelected(Integer.parseInt(pValue));
        } else if(pName.equalsIgnoreCase("readonly")){
    		setUMComboBoxReadOnly(Boolean.valueOf(pValue));
        } else if (pName.equals("disabled")){
            // Only "disabled", in any case, disables and sets readonly. Any other value re-enables
            // and clears it.
            if (pValue.equalsIgnoreCase("disabled")) {
                this.setEnabled(false);
                this.readonly = true;
            } else {
                this.setEnabled(true);
                this.readonly = false;
            }
    	}
    	else {
    		mControl.setProperty(pName, pValue);
    	}
    }

    //<select><option value="option1" content="option1"/>
    //<option value="option2" content="option2"/>
    //<option value="option3" content="option3" selected="selected"/>
    //</select>
    //"{"select":[{"value":"option1","content":"option1"},{"value":"option2","content":"option2"},
    //{"value":"option3","content":"option3","selected":"selected"}]}"
    public void comboBoxDataParser(String strComboBoxData){
        // Options from the JSON are appended after any existing ones; nothing is cleared first. A
        // missing "select" array returns silently.
        if(strComboBoxData != null && strComboBoxData.length() > 0){
            try {
                JSONObject jsonobj = new JSONObject(strComboBoxData);
                JSONArray selectarr = jsonobj.optJSONArray("select");
                if(selectarr == null){ 
                	return;
                }
                for(int i = 0;i < selectarr.length();i++){
                    JSONObject option = (JSONObject) selectarr.opt(i);
                    UMOption umoption = new UMOption(comboContext);
                    // A missing value or content throws JSONException. The catch stops the loop,
                    // and earlier entries stay added.
                    umoption.setMValue(option.getString("value"));
                    umoption.setUMLabelText(option.getString("content"));
                    // Any non-null "selected" marks the option. With several marked, the last one
                    // ends up as the selection.
                    if(!option.isNull("selected")){
                        umoption.setIsSelected(true);
                        // Set before addView, so when the listener later fires for this row the
                        // value already matches and no onchange is raised.
                        selectedValue = umoption.getMValue();
                    }
                    this.addView(umoption);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setProperty(UMAttributeSet attrs) {
        if(attrs.containsKey("background-image")){
            String bufferImg = new String(attrs.pop("background-image"));
            // Resolves an image file name to a drawable resource id; only an id above 0 is used.
            nomalImg = BitmapUtil.getImageResourceIDByImageFileName(
            		this.getContext(), bufferImg);
            if(nomalImg > 0){
                this.setBackgroundResource(nomalImg);
            }
        }
        if(attrs.containsKey("pressed-image")){
            String bufferImg = new String(attrs.pop("pressed-image"));
            pressImg = BitmapUtil.getImageResourceIDByImageFileName(
            		this.getContext(), bufferImg);
        }
        // Font size and color are read here and stored for SpinnerAdapter.
        if (attrs.containsKey("font-size")) {
        	fontsize = new String(attrs.pop("font-size"));
        }
        if (attrs.containsKey("color")) {
        	textcolor = new String(attrs.pop("color"));
        }
        mControl.setProperty(attrs);
    }
    @Override
    public boolean performClick() {
        if(!readonly){
            super.performClick();
        }
        // Returns true even when readonly, so the click counts as handled but the drop-down does
        // not open.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(readonly){
            // Consuming the event while readonly stops both the image swap and the spinner's own
            // handling.
            return true;
        }   
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	if(pressImg > 0){
            		this.setBackgroundResource(pressImg);
            	}
                break;
            case MotionEvent.ACTION_UP:
            	if(nomalImg > 0){
            		this.setBackgroundResource(nomalImg);
            	}
                break;
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Keeps the same list passed to super, so items.get(position) matches the adapter's rows.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
    	List<String> items = new ArrayList<String>(){};
		Context context;
		public SpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			 items = (List<String>) objects;
			 this.context = context;
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one and inflates only when there is none.
			if(convertView == null){
				LayoutInflater inflater =  LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item,parent,false);
			}
            final TextView textViewItem = (TextView) convertView.findViewById(android.R.id.text1);
            if (fontsize != null) {
                // Row height is font size times 8 in pixels, and the text size is in sp. For
                // example, font-size "12" gives 96 px rows with 12 sp text. A non-integer value
                // throws NumberFormatException while drawing.
                textViewItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,Integer.parseInt(fontsize)*8));
                textViewItem.setTextSize(Integer.parseInt(fontsize));
            }
            textViewItem.setGravity(Gravity.CENTER_VERTICAL);
            textViewItem.setText(items.get(position));
            if (textcolor != null) {
                textViewItem.setTextColor(Color.parseColor(textcolor));
            }
            // Every drop-down row gets a white background whatever the theme.
            textViewItem.setBackgroundColor(Color.WHITE);
            return convertView;
		}
        @Override
         public View getView(int position, View convertView, ViewGroup parent) {
	        if(convertView == null){
	        	LayoutInflater inflater =  LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            
	        final TextView textViewItem = (TextView) convertView.findViewById(android.R.id.text1);
	        textViewItem.setText(items.get(position));
            if (textcolor != null) {
                textViewItem.setTextColor(Color.parseColor(textcolor));
            }
            if (fontsize != null) {
                textViewItem.setTextSize(Integer.parseInt(fontsize));
            }
	        return convertView;
        }
     }
    
	/** 下拉项选中监听，选中值变化时触发onchange事件 */
	class SpinnerOnItemSelectListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Text and index are recorded for every selection, including rows that have no option.
			String txt = parent.getItemAtPosition(position).toString();
			setSelectedText(txt);
			setSelectedIndex(position);
			// The position indexes optionArray, which assumes the adapter rows and the options
			// stay in the same order; rows past the last option have no option.
			if(optionArray != null && optionArray.size() > position){
				UMOption option = optionArray.get(position);
				boolean onChange = true;
				// A first callback at row 0 before any value is known counts as the initial
				// selection. For example, with options A and B and none marked, the value becomes
				// A with no event; picking B later raises onchange with comboxvalue B.
				if(selectedValue == null && position == 0){
					onChange = false;
				}
				// Reselecting the current value records nothing new and raises no event.
				if(selectedValue == null || !selectedValue.equals(option.getMValue())){
					setSelectedValue(option.getMValue());
					// getContext() must be a UMActivity, or the cast throws ClassCastException.
					// The args are built even when no event follows.
					UMEventArgs pArgs = new UMEventArgs((UMActivity) getContext());
					pArgs.put("comboxvalue", option.getMValue());
					if(onChange){
						mControl.onEvent("onchange", UMComboBox.this, pArgs);
					}
				}
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
			// Only logs; the selected fields keep their last values.
			Log.i("NothingSelected");
		}
	}

	/* ---------------------------------property--getter setter-------------------------- */
    @Override
    public String getProperty(String pName) {
    	// get leaves the attribute in place, so the same name can be read again.
    	return mControl.getAttributes().get(pName);
    }
    @Override
    public String getAllProperty() {
        // Returns mControl's text form of its attributes.
        return mControl.toString();
    }
    @Override
    public com.galnovex.uap.um.binder.IBinder getBinder(boolean create) {
        // Looks up a UMComboBoxBinder through mControl; create decides whether a missing one is
        // made.
        return mControl.getBinder(this, UMComboBoxBinder.class, create);
    }
    @Override
    public com.galnovex.uap.um.binder.IBinder getBinder() {
        return mControl.getBinder(this, UMComboBoxBinder.class);
    }
    @Override
    public void setBinder(IBinder binder) {
        mControl.setBinder(binder);
    }
}
