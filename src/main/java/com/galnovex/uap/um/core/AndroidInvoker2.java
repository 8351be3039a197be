/*
 * Sends a script's call to ServiceInvoker.run on the UI thread and hands the text result back. A
 * call made off the UI thread blocks until the service finishes.
 */
package com.galnovex.uap.um.core;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * 脚本到原生的桥（以"adrinvoker"注入WebView）：call("类名.方法名", json参数)交给
 * ServiceInvoker.run执行并返回其字符串结果。本类用于API 17以下（公共方法都对脚本可见），
 * API 17及以上用带@JavascriptInterface的AndroidInvoker。
 * <p>
 * 脚本桥的调用来自WebView的后台线程，服务会操作控件，所以转到UI线程执行并等待结果。
 */
public class AndroidInvoker2 {
	protected final UMActivity mActivity;

	public AndroidInvoker2(UMActivity activity) {
		mActivity = activity;
	}

	/**
	 * 脚本调用：adrinvoker.call("UMJS.toast", JSON.stringify({msg:"x"}))
	 * 
	 * @param service 服务名（services.xml中的别名、类名.方法名或完整类名.方法名）
	 * @param params  JSON对象文本，可为空
	 * @return 服务的返回值文本
	 */
	public String call(final String service, final String params) {
		// Already on the main thread, so the service runs directly without a latch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return invoke(service, params);
		}
		// A one-slot array and a latch carry the result from the UI-thread runnable back to the
		// thread that is waiting.
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					result[0] = invoke(service, params);
				} finally {
					// Counting down in finally releases the waiting thread on every path.
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns an error text in place of a result.
			Thread.currentThread().interrupt();
			return "error - interrupted";
		}
		return result[0];
	}

	/** 服务名格式错误等抛出的Error也作为错误文本返回给脚本 */
	private String invoke(String service, String params) {
		try {
			return ServiceInvoker.run(mActivity, service, params);
		} catch (Throwable t) {
			return "error - " + service + "\n" + t.getMessage();
		}
	}
}
