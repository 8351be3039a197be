/*
 * Tracks the download of one app package for a list row and offers to install it when the download
 * ends. The constructor switches the row to a busy state, and updateDownloading writes progress
 * into the row's version text. onDownloaded asks whether to install now; either answer clears the
 * busy state and refreshes the adapter, and accepting also calls install, which opens the system
 * package installer and then adds the app to the launcher pages.
 */
package com.galnovex.uap.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.launcher.AppInfo;
import com.galnovex.uap.launcher.LauncherUtil;
import com.galnovex.uap.um.control.UMShowMessageDialog;
import com.galnovex.uap.um.download.DownloadProgressListener;
import com.galnovex.uap.um.log.Log;

import java.io.File;

import org.json.JSONObject;

public class DownloadInstall implements DownloadProgressListener {

	private Context ctx = null;
	private TextView pgr = null;
	private AppsListAdapter adapter = null;
	private View root = null;
	private int pos = -1;
	/**
	 * Read by addAppTopages for packageName and title; when null, the launcher step is skipped.
	 */
	private JSONObject data=null;

	public DownloadInstall(Context ctx, AppsListAdapter adapter, int pos,
			View root,JSONObject data) {
		this.ctx = ctx;
		this.adapter = adapter;
		this.pos = pos;
		this.data=data;
		// With a null root only ctx, adapter, pos and data are kept and pgr stays null, so
		// progress text is skipped and the only visible feedback is the toast in onBeforeDownload.
		if (root != null) {
			this.root = root;
			// The downloading tag marks the row as busy, and the action icons are hidden behind a
			// spinning wait image; both dialog buttons in onDownloaded reset the tag to an empty
			// string.
			this.root.setTag("downloading");
			this.pgr = (TextView) root.findViewById(R.id.txtVersion);
			final ImageView instView = (ImageView) root
					.findViewById(R.id.txtInst);
			final ImageView uptView = (ImageView) root.findViewById(R.id.txtUpt);
			final ImageView delView = (ImageView) root.findViewById(R.id.txtDel);
			final ImageView wait = (ImageView) root.findViewById(R.id.txtWait);
			instView.setVisibility(View.GONE);
			uptView.setVisibility(View.GONE);
			delView.setVisibility(View.GONE);
			wait.setVisibility(View.VISIBLE);

			Animation operatingAnim = AnimationUtils.loadAnimation(ctx,
					R.anim.loading_animation);
			wait.startAnimation(operatingAnim);
			pgr.setText("正在请求数据...");
		}
	}

	@Override
	public void onDownloaded(final String file) {
		UMShowMessageDialog dialog = new UMShowMessageDialog(
				ctx,
				"消息",
				"下载完成，是否立即安装?\r\n"
						+ file,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DownloadInstall.this.root != null) {
							DownloadInstall.this.root.findViewById(R.id.txtWait)
									.setVisibility(View.GONE);
							DownloadInstall.this.root.setTag("");
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						// 安装apk
						install(ctx, file);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DownloadInstall.this.root != null) {
							DownloadInstall.this.root.findViewById(R.id.txtWait)
									.setVisibility(View.GONE);
							DownloadInstall.this.root.setTag("");
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}, 4);
		// Any exception from show is swallowed, and then no button runs, so the row keeps its
		// downloading tag and spinner.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onBeforeDownload(String file) {
		if (pgr != null) {
			pgr.setText("准备下载安装包");
		}
		// The toast appears even when pgr is null, so a download without a row still gives
		// feedback.
		Toast.makeText(ctx, "准备下载安装包", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void updateDownloading(int sp, long downloaded, long total,
			double percent, double speeds) {
		if (pgr != null) {
			pgr.setText("正在下载 : " + Downloader.getSize(downloaded) + "/"
					+ Downloader.getSize(total));
		}
	}

	// 启动安装后添加到应用列表
	private void addAppTopages() {
		if (data != null) {
			String packname = data.optString("packageName");
			String dataList = LauncherUtil.getAppDATE(ctx);
			// Adds the app only when findAppToLauncher does not find the package in the list from
			// getAppDATE, so a repeated install does not add a second entry.
			if (!LauncherUtil.findAppToLauncher(ctx, packname, dataList)) {
				AppInfo info = new AppInfo();
				info.setAppname(data.optString("title"));
				info.setPackname(packname);
				info.setJsonString(data.toString());
				LauncherUtil.addAppInfoToPages(ctx, info, dataList);
				Log.v("appdownload", "添加成功");
			} else {
				Log.v("appdownload", "应用已添加");
			}
		}
	}

	public boolean install(Context ctx, String fileurl) {
		try {
			// An empty path or a missing file returns false quietly; only a thrown Exception or
			// Error shows the failure toast.
			if (TextUtils.isEmpty(fileurl)) {
				return false;
			}
			File file = new File(fileurl);
			if (!file.exists()) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// ctx may not be an Activity, and starting an activity from any other context requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;
			// From API 24 a file URI passed to another app throws FileUriExposedException, so a
			// FileProvider content URI is used with an authority of the package name plus
			// .fileProvider, and the grant flags let the installer read it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				uri = FileProvider
						.getUriForFile(ctx,
								ctx.getPackageName() + ".fileProvider", file);
			} else {
				uri = Uri.fromFile(file);
			}

			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			ctx.startActivity(intent);
			// Runs as soon as the installer has been started, not after installation finishes, so
			// the launcher entry is added even if the user cancels.
			addAppTopages();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, "安装失败，请重新下载", Toast.LENGTH_LONG).show();
			return false;
		} catch (Error e) {
			e.printStackTrace();
			Toast.makeText(ctx, "安装失败，请重新下载", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Builds the same kind of URI as install without any intent flags; from API 24 the path must
	 * fall under a location the provider serves, or getUriForFile throws IllegalArgumentException.
	 */
	public static Uri getPathUri(Context ctx, String fileurl) {
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(ctx, ctx.getPackageName()
					+ ".fileProvider", new File(fileurl));
		} else {
			uri = Uri.fromFile(new File(fileurl));
		}

		return uri;
	}
}
