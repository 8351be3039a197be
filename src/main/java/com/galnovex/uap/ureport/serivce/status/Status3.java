/*
 * Shows a report task's list row in its downloading state and starts or reuses the task's
 * download. With a non-empty URL it gives the task a file name, sets its status to 3 and runs a
 * Downloader writing under the app's database directory. The adapter keeps a runner per task ID,
 * so a rebuilt row reuses a live download and the stop button can cancel it, then redraw the row
 * as Status4.
 */
package com.galnovex.uap.ureport.serivce.status;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.ui.Downloader;
import com.galnovex.uap.ui.ReportDb;
import com.galnovex.uap.ui.RptDownAdapter;
import com.galnovex.uap.ui.RptDownloadListener;
import com.galnovex.uap.um.base.OnCursorClickListener;
import com.galnovex.uap.um.common.Common;

import java.util.UUID;

import org.json.JSONException;

/**
 * @abstract 下载中
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Status3 extends CommonStatus {

	@Override
	public void build(RptDownAdapter adapter, View convertView, ReportDb db,
			int position) {
		// Runs first, since task, mDB, mAdapter and mContext are read below but are never set in
		// this class.
		super.build(adapter, convertView, db, position);

		TextView txtStatus = (TextView) convertView
				.findViewById(R.id.txtStatus);
		txtStatus.setText("准备下载中……");

		((TextView) convertView.findViewById(R.id.txtStatus2))
				.setVisibility(View.VISIBLE);

		ImageView cmdStop = ((ImageView) convertView
				.findViewById(R.id.cmdStop));
		cmdStop.setImageResource(R.drawable.pause);

		String url = task.optString("url");
		
		if (Common.isEmpty(url)) {
			// In this case no download starts, no runner is stored and the stop button gets no
			// handler.
			txtStatus.setText("无效的URL");
		} else {
			RptDownloadListener listener = new RptDownloadListener(convertView, mDB, getTaskID());
			Downloader newObject = new Downloader(mContext, listener);
			String taskfile = task.optString("taskfile");
			if (Common.isEmpty(taskfile)) {
				// A missing name becomes "uap_" plus the 32 hex digits of a random UUID without
				// its dashes, then ".db"; if storing it in task fails, the name is still used for
				// this run.
				taskfile = "uap_"
						+ UUID.randomUUID().toString().replace("-", "") + ".db";
				try {
					task.put("taskfile", taskfile);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			//设置成下载中
			mDB.setTaskStatus(getTaskID(), 3,taskfile);
			// the task file sits with the databases, where Status4 measures it and removeTask deletes it
			String path = mContext.getDatabasePath(taskfile).getPath();
			Downloader running = mAdapter.getRunners(getTaskID());
			if (running != null && !running.isCancelled() && running.getStatus() != AsyncTask.Status.FINISHED) {
				// the row is built again while its task downloads: that download goes on, as a
				// second one would write into the same file, and shows its progress in this row
				newObject = running;
				running.setProgressListener(listener);
			} else if (Build.VERSION.SDK_INT >= 11) {
				newObject.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
								path, url });

			} else {
				newObject.execute(new String[] { path, url });
			}

			// Stores the reused or the new runner; the stop handler looks it up again when
			// clicked.
			mAdapter.putRunner(getTaskID(), newObject);

			cmdStop.setOnClickListener(new OnCursorClickListener(position) {

				@Override
				public void onClick(View v) {
					mDB.setTaskStatus(getTaskID(), 4);
					Downloader mDownloader=mAdapter.getRunners(getTaskID());
					if (mDownloader!=null) {
						mDownloader.cancel(true);
					}					
					Status4 s4 = new Status4();
					s4.build(mAdapter, mRoot, mDB, mPosition);

				}

			});
		}
	}
}
