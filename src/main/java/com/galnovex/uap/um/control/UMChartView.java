/*
 * Adapts a chart view to a string-keyed property interface. setProperty sends each known name to a
 * chart setter and passes any other name to mControl. The datasource property is JSON text that
 * ChartDataParser turns into a list of chartdata series; it hands the list to setSerisedata and
 * then redraws. Binder lookups and setting go to mControl, with UMChartViewBinder as the binder
 * type.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.chartdata;
import com.galnovex.uap.um.base.umpchartview;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMChartViewBinder;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMChartView extends umpchartview implements IBindingAble{

	/**
	 * Holds the value of the id property, and stays null until setProperty receives that name.
	 */
	private String mId = null;
	/**
	 * Series from the last datasource parse. It is created on the first parse and cleared, not
	 * replaced, on later ones.
	 */
	private List<chartdata> list = null;
	int halign;
	int valign;
	public UMChartView( Context context) {
		super(context);
	}

	public UMChartView( Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UMChartView( Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	public String getMId() {
		return mId;
	}
	@Override
	public void setProperty(String pName, String pValue) {
		// Only id is matched case-sensitively. Every other name below is compared ignoring case.
		if ( pName.equals("id") ){
			mId = new String(pValue);
		} else if(pName.equalsIgnoreCase("datasource")){
			ChartDataParser(pValue);			
		}else if(pName.equalsIgnoreCase("dockstylename")){
			setDockStyleName(pValue);
		}else if(pName.equalsIgnoreCase("appearancename")){
			setAppearanceName(pValue);
		}else if(pName.equalsIgnoreCase("palettename")){
			setPaletteName(pValue);
		}else if(pName.equalsIgnoreCase("useanimation")){
			// ignored
		}
		else if(pName.equalsIgnoreCase("type")){
			// ignored
		}
		else if(pName.equalsIgnoreCase("rotated")){
			// Boolean.valueOf gives true only for "true" in any case; any other text, including
			// null, gives false.
			setRotated(Boolean.valueOf(pValue));
		}
		else if(pName.equalsIgnoreCase("ishittestenabled")){
			setIsHitTestEnabled(Boolean.valueOf(pValue));
		}
		else if(pName.equalsIgnoreCase("axisxlabelangle")){
			// Float.valueOf throws NumberFormatException on non-numeric text, and nothing here
			// catches it.
			setAxisXLabelAngle(Float.valueOf(pValue));
		}
		else if(pName.equalsIgnoreCase("axisylabelangle")){
			setAxisYLabelAngle(Float.valueOf(pValue));
		}
		else if(pName.equalsIgnoreCase("begintext")){
			setBeginText(pValue);
		}
		else if(pName.equalsIgnoreCase("endtext")){
			setEndText(pValue);
		}
		else if (pName.equalsIgnoreCase("seriespointhited")) {
			// ignored
		}
		else if (pName.equalsIgnoreCase("background-color")) {
			// Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name, and
			// throws IllegalArgumentException otherwise.
			this.setBackgroundColor(Color.parseColor(pValue));
		}
		else if (pName.equalsIgnoreCase("background-img")) {
			this.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.loadIdImage(pValue, getContext())));
		}
		else
		{
			// Names not matched above reach mControl. The three names marked ignored are swallowed
			// and never get here.
			mControl.setProperty(pName,pValue);
		}
	}

	/**
	 * Expects
	 * {"ChartData":[{"seriseName":..,"chartType":int,"data":[{"key":..,"value":..,"id":..}]}]}.
	 * For example, one series with two data entries yields one chartdata whose key, value and id
	 * arrays each have length 2.
	 */
	public void ChartDataParser(String strChartData){
		if (list == null){
			list = new ArrayList<com.galnovex.uap.um.base.chartdata>();
		}else{
			 list.clear();
		}
		// Null or empty text leaves the list empty and skips both setSerisedata and invalidate.
		if(strChartData != null && strChartData.length() > 0){
			try {
				JSONObject jsonobj = new JSONObject(strChartData);
				JSONArray jsonArray = jsonobj.getJSONArray("ChartData");
				for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjTemp = (JSONObject) jsonArray.opt(i);
                    chartdata chartdata = new chartdata();
                    chartdata.setSeriseName(jsonObjTemp.getString("seriseName"));
                    chartdata.setChartType(jsonObjTemp.getInt("chartType"));
                    JSONArray dataarray = jsonObjTemp.getJSONArray("data");
                    List<String> mkey = new ArrayList<String>();
                    List<String> mvalue = new ArrayList<String>();
                    List<String> mid = new ArrayList<String>();
                    for(int j = 0;j<dataarray.length();j++){
                    	JSONObject dataobject = dataarray.getJSONObject(j);
                    	String key = dataobject.getString("key");
                    	String value = dataobject.getString("value");
                    	mkey.add(key);
                    	mvalue.add(value);
                    	// id is optional. A missing one is stored as an empty string, so the id
                    	// array stays index-aligned with the key and value arrays.
                    	try {
                    		String id = dataobject.getString("id");
                    		mid.add(id);
                    	} catch (Exception e) {
                    		mid.add("");
                    	}
                    }
                    String[] keyarr = mkey.toArray(new String[mkey.size()]);
                    String[] valuearr = mvalue.toArray(new String[mvalue.size()]);
                    String[] idarr = mid.toArray(new String[mid.size()]);
                    chartdata.setKeyArr(keyarr);
                    chartdata.setValueArr(valuearr);
                    chartdata.setId(idarr);
                    list.add(chartdata);
				}
                // Reached only when every series parses. A JSONException anywhere leaves the list
                // cleared or partly filled and skips setSerisedata and the redraw.
                setSerisedata(list);
                this.invalidate();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}	
	
	@Override
	public void setProperty(UMAttributeSet set) {
		mControl.setProperty(set);
	}

	@Override
	public String getProperty(String pName) {
		// Returns null for every name; values are not read back.
		return null;
	}
	

	@Override
	public com.galnovex.uap.um.binder.IBinder getBinder(boolean create) {
		// The create flag goes to mControl, which decides whether a missing UMChartViewBinder is
		// made.
		return mControl.getBinder(this, UMChartViewBinder.class, create);
	}
	
	@Override
	public com.galnovex.uap.um.binder.IBinder getBinder() {
		return mControl.getBinder(this, UMChartViewBinder.class);
	}
	
	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}
}
