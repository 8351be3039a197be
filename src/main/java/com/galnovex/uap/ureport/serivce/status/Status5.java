/*
 * Draws a finished download row: it swaps the button icon, removes the progress bar and shows the
 * download date, taken from the task's begindate in the database.
 */
package com.galnovex.uap.ureport.serivce.status;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.ui.ReportDb;
import com.galnovex.uap.ui.RptDownAdapter;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @abstract 完成
 */
public class Status5 extends CommonStatus {

    @Override
    public void build(RptDownAdapter p_adpater, View convertView,
                      ReportDb db, int position) {
        super.build(p_adpater, convertView, db, position);

        ((ImageView) convertView.findViewById(R.id.cmdStop))
                .setImageResource(R.drawable.arr2);

        ((ProgressBar) convertView.findViewById(R.id.pBar))
                .setVisibility(View.GONE);

        TextView txtStatus = ((TextView) convertView
                .findViewById(R.id.txtStatus));

        // Looks the task up again by its ID. If no record matches, the status text keeps whatever
        // it had before.
        JSONArray temp = mDB.getTasks("taskid=" + getTaskID());

        if (temp.length() > 0) {
            try {
                JSONObject item = (JSONObject) temp.getJSONObject(0);
                // begindate is taken as epoch milliseconds and formatted in the device locale. A
                // missing value gives 0, the start of the epoch.
                long d1 = (Long) item.optLong("begindate");
                Date datetime1 = new Date(d1);
                String d = "下载日期：" + datetime1.toLocaleString();
                txtStatus.setText(d);

            } catch (JSONException e) {

                // A failure here only logs the stack trace, and the status text is left unchanged.
                e.printStackTrace();
            }
        }

    }
}
