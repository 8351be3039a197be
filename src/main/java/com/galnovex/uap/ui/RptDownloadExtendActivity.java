/*
 * Report download screen with two lists, one for tasks still downloading and one for finished
 * tasks, both filled from one ReportDb through RptDownAdapter and swapped in and out of the
 * inherited lstReport container. onInit builds both lists. onLoad fills them, then either shows
 * the finished list when nothing is in progress or starts a polling chain. Each UpdateTaskList run
 * sends the codes of unfinished tasks to the getDownloadTaskList action, and its callback writes
 * the returned statuses into the database and refreshes the downloading list. CurrentList records
 * which list is visible, so the edit toggle acts on the right adapter.
 */
package com.galnovex.uap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.runtime.UMService;
import com.galnovex.uap.um.service.ServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class RptDownloadExtendActivity extends DownloadActivity {

	private static final int DOWNLOADING = 0;
	private static final int DOWNLOADED = 1;
	
	private ReportDb db = null;
	private ListView downList = null;
	private ListView downedList = null;
	private RptDownAdapter downApt = null;
	private RptDownAdapter downedApt = null;
	
	/**
	 * 当前显示的为下载还是下载完成
	 */
	private int CurrentList = DOWNLOADING;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	private Handler mHandler = new Handler();
	
	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		this.setDoubleExit(true);
		db = new ReportDb(this);

		downList = new ListView(this);
		downList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		downList.setDividerHeight(0);
		downList.setCacheColorHint(0);

		downApt = new RptDownAdapter(RptDownloadExtendActivity.this, db);
        
		downList.setAdapter(downApt);

		downedList = new ListView(this);
		downedList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		downedList.setDividerHeight(0);
		downedList.setCacheColorHint(0);
		
		downedList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
                                     int position, long id) {
				Intent i = new Intent(RptDownloadExtendActivity.this, (Class<?>) null);
				// The row id supplied by downedApt is passed on as the taskid extra.
				i.putExtra("taskid", id);
				startActivity(i);
			}
		});

		downedApt = new RptDownAdapter(this, db);
		downedList.setAdapter(downedApt);

		this.switchToDownloading();
		
	}

	/**
	 * 切换到正在下载
	 * 
	 */
	private void switchToDownloading() {
		// The button for the visible list is disabled and given the toggle_down image, while the
		// other is enabled with toggle_up; editing is reset to off and the header reads 编辑 again.
		cmdDown.setEnabled(false);
		cmdDown.setProperty("background-image", "toggle_down");
		cmdDown2.setEnabled(true);
		cmdDown2.setProperty("background-image", "toggle_up");
		lstReport.removeAllViews();
		downApt.setEditable(false);
		header_cmdnext.setProperty("value", "编辑");
		lstReport.addView(this.downList);
		CurrentList = DOWNLOADING;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the downloads run by the downloading adapter whenever the screen leaves the
		// foreground.
		downApt.stopAll();
	}

	/**
	 * 切换到下载完成
	 */
	private void switchToDownloaded() {
		cmdDown.setEnabled(true);
		cmdDown.setProperty("background-image", "toggle_up");
		cmdDown2.setEnabled(false);
		cmdDown2.setProperty("background-image", "toggle_down");
		lstReport.removeAllViews();
		downedApt.setEditable(false);
		header_cmdnext.setProperty("value", "编辑");
		lstReport.addView(this.downedList);
		CurrentList = DOWNLOADED;
		this.updateDownloadData(true);
	}

	@Override
	public void onLoad() {
		super.onLoad();
		this.updateDownloadData(true);
		
		// With no current task there is nothing to poll; otherwise the first poll runs after 500
		// ms with count 100, using the HOST value from the umservice_configure preferences or an
		// empty string.
		if (downApt.getCount() < 1) {
			this.switchToDownloaded();
		} else {
			//如果有正在下载
			mHandler.postDelayed(new UpdateTaskList(false,100 ,this.getSharedPreferences("umservice_configure", 0).getString("HOST", "")), 500);
		}
	}
	
	
	/**
	 * A run with count n posts a new run with n - 1 after 6000 ms, so starting at 100 gives at
	 * most 101 runs; the chain ends early once a run finds no task below status 3. Only the first
	 * run is asynchronous, and follow-ups pass isSync true.
	 */
	private class UpdateTaskList implements Runnable{
		private int count = 100;
		private boolean isSync = false;
		//HOST地址
		private String mMAIP = "";
		public UpdateTaskList(boolean isSync,int count,String maip)
		{
			this.isSync = isSync;
			this.count = count;
			this.mMAIP = maip;
			if(mMAIP == null)
			{
				mMAIP = "";
			}
			
		}
		@Override
		public void run() {
			//防止空
			JSONArray d = db.getTasks("status<3  order by beginDate desc");
			if (d == null || d.length() < 1)
				return;

			UMEventArgs args = new UMEventArgs(RptDownloadExtendActivity.this);
			args.put("viewid", "com.galnovex.uap.u8.ReportController");
			args.put("maip", this.mMAIP);
			args.put("action", "getDownloadTaskList");
			String taskCodes = "";
			for (int i = 0; i < d.length(); i++) {
				taskCodes += "," + d.optJSONObject(i).optString("taskcode");
			}
			// substring(1) drops the leading comma, e.g. codes A and B build ",A,B" and send
			// "A,B"; d is known to be non-empty here.
			args.put("taskid", taskCodes.substring(1));
			args.put("callback_object", new ServiceCallback() {

				@Override
				public void execute(JSONObject result) {
					UMEventArgs args = new UMEventArgs(RptDownloadExtendActivity.this);
					args.put("result", result);
					actionUpdateTaskStatus(null,args);
				}

				@Override
				public void error(String errorMsg, String errorCode) {
					Log.d("RptDownloadExtendActivity", errorMsg + ":" + errorCode);
				}
				
			});
			args.put("contextmapping", "result");
			args.put("sync", this.isSync ? "true" : "false");
			UMService.callAction(args);
			if(count >0)
			{
				mHandler.postDelayed(new UpdateTaskList(true,count -1 ,this.mMAIP), 6000);
			}
		}
		
	};

	/**
	 *  更新下载数据
	 * @param andFinish 是否更新下载完成列表数据
	 */
	private void updateDownloadData(boolean andFinish) {
		// andFinish false refreshes only the downloading list, which is all the poll callback
		// needs.
		JSONArray data = db.getCurrentTasks();
		downApt.setData(data);

		if (andFinish) {
			downedApt.setData(db.getFinishTasks());
		}
	}

	/**
	 * 更新任务下载状态
	 * 
	 * @param args
	 */
	public void actionUpdateTaskStatus(View view, UMEventArgs args) {
		// Expects a task array whose entries carry taskID, status and url. Without the array
		// nothing is written and no list is refreshed, and null entries are skipped.
		JSONArray tasks = args.getJSONObject("result").optJSONArray("task");
		if (tasks == null) {
			return;
		}

		JSONObject fields = null;
		for (int i = 0; i < tasks.length(); i++) {
			fields = tasks.optJSONObject(i);
			// 更新任务的下载状态
			if(fields!= null)
			{
				db.setTaskStatusByTaskCode(fields.optString("taskID"),
						fields.optInt("status"), fields.optString("url"));
			}
			
		}

		this.updateDownloadData(false);
	}

	@Override
	public void onDatabinding() {
		super.onDatabinding();
	}

	@Override
	public void actionOpenRptDownload(View view, UMEventArgs args) {
		this.switchToDownloading();
	}

	@Override
	public void actionOpenRptDowned(View view, UMEventArgs args) {
		this.switchToDownloaded();
	}

	/**
	 * 切换编辑状态
	 */
	@Override
	public void actionSwitchEditList(View view, UMEventArgs args) {
		RptDownAdapter listAdapter = null;
		// Toggles editing on whichever list CurrentList says is showing, and mirrors the new state
		// on the header button label.
		if (CurrentList == DOWNLOADING) {
			listAdapter = downApt;
		} else {
			listAdapter = downedApt;
		}

		listAdapter.setEditable(!listAdapter.isEditable());
		if (listAdapter.isEditable()) {
			header_cmdnext.setText("取消");
		} else {
			header_cmdnext.setText("编辑");
		}
	}
}
