/*
 * Row state that shows only the title fields set by the base build and leaves every other widget
 * of the row as it was.
 */
package com.galnovex.uap.ureport.serivce.status;

import android.view.View;

import com.galnovex.uap.ui.ReportDb;
import com.galnovex.uap.ui.RptDownAdapter;

public class Status6 extends CommonStatus {

    @Override
    public void build(RptDownAdapter p_adapter, View convertView, ReportDb db,
                      int position) {
        super.build(p_adapter, convertView, db, position);
    }
}
