/*
 * Shows one download's progress in a list row, finding its status texts, progress bar and stop
 * button inside the given root view, and writes completion and file size to ReportDb under the
 * task id. Download callbacks funnel into onDownloadSize(long, long, double, double), where
 * currentSize -1 marks completion, -2 a speed and size report, and any other value a progress
 * update.
 */
package com.galnovex.uap.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.download.DownloadProgressListener;

import java.io.File;

public class RptDownloadListener implements DownloadProgressListener {
	private static final int SIZE = 1024;

	private View mRoot = null;
	private TextView txtStatus = null;
	private TextView txtStatus2 = null;
	private ProgressBar pBar = null;
	private int taskId = -1;
	private ReportDb mDB = null;

	public RptDownloadListener(View root, ReportDb db, int downTaskId) {
		taskId = downTaskId;
		mRoot = root;
		mDB = db;
		txtStatus = (TextView) mRoot.findViewById(R.id.txtStatus);
		txtStatus2 = (TextView) mRoot.findViewById(R.id.txtStatus2);
		pBar = (ProgressBar) mRoot.findViewById(R.id.pBar);
		txtStatus2.setVisibility(View.VISIBLE);
	}

	public void onDownloadSize(int flag, float series) {
		txtStatus.setText("当前速度：" + series);
		txtStatus2.setText(String.valueOf(flag));
	}
	
	@Override
	public void onBeforeDownload(String path) {
		
	}

	public void onDownloadSize(long currentSize, long totalSize, double kbPerSecond, double percent) {
		
		String strTotal = (totalSize < 0 ) ? "未知大小" : getSize(totalSize);
		switch ((int) currentSize) {
		case -1:// 下载完成
			this.txtStatus.setText("下载完成");
			this.txtStatus2.setText(strTotal + "/" + strTotal);
			// Completion stores status 5 and fills the bar with a fixed 10 of 10 whatever the file
			// size.
			mDB.setTaskStatus(taskId, 5);
			pBar.setMax(10);
			pBar.setProgress(10);
			this.mRoot.findViewById(R.id.cmdStop).setVisibility(View.GONE);
			break;
		case -2:// 更新速度
			txtStatus.setText("当前速度：" + getSize(kbPerSecond));
			mDB.setTaskFileSize(taskId, totalSize);
			break;
		default: // 更新进度
			txtStatus.setText("当前速度：" + getSize(kbPerSecond));
			this.txtStatus2
					.setText(getSize(currentSize) + "/" + strTotal);
			if(totalSize < 0 )
			{
				//总大小未知时，最大值设为当前大小的1.8倍
				pBar.setMax((int)(currentSize * 1.8));
				// For 1000 bytes read the bar becomes 1000 of 1800, roughly 56 percent.
				pBar.setProgress((int) currentSize);
			}else
			{
				pBar.setMax((int) totalSize);
				pBar.setProgress((int) currentSize);
			}
			
		}
	}

	/**
	 * Scales bytes to B, KB or MB and keeps two decimals by truncating, not rounding: 1536 becomes
	 * 150 and then "1.50KB", while 0.5 becomes "50", padded to "050", giving "0.50B".
	 */
	public static String getSize(double size) {
		String res = "";
		String type = "B";
		if (size > 1024 * 1024) {
			type = "MB";
			size = size / (1024 * 1024.0);
		} else if (size > SIZE) {
			type = "KB";
			size = size / (1024.0);
		}

		int size2 = (int) (size * 100);
		res = "" + size2;
		// 补足位数，保证至少有一位整数和两位小数
		while (res.length() < 3) {
			res = "0" + res;
		}
		res = res.substring(0, res.length() - 2) + "."
				+ res.substring(res.length() - 2);
		res += type;
		return res;
	}

	@Override
	public void updateDownloading(int step, long byteReaded,
			long totalByteRead, double speed, double percent) {
		onDownloadSize(byteReaded, totalByteRead, speed, percent);
	}

    @Override
    public void onDownloaded(String path) {
        // The finished file's length on disk becomes the total shown, passed with the -1
        // completion marker.
        long size = new File(path).length();
        onDownloadSize(-1, size, 0, 100);
    }
}
