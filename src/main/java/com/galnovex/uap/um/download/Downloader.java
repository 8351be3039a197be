/*
 * Downloads a URL into a local file on an AsyncTask background thread, resuming with an HTTP Range
 * request when the file already holds bytes. doInBackground takes the file path and then the URL.
 * downloadFile streams the body and reports through publishProgress, and onProgressUpdate passes
 * BEGIN, FINISH and running updates to the DownloadProgressListener on the UI thread. The static
 * args, set by setArgs before a run, is shared by every instance: it supplies extra request
 * headers and is handed to UMFileDownloadService when onPostExecute sees an error code. The static
 * run methods start a task; the two-argument form first picks a free file name under the external
 * Download folder.
 */
package com.galnovex.uap.um.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.UMFileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Downloader extends AsyncTask<String, Object, UMEventArgs> {

    /**
     * Flags travel as values[0] of publishProgress: onProgressUpdate handles BEGIN and FINISH
     * itself and passes any other flag to onDownloadUpdate.
     */
    private static final int BEGIN = -3;
    private static final int RUNNING = -4;
    public static final int PAUSE = -2;
    public static final int FINISH = -1;
    /**
     * SIZE is the 1024 step used by getSize and sets the 10240-byte read buffer.
     */
    private static final int SIZE = 1024;

    private Context mCtx = null;

    private DownloadProgressListener pgrListener = null;

    private String mURL = "";
    private String mLocateFile = "";

    /**
     * Shared by all Downloader instances, so a setArgs call affects every later download and error
     * report.
     */
    static UMEventArgs args;

    public Downloader(Context context, DownloadProgressListener listener) {
        this.mCtx = context;
        this.pgrListener = listener;
    }

    private UMEventArgs downloadFile(String url, String locateFile) {
        publishProgress(BEGIN);
        File f = new File(locateFile);
        long oldLength = 0l;
        if (f.exists()) {
            oldLength = f.length();
        }
        byte[] bs = new byte[SIZE * 10];
        URL myURL;
        HttpURLConnection conn;

        // The context must be a UMActivity, or this cast throws before the connection is opened.
        UMEventArgs uarg = new UMEventArgs((UMActivity) mCtx);
        try {
            myURL = new URL(url);
            conn = (HttpURLConnection) myURL.openConnection();
            // Asking for the identity encoding keeps the content length counting the same bytes
            // that get written to the file.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // The "header" value is parsed as a JSON object and each key becomes a request header;
            // a parse error is only printed and the request goes on without them.
            if (args != null && args.containkey("header")) {
                try {
                    JSONObject headObj = new JSONObject(args.getString("header"));
                    @SuppressWarnings("unchecked")
                    Iterator<String> jsIt = headObj.keys();
                    while (jsIt.hasNext()) {
                        String key = jsIt.next();
                        conn.setRequestProperty(key, headObj.optString(key));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // resume a partial file from where it stopped
            if (oldLength > 0) {
                conn.setRequestProperty("Range", "bytes=" + oldLength + "-");
            }
            conn.connect();
            int result = conn.getResponseCode();
            // 206: the server resumes at the Range asked for; 200: the whole file comes again
            if (result != 200 && result != 206) {
                uarg.put("code", result + "");
                uarg.put("message", "加载出错！");
                return uarg;
            }

            InputStream is = conn.getInputStream();

            // A 200 means the whole file is sent again, so the count restarts at zero and the file
            // is overwritten.
            if (result == 200)
                oldLength = 0;
            // For example, 4000 bytes on disk and a 206 with content length 6000 give a total of
            // 10000.
            long totallength = oldLength + conn.getContentLength();
            // The second argument appends only for a 206 and truncates for a 200.
            FileOutputStream fos = new FileOutputStream(locateFile, result == 206);
            int read = 0;
            // bytes read in this session, used for the speed
            long lastLength = 0l;
            long startTimer = System.currentTimeMillis();
            // Updates go out at most once a second; the speed counts only this session's bytes, so
            // 500000 bytes over 2.5 s gives 200000 bytes per second.
            long lastTimer = startTimer + 1000l;

            while ((read = is.read(bs)) != -1) {
                fos.write(bs, 0, read);
                lastLength += read;
                oldLength += read;
                if (System.currentTimeMillis() > lastTimer) {
                    lastTimer = System.currentTimeMillis() + 1000l;
                    double runTimer = System.currentTimeMillis() - startTimer;
                    runTimer = runTimer / 1000d;
                    double speed = lastLength / runTimer;
                    publishProgress(RUNNING, oldLength, totallength, speed,
                            runTimer);
                }
                // Cancelling is checked after each write, so written bytes stay on disk and a
                // later run resumes from them.
                if (isCancelled()) {
                    read = PAUSE;
                    break;
                }
            }
            fos.close();
            long endTimer = System.currentTimeMillis();
            double sumTimer = endTimer - startTimer;
            sumTimer = sumTimer / 1000d;
            double aveSpeed = lastLength / sumTimer;
            // read is still -1 only when the stream ended; a break leaves it at PAUSE.
            if (read == -1) {
                publishProgress(RUNNING, totallength, totallength, aveSpeed,
                        sumTimer);
                publishProgress(FINISH, locateFile);
            }
            else {
                publishProgress(read, totallength, aveSpeed, sumTimer);
            }
            // The path is returned both when the download finished and when it was paused; neither
            // result carries a code.
            uarg.put("path", locateFile);
            return uarg;
        } catch (MalformedURLException e) {
            // invalid URL: no result
        }
        catch (UnknownHostException exun) {
            exun.printStackTrace();
            uarg.put("code", "10000");
            uarg.put("message", "网络或服务器异常！");
            return uarg;

        } catch (IOException e) {
            e.printStackTrace();
            uarg.put("code", "10000");
            uarg.put("message", "网络或服务器异常！");
            return uarg;
        }
        // Reached only after a MalformedURLException, so onPostExecute gets null and reports
        // nothing.
        return null;
    }

    /**
     * Turns a byte count into B, KB or MB with two decimals cut off rather than rounded: 1536
     * becomes 1.5 KB, then 150, then "1.50KB"; 0.5 becomes 50, is padded to "050" and gives
     * "0.50B".
     */
    public static String getSize(double length) {
        String source = "B";
        if (length > SIZE * SIZE) {
            source = "MB";
            length = length / (SIZE * SIZE);
        } else if (length > SIZE) {
            source = "KB";
            length = length / (SIZE);
        }
        int number = (int) (length * 100);
        String string = number + "";
        while (string.length() < 3) {
            string = "0" + string;
        }
        String x = string.substring(0, string.length() - 2);
        String y = string.substring(string.length() - 2);

        return x + "." + y + source;
    }

    public String getUrl() {
        return mURL;
    }

    public String getLocateFile() {
        return mLocateFile;
    }

    @Override
    protected UMEventArgs doInBackground(String... params) {
        UMEventArgs umeargs = null;
        // The path comes first and the URL second; with fewer than two parameters nothing is
        // downloaded and the result is null.
        if (params != null && params.length > 1) {
            mLocateFile = params[0];
            mURL = params[1];
            umeargs = downloadFile(mURL, mLocateFile);
        }
        return umeargs;
    }

    public static void setArgs(UMEventArgs umEventArgs) {
        args = umEventArgs;
    }

    @Override
    protected void onPostExecute(UMEventArgs uMEventArgs) {
        // Only a result with a non-empty code is treated as an error and handed to the download
        // service.
        if (uMEventArgs != null && !uMEventArgs.getString("code").equals("")) {

            UMFileDownloadService uMFileDownloadService = new UMFileDownloadService(
                    (UMActivity) mCtx, args);
            uMFileDownloadService.error(uMEventArgs.getString("code"),
                    uMEventArgs.getString("message"));
        }
        super.onPostExecute(uMEventArgs);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // For RUNNING the next four values must be Long, Long, Double and Double, matching the
        // casts below.
        int flag = (Integer) values[0];
        if (flag == FINISH) {
            if (pgrListener != null) {
                pgrListener.onDownloaded(values[1].toString());
            }
            return;
        }
        if (flag == BEGIN) {
            if (pgrListener != null) {
                pgrListener.onBeforeDownload(mURL);
            }
            return;
        }
        onDownloadUpdate(flag, (Long) values[1], (Long) values[2],
                (Double) values[3], (Double) values[4]);
    }

    public void onDownloadUpdate(int flag, long loadsize, long total,
            double speed, double runTimer) {
        Log.i("dd", "Downloaded " + loadsize + "/" + total + " (" + speed
                + "," + runTimer + ")");
        if (pgrListener != null) {
            pgrListener.updateDownloading(flag, loadsize, total, speed, runTimer);
        }
    }

    @SuppressLint("NewApi")
    public static Downloader run(Context context,
            DownloadProgressListener listener, String url, String locateFile) {
        Downloader downloader = new Downloader(context, listener);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // The thread pool lets several downloads run at once instead of queuing on the default
            // serial executor.
            downloader.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, locateFile, url);
        } else {
            downloader.execute(locateFile, url);
        }
        return downloader;
    }

    /**
     * Takes the file name from the URL's last path segment and deletes an app-private file of the
     * same name. It then tries Download/a.zip, then Download/x1a.zip, x2a.zip and so on until a
     * name is free, so a download started this way always begins at byte zero.
     */
    public static Downloader run(Context context,
            DownloadProgressListener listener, String url) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        String filePath;
        File file = context.getFileStreamPath(fileName);
        if (file.exists()) {
            context.deleteFile(fileName);
        }
        File sdcard = Environment.getExternalStorageDirectory();
        filePath = sdcard.getAbsolutePath() + "/Download/" + fileName;
        File tmp = new File(filePath);
        int i = 1;
        // pick a name that is not taken yet
        while (tmp.exists()) {
            filePath = sdcard.getAbsolutePath() + "/Download/x" + i + fileName;
            tmp = new File(filePath);
            i++;
        }
        return Downloader.run(context, listener, url, filePath);
    }
}
