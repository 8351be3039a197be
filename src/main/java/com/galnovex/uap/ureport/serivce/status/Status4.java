/*
 * Draws a paused download row: status text, a play icon on the stop button and, when both the
 * local file size and the expected total are positive, a progress bar and a "loaded/total" size
 * line. Tapping the button stores status 3 for the task in the database and redraws the same row
 * with Status3, using the fields kept by the base build.
 */
package com.galnovex.uap.ureport.serivce.status;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.ui.Downloader;
import com.galnovex.uap.ui.ReportDb;
import com.galnovex.uap.ui.RptDownAdapter;
import com.galnovex.uap.ui.RptDownloadListener;
import com.galnovex.uap.um.base.OnCursorClickListener;

/**
 * @abstract 暂停
 */
public class Status4 extends CommonStatus {

    @Override
    public void build(RptDownAdapter p_adapter, View convertView, ReportDb db,
                      int position) {

        super.build(p_adapter, convertView, db, position);

        TextView txtStatus = ((TextView) convertView.findViewById(R.id.txtStatus));

        txtStatus.setText("暂停中……");

        TextView txtStatus2 = ((TextView) convertView.findViewById(R.id.txtStatus2));

        txtStatus2.setVisibility(View.VISIBLE);

        ImageView cmdStop = ((ImageView) convertView.findViewById(R.id.cmdStop));

        cmdStop.setImageResource(R.drawable.play);

        long filesize = Downloader.getLength(p_adapter.getContext(), task.optString("taskfile"));

        long totalfilesize = task.optLong("filesize");

        // Progress is shown only when part of the file exists and the total is known. Otherwise
        // the bar and the second status text are not touched here and keep their previous state.
        if (filesize > 0 && totalfilesize > 0) {
            ProgressBar pBar = (ProgressBar) convertView.findViewById(R.id.pBar);

            pBar.setMax((int) totalfilesize);

            pBar.setProgress((int) filesize);

            String msg2 = "";

            String strOldSize = "";

            if (totalfilesize < 0)
                strOldSize = "未知大小";
            else
                strOldSize = RptDownloadListener.getSize(totalfilesize);

            msg2 = RptDownloadListener.getSize(filesize) + "/" + strOldSize;
            txtStatus2.setText(msg2);
        }

        cmdStop.setOnClickListener(new OnCursorClickListener(position) {

            @Override
            public void onClick(View v) {
                Status3 s3 = new Status3();
                // The listener reads this object's fields, so it acts on the adapter, row and
                // position from its most recent build call.
                mDB.setTaskStatus(getTaskID(), 3);// 恢复下载

                s3.build(mAdapter, mRoot, mDB, mPosition);

            }

        });
    }

}
