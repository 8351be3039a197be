/*
 * Turns download events into SharedPreferences flags and JSON callbacks. When args has writeConfig
 * set to "true", onBeforeDownload stores "false" under the upper-cased filename in
 * umservice_configure and onDownloaded stores "true", so the flag tells whether that file
 * finished. Progress and completion go to the ServiceCallback as JSON, with filename, url and
 * locate copied from args when args is set.
 */
package com.galnovex.uap.um.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.service.ServiceCallback;

import org.json.JSONObject;

public class SimpleListener implements DownloadProgressListener {

    private ServiceCallback cbObject = null;
    private UMEventArgs args;

    /**
     * With no args and no callback, every event method does nothing.
     */
    public SimpleListener() {
    }

    public SimpleListener(UMEventArgs args, ServiceCallback cb) {
        cbObject = cb;
        this.args = args;
    }

    @Override
    public void onBeforeDownload(String url) {
        if (args != null && "true".equals(args.getString("writeConfig"))) {
            UMActivity activity = args.getUMActivity();
            SharedPreferences sharedPreferences = activity
                    .getSharedPreferences("umservice_configure",
                            Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit(); // 获取编辑器
            // The key is the filename upper-cased, so names differing only in case share one flag.
            editor.putString(args.getString("filename").toUpperCase(), "false");
            editor.commit(); // 提交修改
        }

    }

    @Override
    public void updateDownloading(int flag, long loadsize, long total,
            double speed, double runTimer) {
        if (cbObject != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("fileSize", total);
                // Multiplying before dividing keeps whole percents, truncated: 2599 of 10000 gives
                // 25.
                long percent = (loadsize * 100 / total);
                json.put("percent", percent);
                // The status is the progress flag as text, e.g. "-4" for a running update.
                json.put("status", flag+"");
                
                if (args != null) {
                    json.put("filename", args.getString("filename"));
                    json.put("url", args.getString("url"));
                    json.put("filepath", args.getString("locate"));
                }
                cbObject.execute(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloaded(String savePath) {

        if (args != null && "true".equals(args.getString("writeConfig"))) {
            UMActivity activity = args.getUMActivity();
            SharedPreferences sharedPreferences = activity
                    .getSharedPreferences("umservice_configure",
                            Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit(); // 获取编辑器
            editor.putString(args.getString("filename").toUpperCase(), "true");
            editor.commit(); // 提交修改
        }

        if (cbObject != null) {
            try {
                JSONObject json = new JSONObject();
                // Completion is marked by isfinish and savePath instead of the percent fields of
                // progress updates.
                json.put("isfinish", true);
                json.put("savePath", savePath);
                if (args != null) {
                    json.put("filename", args.getString("filename"));
                    json.put("url", args.getString("url"));
                    json.put("filepath", args.getString("locate"));
                }
                cbObject.execute(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
