/*
 * Applies device policies through DevicePolicyManager for one admin component. Policies covered
 * are a twice-confirmed factory reset, password rules from a UserPWD, the screen-lock timeout, the
 * camera switch, password reset and storage encryption. The constructor stores the manager, the
 * component and the Context that the methods use. Some methods first check isAdminActive and do
 * nothing when the component is not an active admin; the others call the manager directly. pwdDPM
 * applies the wipe threshold, the expiry (cached in SharedPreferences), the history length, and
 * then a quality chosen by passContent.
 */
package com.galnovex.uap.emm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.galnovex.uap.um.log.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class StrategyGroup {
	Context context;
	DevicePolicyManager mDPM;
	ActivityManager mAM;
	ComponentName mDeviceComponentName;
	private static final String TAG = "StrategyGroup";

	public StrategyGroup(DevicePolicyManager mDPM, ActivityManager mAM,
			ComponentName mDeviceComponentName, Context context) {
		super();
		this.mDPM = mDPM;
		this.mAM = mAM;
		this.mDeviceComponentName = mDeviceComponentName;
		this.context = context;
	}

	/**
	 * Shows a confirmation dialog whose OK opens a second one; wipeData runs only on the second OK
	 * and only with an active admin. Cancel on either dialog just closes it.
	 */
	public void resetDPM() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("将重置数据，你确定此操作吗？");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("删除数据后，系统将会重新启动.确定吗？");
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// 执行恢复出厂操作
										if (mDPM
												.isAdminActive(mDeviceComponentName)) {
											// Flags 0 asks for no extra wipe options.
											mDPM.wipeData(0);
										}
									}
								});
						builder.setNeutralButton(android.R.string.cancel, null);
						builder.show();
					}
				});
		builder.setNeutralButton(android.R.string.cancel, null);
		builder.show();

	}

	@SuppressLint("NewApi")
	public void pwdDPM(UserPWD userpwd) {
		if (userpwd == null) {
			return;
		}
	
		// Integer.valueOf throws NumberFormatException on non-numeric text; nothing here catches
		// it, so the exception reaches the caller and the settings after it are not applied.
		if (!TextUtils.isEmpty(userpwd.maxErrorNum)) {
			// wipe数据错误次数
			int number = Integer.valueOf(userpwd.maxErrorNum);
			mDPM.setMaximumFailedPasswordsForWipe(mDeviceComponentName, number);
		}

		if (!TextUtils.isEmpty(userpwd.effectiveDays)) {
			// 密码有效期，以msec为单位，系统会弹出通知提示用户重置密码
			// ，也就是说如果用户更改了密码，这个时间会被重置，从而更新密码可用长度；注意，该方法只是通知用户修改密码，会弹出对话框
			long time = Integer.valueOf(userpwd.effectiveDays) * 1000L * 60
					* 60 * 24;
			SharedPreferences pref = context.getSharedPreferences(
					"UAPHomeConfigure", Context.MODE_PRIVATE);
			Log.i("yyy", "pref  " + pref.getLong("effectiveDays", time));
			// Applies the timeout only when it differs from the cached value; with no cached value
			// the default 0 is used, so a first run applies any non-zero timeout.
			if (pref.getLong("effectiveDays", 0) != time) {
				Log.i("yyy", "effectiveDays 1");
				// 如果设置的密码有效期和上次不一样则更新，一样则不更新
				mDPM.setPasswordExpirationTimeout(mDeviceComponentName, time);
				pref.edit().putLong("effectiveDays", time).commit();
			}

		}
		if (!TextUtils.isEmpty(userpwd.historyRecord)) {
			// 设置密码不能为最近的n次密码
			int hisrecord = Integer.valueOf(userpwd.historyRecord);
			mDPM.setPasswordHistoryLength(mDeviceComponentName, hisrecord);
		}
		// passContent picks the quality. "complex" also applies the per-class minimums. Any other
		// value, including null, sets unspecified quality but still applies the minimum length.
		if ("complex".equals(userpwd.passContent)) {

			setPwdComplex(userpwd);
		} else if ("letterAndFigure".equals(userpwd.passContent)) {
			setPwdLetterAndFigure(userpwd);
		} else if ("letter".equals(userpwd.passContent)) {
			setPwdLetter(userpwd);
		} else if ("figure".equals(userpwd.passContent)) {
			setPwdNumber(userpwd);
		} else {
			Log.i(TAG, "wantonly  ");
			mDPM.setPasswordQuality(mDeviceComponentName,
					DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			if (!TextUtils.isEmpty(userpwd.minPassLength)) {
				Log.i(TAG, "userpwd.minPassLength :" + userpwd.minPassLength);
				mDPM.setPasswordMinimumLength(mDeviceComponentName,
						Integer.valueOf(userpwd.minPassLength));
			}

		}

	}

	/**
	 * 数字型密码
	 * 
	 * */
	private void setPwdNumber(UserPWD userpwd) {
		mDPM.setPasswordQuality(mDeviceComponentName,
				DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
		if (!TextUtils.isEmpty(userpwd.minPassLength)) {
			Log.i(TAG, "userpwd.minPassLength :" + userpwd.minPassLength);
			mDPM.setPasswordMinimumLength(mDeviceComponentName,
					Integer.valueOf(userpwd.minPassLength));
		}
	}
	
	/**
	 * 数字字母混合型密码；
	 * 
	 * */
	private void setPwdLetterAndFigure(UserPWD userpwd) {

		mDPM.setPasswordQuality(mDeviceComponentName,
				DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
		if (!TextUtils.isEmpty(userpwd.minPassLength)) {
			Log.i(TAG, "userpwd.minPassLength :" + userpwd.minPassLength);
			mDPM.setPasswordMinimumLength(mDeviceComponentName,
					Integer.valueOf(userpwd.minPassLength));
		}
	}
	
	/**
	 * 字母型密码
	 * 
	 * */
	private void setPwdLetter(UserPWD userpwd) {

		mDPM.setPasswordQuality(mDeviceComponentName,
				DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
		if (!TextUtils.isEmpty(userpwd.minPassLength)) {
			Log.i(TAG, "userpwd.minPassLength :" + userpwd.minPassLength);
			mDPM.setPasswordMinimumLength(mDeviceComponentName,
					Integer.valueOf(userpwd.minPassLength));
		}
	}
	/**
	 * 
	 * 设置复杂密码
	 * 必须包含有数字 、大小英文字母、特殊字符即聚合性密码 
	 * 
	 * */
	private void setPwdComplex(UserPWD userpwd) {
		mDPM.setPasswordQuality(mDeviceComponentName,
				DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
		if (!TextUtils.isEmpty(userpwd.minPassLength)) {
			// 设置密码长度
			Log.i(TAG, "userpwd.minPassLength :" + userpwd.minPassLength);
			mDPM.setPasswordMinimumLength(mDeviceComponentName,
					Integer.valueOf(userpwd.minPassLength));
		}
		if (!TextUtils.isEmpty(userpwd.minFigure)) {
			// 设置密码最少数字个数
			mDPM.setPasswordMinimumNumeric(mDeviceComponentName,
					Integer.valueOf(userpwd.minFigure));
		}
		if (!TextUtils.isEmpty(userpwd.minLetter)) {
			// 设置密码最少字母个数
			mDPM.setPasswordMinimumLetters(mDeviceComponentName,
					Integer.valueOf(userpwd.minLetter));
		}
		if (!TextUtils.isEmpty(userpwd.minLowerLetter)) {
			// 设置密码最少小写字母个数
			mDPM.setPasswordMinimumLowerCase(mDeviceComponentName,
					Integer.valueOf(userpwd.minLowerLetter));
		}
		if (!TextUtils.isEmpty(userpwd.minUpperLetter)) {
			// 设置密码最少大写字母个数
			mDPM.setPasswordMinimumUpperCase(mDeviceComponentName,
					Integer.valueOf(userpwd.minUpperLetter));
		}
		if (!TextUtils.isEmpty(userpwd.minSymbol)) {
			// 设置密码最少特殊字符个数
			mDPM.setPasswordMinimumSymbols(mDeviceComponentName,
					Integer.valueOf(userpwd.minSymbol));
		}
		if (!TextUtils.isEmpty(userpwd.minNotLetter)) {
			// 设置密码最少非字母字符个数
			mDPM.setPasswordMinimumNonLetter(mDeviceComponentName,
					Integer.valueOf(userpwd.minNotLetter));
		}

	}

	/**
	 * Converts minutes to milliseconds, for example "5" gives 300,000 ms. Null, empty or non-digit
	 * text leaves 0, which removes the lock timeout. Nothing happens without an active admin.
	 */
	public void lockDPM(String lockTime) {
		if (mDPM.isAdminActive(mDeviceComponentName)) {
			long time = 0;
			if (!TextUtils.isEmpty(lockTime) && isNumeric(lockTime)) {
				time = Long.parseLong(lockTime) * 1000 * 60;
			}
			// 当前为设备管理器，设置非0即为锁屏，按传入参数设置锁屏时间;0为取消锁屏
			mDPM.setMaximumTimeToLock(mDeviceComponentName, time);
		}
	}

	/**
	 * 判断字符串是否是数字(是否没有小数点或符号)
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public void wifiSSIDDPM() {

	}

	/**
	 * Flags 0 asks for no extra reset options; nothing happens without an active admin.
	 */
	public void resetPassword(String newPassword) {

		if (mDPM.isAdminActive(mDeviceComponentName)) {
			// 当前为设备管理器，重置密码
			mDPM.resetPassword(newPassword, 0);
		}
	}

	/**
	 * Calls the manager with no admin check: true disables the camera, false enables it.
	 */
	@SuppressLint("NewApi")
	public void lockCameraDPM(boolean disabled) {

		// 设置摄像头禁用状态;false为开启,true为禁用
		mDPM.setCameraDisabled(mDeviceComponentName, disabled);
	}

	/**
	 * 恢复出厂设置
	 * */

	public void wipeDataDPM() {
		// Wipes at once with no dialog and no admin check, unlike resetDPM.
		mDPM.wipeData(0);
	}

	/*** 获取sd卡加密状态 ***/

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean getSDencrypt() {

		return mDPM.getStorageEncryption(mDeviceComponentName);
	}

	/*** 执行sd卡加密 ***/

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int setSDencrypt(boolean boo) {

		// Returns the encryption status code that DevicePolicyManager reports for the request.
		return mDPM.setStorageEncryption(mDeviceComponentName, boo);
	}

}
