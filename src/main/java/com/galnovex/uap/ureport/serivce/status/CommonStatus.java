/*
 * Base row builder: takes the adapter item at a position as a JSON task, writes its title and
 * title2 into the row, and keeps the adapter, its context, the row view, the database and the
 * position in protected fields. Subclasses call super.build first, then set the status widgets,
 * and their click listeners read these fields later.
 */
package com.galnovex.uap.ureport.serivce.status;

import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.ui.ReportDb;
import com.galnovex.uap.ui.RptDownAdapter;
import com.galnovex.uap.um.core.UMActivity;

import org.json.JSONObject;

public class CommonStatus implements IViewStatus {

    protected  org.json.JSONObject task = null;
    protected ReportDb mDB = null;
    protected int mPosition = -1;
    protected String key = "";
    protected View mRoot = null;
    protected UMActivity mContext = null;
    protected RptDownAdapter mAdapter = null;

    @Override
    public void build(RptDownAdapter p_adapter, View convertView, ReportDb db, int position) {

        mAdapter = p_adapter;

        mContext = mAdapter.getContext();

        key = "" + position;

        mDB = db;

        mRoot = convertView;

        mPosition = position;

        task = ((JSONObject) mAdapter.getItem(position));

        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(task
                .optString("title"));

        ((TextView) convertView.findViewById(R.id.txtTitle2)).setText(task
                .optString("title2"));

    }

    /**
     * 获取当前任务ID
     */
    protected int getTaskID() {
        // Reads taskid from the item stored by build and gives 0 if it is absent; calling this
        // before build fails because task is still null.
        return task.optInt("taskid");
    }
}
