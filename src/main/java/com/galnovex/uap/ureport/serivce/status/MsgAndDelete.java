/*
 * Shows a fixed message, given at construction, as a row's status text after the base titles are
 * filled. It hides the second status line while keeping its space, and removes the stop button
 * from the layout entirely.
 */
package com.galnovex.uap.ureport.serivce.status;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.ui.ReportDb;
import com.galnovex.uap.ui.RptDownAdapter;

public class MsgAndDelete extends CommonStatus {

    private String mMessage = "";

    public MsgAndDelete(String p_message) {
        mMessage = p_message;
    }

    @Override
    public void build(RptDownAdapter p_adapter, View convertView, ReportDb db,
                      int position) {

        super.build(p_adapter, convertView, db, position);

        ((TextView) convertView.findViewById(R.id.txtStatus)).setText(mMessage);

        ((TextView) convertView.findViewById(R.id.txtStatus2))
                .setVisibility(View.INVISIBLE);


        ((ImageView) convertView.findViewById(R.id.cmdStop))
                .setVisibility(View.GONE);

    }

}
