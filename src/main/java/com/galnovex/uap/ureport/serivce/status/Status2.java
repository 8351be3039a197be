/*
 * Marks the row's task as status 3 in the database as soon as the row is built, then hands the
 * same row to a new Status3 to draw it.
 */
package com.galnovex.uap.ureport.serivce.status;

import android.view.View;

import com.galnovex.uap.ui.ReportDb;
import com.galnovex.uap.ui.RptDownAdapter;

import org.json.JSONObject;

public class Status2 implements IViewStatus {
    public void build(RptDownAdapter p_adapter,View convertView,ReportDb db,int position){
        JSONObject task = ((JSONObject) p_adapter.getItem(position));
        int taskid = task.optInt("taskid");
        db.setTaskStatus(taskid, 3); //开始下载
        Status3 s3 = new Status3();
        s3.build(p_adapter, convertView, db, position);
    }
}
