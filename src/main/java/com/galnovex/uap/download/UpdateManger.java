/*
 * Checks an EMM server for a newer version of the running app, then downloads and offers to
 * install the APK. updateInfo starts a thread that builds the appdetail URL from the
 * "UAPHomeConfigure" preferences and sends the package name. mAppCallback parses the reply, stores
 * andurl and compares andversion with the local versionName through isUpt. mhandler then drives
 * the UI: notice dialog, then progress dialog, then the download thread running mDownApkRunnable,
 * then installation. ApkDownloadUrl, isCancel and mProgress are shared between the handler and the
 * worker threads. The context must be a UMActivity, since it is cast to Activity and UMActivity.
 */
package com.galnovex.uap.download;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.um.control.UMProgressBar;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManger {

		Dialog noticdialog;
    private Context mContext;
    //显示下载的通知对话框
    private Dialog DownloadDialog;
    //通知更新的对话框
    private Dialog NoticeDialog;

    private Button btn_cancel;
    //下载的图标的按钮
    private ImageView btn_download;
    private Thread DownLoadThread;
    private String ApkDownloadUrl = null;
    /**
     * Download progress as a percentage, 0..100 when the length is known.
     */
    private int IntProgress;
    //下载文件的名字
    private static final String SaveFileName = "/sdcard/updatedemo/portal.apk";
    private static final String SavePath = "/sdcard/updatedemo/";
    private UMProgressBar mProgress;
    //升级服务器的地址
    private static String VersionURL ="";

    /**
     * Message codes that mhandler switches on.
     */
    private static final int DOWNLOAD_UPDATE = 1;
    private static final int DOWNLOAD_OVER = 2;
    private static final int IS_UPDATE = 3;
    private static final int NO_UPDATE = 4;
	private String APPUPDATEURL = "/mobem/app/appdetail";
	private String TAG= "UpdateManger";
    private boolean isCancel = false;
    private String tp = "none";
	private SharedPreferences shared;
	private String emmHost;
	private String emmPort;
	private String mVersionName;
    private Runnable mDownApkRunnable = new Runnable() {
    	
        @Override
        public void run() {
            URL apkUrl;
            try {
                apkUrl = new URL(ApkDownloadUrl);
                HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
                conn.connect();
                // Returns -1 when the server sends no length; the handler then shows a fixed 50.
                int length = conn.getContentLength();
                InputStream inputStream = conn.getInputStream();

                // mkdir creates only the last directory level, so the parent must already exist.
                File file = new File(SavePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                String ApkFile = SaveFileName;
                File Apkfile = new File(ApkFile);
                FileOutputStream fos = new FileOutputStream(Apkfile);

                int total = 0;
                byte[] buf = new byte[1024];
                // The progress message is posted before the end-of-stream check. For a 2048-byte
                // file, the reads give 1024 (50%) and 2048 (100%); the final read returns -1, so
                // total drops to 2047 and 99 is posted just before DOWNLOAD_OVER.
                do {
                    int count = inputStream.read(buf);
                    total += count;
                    IntProgress = (int) (((float) total / length) * 100);
                    Message message = new Message();
                    message.arg1=length;
                    message.arg2=IntProgress;
                    message.what = DOWNLOAD_UPDATE;
                    mhandler.sendMessage(message);
                    if (count <= 0) {
                        mhandler.sendEmptyMessage(DOWNLOAD_OVER);
                        break;
                    }
                    // 保存文件
                    fos.write(buf, 0, count);
                } while (!isCancel);
				fos.close();
				inputStream.close();
             } catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
        }
        
    };

    /**
     * Created with no Looper argument, so it binds to the constructing thread's looper; construct
     * on the UI thread, because it shows dialogs.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_UPDATE:
                    int length = msg.arg1;
                    int cont = msg.arg2;
                    Log.v(TAG,"length: "+length+",cont :"+cont); 
					// Unknown length (-1) would make the percentage negative, so a fixed midpoint
					// is shown instead.
					if ( 0 >= length) {
						mProgress.setProgress(50);
					}else{
						mProgress.setProgress(msg.arg2);
					}
                    break;
                case DOWNLOAD_OVER:
                	mProgress.setProgress(50);
                    DownloadDialog.dismiss();
                    // Runs after the dialog is dismissed; InstallApk still returns silently if the
                    // file is missing or its signature does not match.
                    InstallApk();
                    break;
                case IS_UPDATE:
                    ShowUpdateNoticDialog();
                    break;
                case NO_UPDATE:
                    break;
            }
        }
    };
    
	private HttpCallback mAppCallback = new HttpCallback() {  
		
        public void execute(String result) { 
        	Log.i(TAG, result); 
        	
        	// An empty reply is reported to the user as a server error, and no update is offered.
        	if (TextUtils.isEmpty(result)) {
        		//服务器请求错误
        		EmmUtil.runUiThread((Activity) mContext, "服务器请求错误");
        		mhandler.sendEmptyMessage(NO_UPDATE);
        		return;
			}
            JSONObject root;
			try {
				root = new JSONObject(result);
				JSONObject result2 = root.optJSONObject("result");
				JSONObject data = root.optJSONObject("data");
				// The expected shape is
				// {"result":{"code","msg"},"data":{"appdetail":{"andurl","andversion"}}}, where
				// code "0" means success.
				String code = result2.optString("code");
				String msg = result2.optString("msg");
				if ("0".equals(code)) {
					ApkDownloadUrl = data.optJSONObject("appdetail").optString("andurl");
					String andVersion = data.optJSONObject("appdetail").optString("andversion");
					 //通知更新版本
	                if(isUpt(mVersionName, andVersion)){
	                    mhandler.sendEmptyMessage(IS_UPDATE);
	                }
				} else {
					EmmUtil.runUiThread((Activity) mContext, msg);
					mhandler.sendEmptyMessage(NO_UPDATE);
				}
			} catch (JSONException e) {
        		mhandler.sendEmptyMessage(NO_UPDATE);
				e.printStackTrace();
			}
        }  
	};  

    public UpdateManger(Context context) {
        this.mContext = context;
        shared = mContext.getSharedPreferences(
				"UAPHomeConfigure", Context.MODE_PRIVATE);
        try {
			// If this lookup fails, mVersionName stays null, and isUpt then treats any server
			// version as newer.
			mVersionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    //外部接口让主Activity调用
    public void updateInfo(){
        isUpdate();
    }
    
    //本地版本与服务器版本
    private void isUpdate() {
        getNewVersionName(mVersionName);
    }
    
    private void getNewVersionName(final String newVersion){
        // Runs on its own thread so the network request stays off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

					checkVsion();
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
            }
        }).start();
    }

	private void checkVsion() throws JSONException {
		// 服务器请求时，如果没有app信息，提示用户
		emmHost = shared.getString("emmhost", "");
		emmPort = shared.getString("emmport", "");
		boolean isHttps = shared.getBoolean("ishttps", false);
		String appUpdatePath;
		if (isHttps) {
			appUpdatePath = "https://" + emmHost + ":" + emmPort + APPUPDATEURL;
		}else{
			appUpdatePath = "http://" + emmHost + ":" + emmPort + APPUPDATEURL;
		}
		try {
			EmmUtil.getRequest(appUpdatePath, tp, getAppParams(), mAppCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces a request body of the form {"appid":"<package name>"}.
	 */
	private String getAppParams() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appid", mContext.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
    
    /**
     * 显示软件下载对话框
     */
    private void ShowUpdateNoticDialog() {
        //加载软件更新对话框
    	NoticeDialog = new Dialog(mContext, R.style.myDialogTheme);
    	NoticeDialog.setContentView(R.layout.downdialog);
        btn_cancel = (Button) NoticeDialog.findViewById(R.id.btn_cancel);
        // Cancel is hidden and the dialog is non-cancellable, so the download icon is the only way
        // out.
        btn_cancel.setVisibility(View.GONE);
        btn_download = (ImageView) NoticeDialog.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NoticeDialog.dismiss();
                ShowDownLoadDialog();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NoticeDialog.dismiss();
            }
        });

        NoticeDialog.setCancelable(false);
        NoticeDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void ShowDownLoadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        
        builder.setTitle("软件版本更新");
        // Max 100 matches the percentage posted by the download thread.
        mProgress = (UMProgressBar) ThirdControl.createControl(
        		new UMProgressBar((UMActivity) mContext), 123465,
        		new String[] { "progress", "0", "height",
    			"5.0", "max", "100", "layout-type",
    			"vbox", "progresscolor", "#0000ff", "width",
    			"120.0" });
        
        builder.setView(mProgress);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Read by the download loop, which stops at its next iteration check.
                isCancel = true;
            }
        });
        DownloadDialog = builder.create();
        DownloadDialog.show();
        // The thread starts only after mProgress exists, because the handler's first progress
        // message uses it.
        DownLoadApk();
    }

    /**
     * 下载包
     */
    private void DownLoadApk() {
        DownLoadThread = new Thread(mDownApkRunnable);
        DownLoadThread.start();
    }
    
    /**
     * 安装apk
     */
    private void InstallApk() {
        File apkfile = new File(SaveFileName);
        // Installs only an APK with this app's package name whose signatures match the running
        // app's.
        if (!apkfile.exists() || !isSignedLikeSelf(apkfile)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
        return;
    }

    private boolean isSignedLikeSelf(File apkfile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element, so both count and order
            // must match.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && mContext.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, self.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /*
     * 比较本地版本号与服务器版本号(gPerVersion_num:服务器版本号;gAppVersion_num：本地版本号)
     * 本地版本号大于服务器版本号返回false,反之则为true);
     * */
    public static boolean isUpt(String gAppVersion_num, String gPerVersion_num) {
        boolean isUpdate = false; // 默认设本地版本高于服务器版本
        if (TextUtils.isEmpty(gAppVersion_num)) {
            // 本地版本号码为空,服务器版本号正常,认为服务器版本高
            return true;

        } else if (TextUtils.isEmpty(gPerVersion_num)) {
            // 本地版本号码正常,服务器版本号为空,认为本地版本高
            return false;
        }

        String[] there_array = gAppVersion_num.split("\\.");
        String[] here_array = gPerVersion_num.split("\\.");
        int there_array_num = there_array.length;
        int here_array_num = here_array.length;

        for (int i = 0; i < here_array.length; i++) {
            // a part missing from the local version counts as 0
            int localPart = i < there_array.length ? getInt(there_array[i]) : 0;
            if (getInt(here_array[i]) > localPart) {
                isUpdate = true;
                break;
            } else if (getInt(here_array[i]) < localPart) {
                break;
            }
        }

        return isUpdate;
    }

    /**
     * Non-numeric parts become -1; for example, "0-beta" ranks below "0".
     */
    private static int getInt(String i){

        try {
            return Integer.valueOf(i);
        }catch (Exception e){
            return -1;
        }
    }
}
