/*
 * Backs a list of download tasks held as JSON objects. Each row's status is read fresh from
 * ReportDb by task id, not taken from the stored JSON. Statuses 2 to 5 each get their own builder,
 * and every other status gets a MsgAndDelete with a message; each builder receives this adapter,
 * the row view, the database and the position. Downloader tasks are kept by task id through
 * putRunner, so deleteTask and stopAll can cancel them. In edit mode each row gets a delete button
 * that asks for confirmation, calls the service action and then removes the task locally.
 */
package com.galnovex.uap.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.base.OnCursorClickListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMService;
import com.galnovex.uap.um.service.ServiceCallback;
import com.galnovex.uap.ureport.serivce.status.MsgAndDelete;
import com.galnovex.uap.ureport.serivce.status.Status2;
import com.galnovex.uap.ureport.serivce.status.Status3;
import com.galnovex.uap.ureport.serivce.status.Status4;
import com.galnovex.uap.ureport.serivce.status.Status5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RptDownAdapter extends BaseAdapter implements ServiceCallback {

	private List<JSONObject> data = null;
	private UMActivity context = null;
	private ReportDb db = null;
	private boolean isEditable = false;

	public RptDownAdapter(UMActivity act, ReportDb db) {
		data = new ArrayList<JSONObject>();
		context = act;
		this.db = db;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean editable) {
		// Refreshes only on a real change, since each row's delete button depends on this flag.
		if (isEditable != editable) {
			isEditable = editable;
			dataChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		Object e = data.get(position);
		// setData stores null for any element that is not an object; returning an empty object
		// here lets getItemId and getTaskID read taskid 0 instead of failing.
		if (e == null) {
			return new JSONObject();
		}
		return e;
	}

	@Override
	public long getItemId(int position) {
		JSONObject task = (JSONObject) getItem(position);
		return task.optInt("taskid");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {
		View v = context.getLayoutInflater().inflate(R.layout.uapdownload, null);
		ImageView cmd = (ImageView) v.findViewById(R.id.cmdDelete);
		if (isEditable()) {
			// The row position is handed to the listener and read back with getPosition once the
			// dialog is confirmed.
			cmd.setOnClickListener(new OnCursorClickListener(position) {
				@Override
				public void onClick(View view) {
					context.showMessage("\u786e\u8ba4\u5220\u9664", "\u786e\u5b9a\u5220\u9664\u5f53\u524d\u4efb\u52a1\uff1f", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteTask(getPosition());
						}
					}, null);
				}
			});
		} else {
			cmd.setVisibility(View.GONE);
		}

		// pause, resume and finish move a task on in the database after the list was read
		int status = db.getTaskStatus(getTaskID(position));
		TextView tv = (TextView) v.findViewById(R.id.txtStatus);
		MsgAndDelete statustag = null;
		// Statuses 0, 1, 6 and any unknown value all go through MsgAndDelete; only the message
		// text differs.
		switch (status) {
		case 1:// 排队
			statustag = new MsgAndDelete("\u670d\u52a1\u5668\u6570\u636e\u51c6\u5907\u4e2d\u2026\u2026");
			statustag.build(this, v, db, position);
			break;
		case 0:// 排队
			statustag = new MsgAndDelete("\u670d\u52a1\u5668\u521d\u59cb\u5316\u4e2d\u2026\u2026");
			statustag.build(this, v, db, position);
			break;
		case 2:// 预下载
			Status2 tag = new Status2();
			tag.build(this, v, db, position);
			break;
		case 3:// 正在下载
			Status3 tag3 = new Status3();
			tag3.build(this, v, db, position);
			break;
		case 4:// 下载暂停
			Status4 tag4 = new Status4();
			tag4.build(this, v, db, position);
			break;
		case 5:// 下载完成
			Status5 tag5 = new Status5();
			tag5.build(this, v, db, position);
			break;
		case 6:// 任务失效
			statustag = new MsgAndDelete("\u4efb\u52a1\u5df2\u5931\u6548\uff0c\u8bf7\u5220\u9664");
			statustag.build(this, v, db, position);
			break;
		default:// 其他未知
			statustag = new MsgAndDelete("\u672a\u77e5\u7684\u4efb\u52a1\u72b6\u6001");
			statustag.build(this, v, db, position);
			break;
		}
		return v;
	}

	/**
	 * 用任务列表替换当前数据
	 * 
	 * @param dataJS
	 */
	public void setData(JSONArray dataJS) {
		data.clear();
		for (int i = 0; i < dataJS.length(); i++) {
			data.add(dataJS.optJSONObject(i));
		}
		dataChanged();
	}

	/**
	 * 处理数据内容改变之后，需要调用的方法
	 */
	private void dataChanged() {
		notifyDataSetChanged();
	}

	public UMActivity getContext() {
		return context;
	}

	/**
	 * Maps a task id to the Downloader started for it; filled through putRunner.
	 */
	private HashMap<Integer, Downloader> mRunners = new HashMap<Integer, Downloader>();

	public Downloader getRunners(int key) {
		return mRunners.get(key);
	}

	public void putRunner(int key, Downloader value) {
		mRunners.put(key, value);
	}

	public int getTaskID(int position) {
		JSONObject task = (JSONObject) getItem(position);
		return task.optInt("taskid");
	}

	public void deleteTask(int position) {
		JSONObject task = (JSONObject) getItem(position);
		if (task == null) {
			context.showMessage("\u4efb\u52a1\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u5220\u9664\uff01");
			return;
		}
		String taskCode = task.optString("taskcode");
		// Without a task code nothing is deleted, neither through the service nor locally.
		if(Common.isEmpty(taskCode)){
			context.showMessage("\u4efb\u52a1\u7f16\u53f7\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u5220\u9664\uff01");
			return;
		}
		UMEventArgs e = new UMEventArgs(context);
		e.put("viewid", "com.galnovex.uap.u8.ReportController");
		e.put("action", "deleteDownloadTask");
		e.put("taskid", taskCode);
		// This adapter receives the service result, but execute and error below do nothing, so the
		// local delete goes ahead whatever the server answers.
		e.put("callback_object", this);
		UMService.callAction(e);
		// 删除记录
		int taskID = getTaskID(position);
		// 删除正在执行的线程
		Downloader runner = mRunners.get(taskID);
		if (runner != null) {
			if (runner.getStatus() == AsyncTask.Status.RUNNING) {
				runner.cancel(true);
			}
		}
		db.removeTask(context, taskID);
		// The data index equals the adapter position, so the list entry is removed by position
		// after the database row.
		data.remove(position);
		dataChanged();
	}

	public void stopAll() {
		Iterator<Downloader> it = mRunners.values().iterator();
		while (it.hasNext()) {
			Downloader downloader = it.next();
			if (downloader != null) {
				// cancel(true) also interrupts the worker thread; Downloader stops at its next
				// isCancelled check, which comes after each chunk.
				downloader.cancel(true);
			}
		}
	}

	@Override
	public void execute(JSONObject json) {
	}

	@Override
	public void error(String PK, String msg) {
	}
}
