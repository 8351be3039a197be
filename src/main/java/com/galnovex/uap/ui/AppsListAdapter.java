/*
 * Turns the JSONArray of app entries into list rows, showing install, update and uninstall
 * controls from each entry's scop_type and the installed package version. Rows are cached per
 * position in mViewStatus rather than recycled. A row whose tag equals DOWNLOADING is returned
 * untouched, so whatever marks it is not overwritten. Button clicks call back into
 * AppsListActivity: addDownload for install and update, addUpdateAll for outdated apps, and
 * deletingPackage with startActivityForResult for uninstall.
 */
package com.galnovex.uap.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.download.UpdateManger;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsListAdapter extends BaseAdapter
{
	
	
	private JSONArray mData = null;
	private LayoutInflater mInflater = null;
	private AppsListActivity ctx = null;
	private PackageManager pm = null;

	/**
	 * One view per position, kept for the adapter's lifetime; convertView is never used, so each
	 * position reuses only its own row.
	 */
	private HashMap<Integer, View> mViewStatus = new HashMap<Integer, View>();
	
	/**
	 * 设置listview 数据源
	 * 
	 * @param ctx
	 * @param mDatas
	 */
	public AppsListAdapter(AppsListActivity ctx, JSONArray mDatas)
	{
		// A null array becomes an empty one, so getCount returns 0 instead of throwing.
		if (mDatas == null)
			this.mData = new JSONArray();
		else
			this.mData = mDatas;
		this.ctx = ctx;
		pm = this.ctx.getPackageManager();
		this.mInflater = LayoutInflater.from(ctx);

	}

	/**
	 * 返回listview item数量
	 */
	@Override
	public int getCount()
	{
		return mData.length();
	}

	/**
	 * 返回Object
	 */
	@Override
	public Object getItem(int arg0)
	{
		return getJSONItem(arg0);
	}

	/**
	 * 返回JsonObject
	 * 
	 * @param position 数据位置
	 */
	private JSONObject getJSONItem(int position)
	{
		// Returns null for a position out of range or not holding an object; getView then returns
		// the row unfilled.
		return mData.optJSONObject(position);
	}

	/**
	 * 返回item id
	 */
	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	/**
	 * 生成view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		boolean isDownloading = false;
		if (mViewStatus.containsKey(position))
		{
			view = mViewStatus.get(position);
		}
		else
		{
			view = mInflater.inflate(R.layout.uapappslist_item, parent, false);
		}

		mViewStatus.put(position, view); // save view
		isDownloading = isDownload(view);

		if (isDownloading)
		{
			Log.d("xlist", "View-" + position + " is downloading");
			// A row marked as downloading keeps its current content so the download's progress
			// display is not reset.
			return view; // if view tab is downloading, ignore it
		}
		else
		{
			Log.d("xlist", "View-" + position + " is no download");
		}
		// 获取当前数据
		JSONObject appinfo = getJSONItem(position);
		if (appinfo == null)
			return view;

		TextView txtAppname = (TextView) view.findViewById(R.id.apptitle);
		txtAppname.setText(appinfo.optString("title"));
		String packageName = appinfo.optString("packageName");
		TextView txtVer = (TextView) view.findViewById(R.id.txtVersion);
		ImageView im = (ImageView) view.findViewById(R.id.icon);
		String version = appinfo.optString("andversion", "");
		TextView txtSvrVer = (TextView) view.findViewById(R.id.txtSvrVersion);
		txtSvrVer.setVisibility(View.GONE);
		boolean isNew = false;
		boolean isUninstall = false;
		ImageView download = (ImageView) view.findViewById(R.id.txtInst);
		ImageView update = (ImageView) view.findViewById(R.id.txtUpt);
		ImageView delete = (ImageView) view.findViewById(R.id.txtDel);
		ImageView wait = (ImageView) view.findViewById(R.id.txtWait);
		
		// Web apps (scope 1 or 5) show a fixed label and their web icon, with every button hidden.
		if(     "1".equals(appinfo.optString("scop_type")) || "5".equals(appinfo.optString("scop_type"))){
			
			txtVer.setText("轻应用");
			txtSvrVer.setText("最新版本："+null);
			
			BitmapUtil.loadURLImage(im, appinfo.optString("webiconurl"));
			download.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			wait.setVisibility(View.GONE);

		}else if("2".equals(appinfo.optString("scop_type")) || "4".equals(appinfo.optString("scop_type")) || "6".equals(appinfo.optString("scop_type")) || "7".equals(appinfo.optString("scop_type"))){
		
			
			// Native apps (scope 2, 4, 6 or 7) are looked up in PackageManager;
			// NameNotFoundException means not installed. Any other scope leaves the row as
			// previously bound or inflated.
			try
			{
				PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				// UpdateManger.isUpt compares the installed versionName with "andversion"; the
				// not-installed branch shows the "version" field instead.
				isNew = UpdateManger.isUpt(info.versionName, version); // check
				txtVer.setText("当前版本：" + info.versionName);
				// version info
				if (isNew)
				{
					txtSvrVer.setText("最新版本：" + version);
				}			
			BitmapUtil.loadURLImage(im, appinfo.optString("iconurl"));
			}
			catch (PackageManager.NameNotFoundException e)
			{
				isUninstall = true;
				txtVer.setText("未安装");
				txtSvrVer.setText("最新版本：" + appinfo.optString("version", ""));				
		   BitmapUtil.loadURLImage(im, appinfo.optString("iconurl"));
			}
			wait.setAnimation(null);
			wait.setVisibility(View.GONE);
			// download view

			if (isUninstall)
			{ // not install
				update.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				download.setVisibility(View.VISIBLE);
			}
			else
			{ // installed
				// An outdated installed app is registered with the activity so the sync-all button
				// can update it too.
				if (isNew)
				{ // new version
					// add update button
					ctx.addUpdateAll(view, appinfo);
					update.setVisibility(View.VISIBLE);
				}
				else
				{
					// hide update button
					update.setVisibility(View.GONE);
				}
				delete.setVisibility(View.VISIBLE);
				download.setVisibility(View.GONE);

			}

			// Install and update use the same listener; both start the entry's "url" download.
			download.setOnClickListener(new DownloadClickListener(view, appinfo));
			update.setOnClickListener(new DownloadClickListener(view, appinfo));

			delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// deletingPackage is stored first so that onActivityResult knows which package
					// to check and remove from the pages.
					Uri uri = Uri.parse("package:" + packageName);
					Intent intent = new Intent(Intent.ACTION_DELETE, uri);
					ctx.deletingPackage = packageName;
					ctx.startActivityForResult(intent, AppsListActivity.DELETEAPP);
					
				}

			});
		}

		return view;
	}

	/**
	 * A row counts as downloading only when its tag's string equals DOWNLOADING; an untagged row
	 * does not.
	 */
	private boolean isDownload(View view)
	{
		if (view.getTag() == null)
			return false;

		return view.getTag().toString().equals(DOWNLOADING);
	}

	/**
	 * Captures the row and entry at bind time, so the download updates the row that was clicked.
	 */
	private class DownloadClickListener implements View.OnClickListener
	{

		private JSONObject data;
		private View view = null;

		public DownloadClickListener(View view, JSONObject data)
		{
			this.view = view;
			this.data = data;
		}

		@Override
		public void onClick(View v)
		{
			ctx.addDownload(view, AppsListAdapter.this, -1, data);
		}

	}

	/**
	 * Tag value that marks a row as busy downloading; getView then skips rebinding it.
	 */
	public final static String DOWNLOADING = "downloading";
}
