/*
 * Download listener that shows a short toast before a download starts. Once the file is saved, it
 * asks the system to open it as an Android package, which normally starts the installer.
 */
package com.galnovex.uap.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galnovex.uap.um.download.DownloadProgressListener;

import java.io.File;

public class SimpleDownloader implements DownloadProgressListener {
    private Context ctx = null;

    public SimpleDownloader(Context p_ctx) {
        ctx = p_ctx;
    }

    @Override
    public void onDownloaded(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)),
                "application/vnd.android.package-archive");

        ctx.startActivity(intent);
    }

    /**
     * Progress callbacks do nothing, so the user sees only the starting toast and the final open
     * request.
     */
    @Override
    public void updateDownloading(int progress, long loadedSize, long fileSize,
                                  double currentRate, double averageRate) {
    }

    @Override
    public void onBeforeDownload(String p_filePath) {
        Toast.makeText(ctx, "正在下载安装包", Toast.LENGTH_SHORT).show();
    }
}
