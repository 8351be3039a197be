/*
 * Keeps the signed-in session's account, user id, token, expiration and anonymous flag in
 * YYIMPreferenceConfig, and drives login and logout through JUMPManager. login and
 * loginAnonymously set the anonymous flag on a new thread and then call syncLogin. syncLogin
 * either reuses the authenticated connection or releases, re-initialises and reconnects it.
 * Account and user id are stored lowercased, and the account checks in syncLogin compare against
 * that stored form.
 */
package com.galnovex.sns.im.core;

import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.Locale;

import org.jump.util.StringUtils;

/**
 * <p>
 * description : 会话管理器，与用户的身份绑定
 * </p>
 * 
 */
public class YYIMSessionManager {

	private static final String TAG = "YYIMSessionManager";

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static YYIMSessionManager instance;

	private YYIMSessionManager() {
	}

	synchronized static public YYIMSessionManager getInstance() {
		if (instance == null) {
			instance = new YYIMSessionManager();
		}

		return instance;
	}

	public String getAccount() {
		return YYIMPreferenceConfig.getInstance().getString("ACCOUNT", "");
	}

	public String getFullAccount() {
		return JUMPHelper.getFullId(getAccount());
	}

	/**
	 * Falls back to the bare name of the connection's current user when no id is stored, caches
	 * that value, and returns it lowercased, or an empty string, never null.
	 */
	public String getUserId() {
		String userId = YYIMPreferenceConfig.getInstance().getString("USER_ID",
				"");
		if (TextUtils.isEmpty(userId) && JUMPManager.getInstance().getConnection() != null) {
			userId = StringUtils.parseBareName(JUMPManager.getInstance().getConnection().getUser());
			setUserId(userId);
		}
		return TextUtils.isEmpty(userId) ? "" : userId.toLowerCase(Locale.getDefault());
	}

	public void setUserId(String userId) {
		// Empty ids are ignored, so a stored id can only be cleared with remove, which syncLogin
		// does for anonymous logins.
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		YYIMPreferenceConfig.getInstance().setString("USER_ID",
				userId.toLowerCase(Locale.getDefault()));
	}

	/**
	 * 此方法请放在线程中执行
	 */
	public String getToken() {

		try {
			// 缓存token
			String cacheToken = YYIMPreferenceConfig.getInstance().getString(
					"TOKEN", "");
			String cacheExpiration = YYIMPreferenceConfig.getInstance().getString(
					"EXPIRATION", "");

			// The value returned is the provider's token; non-empty token and expiration values
			// overwrite the stored ones.
			String token = YYIMProviderHandler.getInstance().getTokenProvider().getToken();
			if (!TextUtils.isEmpty(token)) {
				YYIMPreferenceConfig.getInstance().setString("TOKEN", token);
			}
			String expiration = YYIMProviderHandler.getInstance().getTokenProvider().getExpiration();
			if (!TextUtils.isEmpty(expiration)) {
				YYIMPreferenceConfig.getInstance().setString("EXPIRATION",
						expiration);
			}
			return token;
		} catch (Exception e) {
			YYIMLogger.e(TAG, e);
			return null;
		}
	}

	/**
	 * 异步获取token
	 * 
	 * @param yyimCallBack
	 */
	public void getToken(final YYIMCallBack yyimCallBack) {

		// Calls the blocking getToken on the caller's thread first, and asks the provider
		// asynchronously only when that returns null or empty.
		String cacheToken = getToken();
		if (!TextUtils.isEmpty(cacheToken)) {
			if (yyimCallBack != null) {
				yyimCallBack.onSuccess(cacheToken);
			}
		} else {
			// 未取得token，要向服务器再获取
			YYIMProviderHandler.getInstance().getTokenProvider().getToken(new YYIMCallBack() {

				@Override
				public void onSuccess(final Object data) {
					String token = (String) data;
					if (!TextUtils.isEmpty(token)) {
						YYIMPreferenceConfig.getInstance().setString("TOKEN",
								token);
						if (yyimCallBack != null) {
							// Success is delivered on a fresh thread, while errors and progress
							// are passed on from whatever thread the provider calls back on.
							new Thread(new Runnable() {
								public void run() {
									yyimCallBack.onSuccess(data);
								}
							}).start();

						}
					} else {
						if (yyimCallBack != null) {
							// An empty token from the provider is reported as error 4003.
							yyimCallBack.onError(4003, "获取token为空");
						}
					}
				}

				@Override
				public void onError(int code, String info) {
					if (yyimCallBack != null) {
						yyimCallBack.onError(code, info);
					}
				}

				@Override
				public void onProgress(int progress, String status) {
					if (yyimCallBack != null) {
						yyimCallBack.onProgress(progress, status);
					}
				}
			});
		}

	}

	/**
	 * 判断是否是匿名登录
	 */
	public boolean isAnonymous() {
		return YYIMPreferenceConfig.getInstance().getBoolean(
				"IS_ANONYMOUS_LOGIN", false);
	}

	void setAnonymous(boolean isAnonymous) {
		YYIMPreferenceConfig.getInstance().setBoolean("IS_ANONYMOUS_LOGIN",
				isAnonymous);
	}

	void setAccount(String account) {
		YYIMPreferenceConfig.getInstance().setString("ACCOUNT",
				account.toLowerCase(Locale.getDefault()));
	}

	public void clearSession() {
		YYIMPreferenceConfig.getInstance().remove("ACCOUNT");
		YYIMPreferenceConfig.getInstance().remove("USER_ID");
		YYIMPreferenceConfig.getInstance().remove("TOKEN");
		YYIMPreferenceConfig.getInstance().remove("EXPIRATION");
		YYIMPreferenceConfig.getInstance().remove("IS_ANONYMOUS_LOGIN");
		YYIMPreferenceConfig.getInstance().remove("IS_EVER_LOGIN_SUCCESS");
	}

	/**
	 * The lock covers only starting the thread; the login itself is serialised by syncLogin's lock
	 * on the same instance.
	 */
	synchronized void login(final String account, final boolean active, final YYIMCallBack ymCallBack) {

		YYIMLogger.d(TAG, "session manager login!" + Thread.currentThread().getId());
		new Thread() {
			public void run() {
				setAnonymous(false);

				syncLogin(account, active, ymCallBack);
			};
		}.start();
	}

	synchronized void loginAnonymously(final boolean active, final YYIMCallBack ymCallBack) {

		YYIMLogger.d(TAG, "session manager login!" + Thread.currentThread().getId());
		new Thread() {
			public void run() {
				setAnonymous(true);
				syncLogin("", active, ymCallBack);
			};
		}.start();
	}

	/**
	 * 同步登录，可为匿名登录或账号登录
	 * 
	 * @param account
	 * @param back
	 */
	private synchronized void syncLogin(String account, boolean active, YYIMCallBack back) {
		// Example: with "bob" stored, logging in as "Bob" keeps the connection because
		// equalsIgnoreCase matches, but the exact equals check then fails, so the flow still
		// re-initialises and reconnects. A different account releases the connection first.
		YYIMLogger.d(TAG, "session sync login!" + Thread.currentThread().getId());
		// 判断是否更换账号登录了
		if (!getAccount().equalsIgnoreCase(account)) {
			// 释放之前的会话信息
			JUMPManager.getInstance().release();

		}

		// 假如是同一个账号登录的,并且已经通过认证。
		if (getAccount().equals(account) && isAuthenticated()) {
			YYIMLogger.d(TAG, "this account is authenticated!success!");
			if (back != null) {
				back.onSuccess(null);
			}
			return;
		}

		// The connection is initialised for the bare id and the service is started before the
		// account is saved; connectSync reports the outcome through the callback.
		JUMPManager.getInstance().init(JUMPHelper.getBareId(account));
		YYIMChatManager.getInstance().doStartService();

		// 本地记录会话id（用户id）
		if (TextUtils.isEmpty(account)) {
			// An anonymous login passes an empty account, and setUserId ignores empty ids, so the
			// old id is removed here; otherwise getUserId would return the previous user instead
			// of deriving the id from the connection.
			YYIMPreferenceConfig.getInstance().remove("USER_ID");
		}
		setUserId(account.toLowerCase(Locale.getDefault()));
		// 记录账号
		setAccount(account.toLowerCase(Locale.getDefault()));
		// 登录
		JUMPManager.getInstance().connectSync(active, back);

	}

	/**
	 * Clears the stored session before releasing the connection, both on a background thread, so
	 * the method returns before either step finishes.
	 */
	void logout() {
		new Thread() {
			public void run() {
				// 清理本地记录
				clearSession();
				// 释放连接
				JUMPManager.getInstance().release();
			};
		}.start();
	}

	private boolean isAuthenticated() {
		return JUMPManager.getInstance().isAuthenticated();
	}
}
