/*
 * A grid control on TableBase that fills its rows from a cached database query in createView, or
 * takes row, column, cell and merge settings as JSON through setProperty. The setProperty(String,
 * String) method unescapes each value and dispatches on its name. The plain names "columns",
 * "rows", "merges" and "cells" only store the raw JSON in the activity's UM context. The "bind-*"
 * names parse the JSON and apply it to the table. Each call that does not throw ends by recording
 * the name and value in the shared ThirdControl, and getProperty, events, init, setup and the
 * binders are served from there.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.database.Cursor;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTableBinder;
import com.galnovex.uap.um.control.table.TableBase;
import com.galnovex.uap.um.control.table.style.StyleFactory;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.UMDataBase;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMTable extends TableBase implements UMThirdControl, IBindingAble {
    private UMLabel tv;
    /**
     * The query that createView runs. It has package access, so code in the same package can
     * change it before createView is called.
     */
    String sql = "select * from ReportDataItemCache;";
    private UMDataBase umDB;
    private Cursor c;
    /**
     * Holds the attribute map that getProperty and getAllProperty read. It is kept up to date only
     * by the last step of setProperty(String, String).
     */
    protected ThirdControl mControl = new ThirdControl(this);
    private Context context;

    public UMTable(Context context) {
        super(context);
        this.context = context;
        // Goes through the "style" branch of setProperty, so the default style comes from
        // StyleFactory and "style" is recorded in mControl from the start.
        setProperty("style","default");
    }

    /**
     * Builds one JSON object per cursor row, keyed by column number ("0", "1", ...) as the table
     * reads its cells, and adds each one as a row. The first column is fixed and the first row is
     * the header.
     */
    public void createView() {
        umDB = new UMDataBase(context);
        umDB.openDB("U8abcdefg.db");
        // The cursor comes from the static UMDataBase.querySql and not from the umDB instance. The
        // database is opened again on every createView call.
        c = UMDataBase.querySql(sql);
        int rowCount = c.getCount();
        int columnCount = c.getColumnCount();
        // The column count has to be set before any row is added. With one fixed column and one
        // header row, the first column of the query stays pinned and the first result row acts as
        // the header.
        this.setColumn(columnCount);
        this.setFixedColumn(1);
        this.setHeadRow(1);
        Log.v("tag", "rowCount:" + rowCount + "  columnCount:" + columnCount);
        // With zero rows nothing is added and the table keeps only the layout set above.
        if (c != null && rowCount>0) {
            c.moveToFirst();
            JSONObject json ;
            try {
                json = new JSONObject();
                JSONArray  jsonArray = new JSONArray();
                // A do/while is used because moveToFirst has already placed the cursor on row one.
                // For a 3-column row ("a", "b", "c") the object is {"0":"a","1":"b","2":"c"}.
                do{
                    json = new JSONObject();
                    for (int i=0;i<columnCount;i++)
                    {
                        json.put(String.valueOf(i),c.getString(i));
                    }
                    jsonArray.put(json);
                }
                while (c.moveToNext() );


                Log.v("json", jsonArray.toString());
                if(jsonArray.length()<1)
                    removeTableRefreshEvent();//如果表格没有内容，则表格上拉懒加载不被允许
                for(int i=0;i<jsonArray.length();i++)
                {
                    addRow(jsonArray.getJSONObject(i),0);
                }
            } catch (JSONException e) {
                // A JSONException here skips any rows not yet added and is only printed, so
                // createView still returns normally.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void setProperty(String name, String value) {
        // Turns escaped quotes into plain ones so JSON given as an attribute string can be parsed:
        // {\"merge\":[]} becomes {"merge":[]}.
        value = value.replace("\\\"", "\"");
        // This check is separate from the chain below, so "table-style" still reaches mControl.
        // Any value other than "table", including an empty one, switches to card layout.
        if (name.equalsIgnoreCase("table-style")) {
            if (value.equalsIgnoreCase("table")) {
                switchToTable();
            } else {
                switchToCard();
            }
        }
        if(name.equalsIgnoreCase("column"))
        {
            super.setColumn(Integer.parseInt(value));
        }
        else if(name.equalsIgnoreCase("fixedColumn"))
        {
            int nValue = Integer.parseInt(value);

            // The fixed column count, header rows, column width and row height each go both to
            // tableInfo and to the base class, so the two stay in step.
            tableInfo.setFixedColumn(nValue);
            super.setFixedColumn(nValue);


        }
        else if(name.equalsIgnoreCase("headerRow"))
        {
            super.setHeadRow(Integer.parseInt(value));
            tableInfo.setHeaderRow(Integer.parseInt(value));
        }
        else if(name.equalsIgnoreCase("columnWidth"))//默认
        {
            int width = UMAttributeHelper.getSize(value);
            super.setDefaultColumnWidth(width);//默认
            tableInfo.setColumnWidth(width);
        }
        else if(name.equalsIgnoreCase("rowHeight"))
        {
            int height = UMAttributeHelper.getSize(value);
            super.setDefaultRowHeight(height);
            tableInfo.setRowHeight(height);
        }
        else if(name.equalsIgnoreCase("style"))
        {
            // setStyle is called statically on TableBase, not on this instance.
            TableBase.setStyle(StyleFactory.getStyle(value));
        }
        else if(name.equalsIgnoreCase("columns")){
            // These four names only stash the JSON in the UM context, under keys such as
            // "tabledata_bind-columns". Nothing changes on screen until the matching "bind-*" name
            // is set.
            this.bindPush("bind-columns", value);
        }else if(name.equalsIgnoreCase("rows"))
        {
            this.bindPush("bind-rows", value);
        }
        else if(name.equalsIgnoreCase("merges"))
        {
            this.bindPush("bind-merges", value);
        }
        else if(name.equalsIgnoreCase("cells"))
        {
            this.bindPush("bind-cells",value);
        }
        else if(name.equalsIgnoreCase("bind-columns"))
        {
            // A parse failure in any of these handlers is thrown as an Error. An Error is not an
            // Exception, so callers that catch Exception do not catch it, and mControl is not
            // updated.
            this.pushColumns(value);
        }else if(name.equalsIgnoreCase("bind-rows"))
        {
            this.pushRows(value);
        }else if(name.equalsIgnoreCase("bind-merges"))
        {
            this.mergeCell(value);
        }
        else if(name.equalsIgnoreCase("bind-cells"))
        {
            this.pushCells(value);
        }

        mControl.setProperty(name, value);
    }

    /**
     * Assumes the view's context is a UMActivity; any other context type fails the cast. The null
     * check only covers a null context.
     */
    private void bindPush(String type,String data){
        UMActivity act = (UMActivity)this.getContext();
        if(act!=null){
            act.getUMContext().setValue("tabledata_"+type, data);
        }
    }

    /**
     * Each entry's "row" key gives the row index, read with optInt, so a missing key means row 0.
     * Each other key is applied as a string, so {"row":2,"base-color":"#00ff00"} calls
     * setRowProperty(2, "base-color", "#00ff00"). Entries that are not objects are skipped.
     */
    private void pushRows(String json) throws Error {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // A missing "row" array makes getJSONArray throw, which ends up as the Error below.
            JSONArray jsonArray = jsonObj.getJSONArray("row");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject row = jsonArray.optJSONObject(i);
                if(row!=null){
                    int index = row.optInt("row");
                    Iterator<?> iterator = row.keys();
                    while(iterator.hasNext()){
                        String attr = iterator.next().toString();
                        if(attr.equalsIgnoreCase("row"))
                            continue;
                        String value = row.getString(attr);
                        this.setRowProperty(index, attr, value);
                    }
                }
            }
        }catch(Exception e){
            throw new Error(e);
        }
        //{"row": [{"row": 1, "base-color": "#0000ff"}, {"row": 2, "base-color": "#00ff00", "triple-color": "#0000ff"}], "title": "2013年迪拜旅游排行榜"}
    }

    /**
     * Works like pushRows, but reads the "column" array and uses "col" as the index key, which
     * defaults to 0 when missing.
     */
    private void pushColumns(String json) throws Error {
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.getJSONArray("column");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject row = jsonArray.optJSONObject(i);
                if(row!=null){
                    int index = row.optInt("col");
                    Iterator<?> iterator = row.keys();
                    while(iterator.hasNext()){
                        String attr = iterator.next().toString();
                        if(attr.equalsIgnoreCase("col"))
                            continue;
                        String value = row.getString(attr);
                        this.setColumnProperty(index, attr, value);
                    }
                }
            }
        }catch(Exception e){
            throw new Error(e);
        }
        //{"column": [{"col": 1, "base-color": "#0000ff"}, {"col": 2, "base-color": "#00ff00", "triple-color": "#0000ff"}], "title": "2013年迪拜旅游排行榜"}
    }

    private void pushCells(String json) throws Error {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Each cell needs both indexes, and each defaults to 0 when missing. Note that
            // setCellProperty takes the column first and then the row.
            JSONArray jsonArray = jsonObj.getJSONArray("cell");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject cell = jsonArray.optJSONObject(i);
                if(cell!=null){
                    int col = cell.optInt("col");
                    int row = cell.optInt("row");
                    Iterator<?> iterator = cell.keys();
                    while(iterator.hasNext()){
                        String attr = iterator.next().toString();
                        if(attr.equalsIgnoreCase("col") || attr.equalsIgnoreCase("row"))
                            continue;
                        String value = cell.getString(attr);
                        this.setCellProperty( col, row, attr, value);
                    }
                }
            }
            //{"cell": [{"row": 1,"col":1, "base-color": "#0000ff"}, {"col": 2, "base-color": "#00ff00", "triple-color": "#0000ff"}], "title": "2013年迪拜旅游排行榜"}
        } catch(Exception e){
            throw new Error();
        }
    }

    private void mergeCell(String json) throws Error {
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.optJSONArray("merge");
            // An input with no "merge" array is treated as nothing to merge and returns quietly.
            if(jsonArray==null) return;
            for(int i=0;i<jsonArray.length();i++){
                JSONObject merge = jsonArray.getJSONObject(i);
                // Every entry must have integer col, row and span, or getInt throws. For example,
                // {"col":1,"row":2,"span":2} calls merge(1, 2, 2).
                this.merge(merge.getInt("col"), merge.getInt("row"), merge.getInt("span"));
            }
            //{"merge": [{ "col": 1, "row": 2, "span": 2},{ "col": 2, "row": 2, "span": 2}], "title": "2013年迪拜旅游排行榜"}
        }catch(Exception e){
            throw new Error(e);
        }
    }

    @Override
    public void setProperty(UMAttributeSet prop) {
        // Shared attributes are applied first. Each name then goes through the table's own
        // setProperty, in the key set's iteration order, which also records it in mControl.
        UMAttributeHelper.setProperty(this, prop);


        Set<String> nameSet = prop.keySet();
        for (String name : nameSet) {
            String value = prop.get(name);
            this.setProperty(name, value);
        }
    }

    @Override
    public void setEvent(String event, OnEventListener listener) {
        // The refresh listener is attached to both the mRight and mFixed panes, so a pull on
        // either one fires it. Every event, including this one, is also registered with mControl.
        if (event.equalsIgnoreCase("ondownrefresh")) {
            mRight.setOnRefresh(listener);
            mFixed.setOnRefresh(listener);
        }
        mControl.setEvent(event, listener);
    }

    @Override
    public void init() {
        mControl.init();
    }

    @Override
    public void setup() {
        // The base table is set up before mControl.
        super.setup();
        mControl.setup();
    }

    @Override
    public String getProperty(String name) {
        // Returns the value as stored after unescaping. A property whose handling threw is absent.
        return mControl.getAttributes().get(name);
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }

    @Override
    public IBinder getBinder(boolean process) {
        return mControl.getBinder(this, UMTableBinder.class, process);
    }

    @Override
    public IBinder getBinder() {
        return mControl.getBinder(this, UMTableBinder.class);
    }

    @Override
    public void setBinder(IBinder binder) {
        mControl.setBinder(binder);
    }
}
