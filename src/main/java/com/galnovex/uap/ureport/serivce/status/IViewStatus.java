/*
 * Contract for objects that fill one list row view for the adapter item at a position.
 */
package com.galnovex.uap.ureport.serivce.status;

import android.view.View;

import com.galnovex.uap.ui.ReportDb;
import com.galnovex.uap.ui.RptDownAdapter;

public interface IViewStatus {
	public abstract void build(RptDownAdapter p_adapter, View convertView,
			ReportDb db, int position);

}
