/*
 * Handles the app's system and push broadcasts by matching each action against a static table of
 * strings filled once when the class loads, then running one branch per action. Branches cover
 * config reload and service wake-up, package install and change reports, opening a downloaded
 * file, marking a stored message handled, showing toasts, forwarding extras to the app under a
 * permission, and connectivity changes. Network branches share static state:
 * DownloadTask.networkConnected, the Counters tallies and pendingMessage, which is resent on each
 * reconnect while it is set. PushService flags decide whether wake-ups are scheduled.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.Resources2;
import cn.jpush.android.api.PushApi;
import cn.jpush.android.data.PackageInstaller;
import cn.jpush.android.data.PermissionChecker;
import cn.jpush.android.data.PushEntry;
import cn.jpush.android.data.PushTask;
import cn.jpush.android.data.PushTaskExtra;
import cn.jpush.android.util.ConfigHelper;
import cn.jpush.android.util.Counters;
import cn.jpush.android.util.Log2;
import cn.jpush.android.util.PushNotifications;
import cn.jpush.android.util.SdkUtils;
import cn.jpush.android.util.StringUtils;

import java.io.File;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Lookup table holding every action name, extra key and message fragment used below; entries
	 * are read only by index, so reordering the table changes which branch or extra each index
	 * means.
	 */
	private static final String[] STRINGS;

	/**
	 * Task to resend through PushApi.resend whenever the network reports CONNECTED; this receiver
	 * never clears it, so it is resent on every reconnect until other code resets it.
	 */
	public static PushTask pendingMessage;

	// Decodes the XOR-obfuscated string table.
	static {
		// Each character is XORed with one of five fixed keys picked by its position modulo 5, so
		// positions 0 and 5 share a key. The state counter starts at -1, so the default case
		// stores the first string at index 0, each case then stores at the next index, and state
		// 45 fills index 46, publishes the array as STRINGS and ends the outer loop.
		String[] decoded = new String[47];
		String text = "";
		int state = -1;
		int index = 0;
		outer: while (true) {
			char[] chars = text.toCharArray();
			int length = chars.length;
			int pos;
			int decoding;
			if (length <= 1) {
				pos = 0;
				decoding = 1;
			} else {
				pos = 0;
				decoding = 0;
			}
			// For strings longer than one character, each pass first checks for the end, then sets
			// decoding so the next pass converts exactly one character and advances pos through
			// keyIndex.
			while (true) {
				if (decoding != 0) {
					int keyIndex = pos;
					while (true) {
						char current = chars[pos];
						int key;
						switch (keyIndex % 5) {
						case 0:
							key = 23;
							break;
						case 1:
							key = 107;
							break;
						case 2:
							key = 4;
							break;
						case 3:
							key = 98;
							break;
						default:
							key = 104;
							break;
						}
						chars[pos] = (char) (current ^ key);
						keyIndex++;
						if (length != 0) {
							break;
						}
						pos = length;
					}
					pos = keyIndex;
					decoding = 0;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (state) {
					case 0:
						decoded[index] = value;
						text = "";
						state = 1;
						index = 2;
						break;
					case 1:
						decoded[index] = value;
						text = "";
						state = 2;
						index = 3;
						break;
					case 2:
						decoded[index] = value;
						text = "";
						state = 3;
						index = 4;
						break;
					case 3:
						decoded[index] = value;
						text = "";
						state = 4;
						index = 5;
						break;
					case 4:
						decoded[index] = value;
						text = "";
						state = 5;
						index = 6;
						break;
					case 5:
						decoded[index] = value;
						text = "";
						state = 6;
						index = 7;
						break;
					case 6:
						decoded[index] = value;
						text = "";
						state = 7;
						index = 8;
						break;
					case 7:
						decoded[index] = value;
						text = "";
						state = 8;
						index = 9;
						break;
					case 8:
						decoded[index] = value;
						text = "";
						state = 9;
						index = 10;
						break;
					case 9:
						decoded[index] = value;
						text = "";
						state = 10;
						index = 11;
						break;
					case 10:
						decoded[index] = value;
						text = "";
						state = 11;
						index = 12;
						break;
					case 11:
						decoded[index] = value;
						text = "";
						state = 12;
						index = 13;
						break;
					case 12:
						decoded[index] = value;
						index = 14;
						text = "";
						state = 13;
						break;
					case 13:
						decoded[index] = value;
						index = 15;
						text = "";
						state = 14;
						break;
					case 14:
						decoded[index] = value;
						index = 16;
						text = "";
						state = 15;
						break;
					case 15:
						decoded[index] = value;
						index = 17;
						text = "";
						state = 16;
						break;
					case 16:
						decoded[index] = value;
						index = 18;
						text = "";
						state = 17;
						break;
					case 17:
						decoded[index] = value;
						index = 19;
						text = "";
						state = 18;
						break;
					case 18:
						decoded[index] = value;
						index = 20;
						text = "";
						state = 19;
						break;
					case 19:
						decoded[index] = value;
						index = 21;
						text = "";
						state = 20;
						break;
					case 20:
						decoded[index] = value;
						index = 22;
						text = "";
						state = 21;
						break;
					case 21:
						decoded[index] = value;
						text = "";
						state = 22;
						index = 23;
						break;
					case 22:
						decoded[index] = value;
						index = 24;
						text = "";
						state = 23;
						break;
					case 23:
						decoded[index] = value;
						index = 25;
						text = "";
						state = 24;
						break;
					case 24:
						decoded[index] = value;
						index = 26;
						text = "";
						state = 25;
						break;
					case 25:
						decoded[index] = value;
						index = 27;
						text = "";
						state = 26;
						break;
					case 26:
						decoded[index] = value;
						index = 28;
						text = "";
						state = 27;
						break;
					case 27:
						decoded[index] = value;
						index = 29;
						text = "";
						state = 28;
						break;
					case 28:
						decoded[index] = value;
						index = 30;
						text = "";
						state = 29;
						break;
					case 29:
						decoded[index] = value;
						index = 31;
						text = "";
						state = 30;
						break;
					case 30:
						decoded[index] = value;
						index = 32;
						text = "";
						state = 31;
						break;
					case 31:
						decoded[index] = value;
						index = 33;
						text = "";
						state = 32;
						break;
					case 32:
						decoded[index] = value;
						index = 34;
						text = "";
						state = 33;
						break;
					case 33:
						decoded[index] = value;
						index = 35;
						text = "";
						state = 34;
						break;
					case 34:
						decoded[index] = value;
						index = 36;
						text = "";
						state = 35;
						break;
					case 35:
						decoded[index] = value;
						index = 37;
						text = "";
						state = 36;
						break;
					case 36:
						decoded[index] = value;
						index = 38;
						text = "";
						state = 37;
						break;
					case 37:
						decoded[index] = value;
						index = 39;
						text = "";
						state = 38;
						break;
					case 38:
						decoded[index] = value;
						index = 40;
						text = "";
						state = 39;
						break;
					case 39:
						decoded[index] = value;
						index = 41;
						text = "";
						state = 40;
						break;
					case 40:
						decoded[index] = value;
						index = 42;
						text = "";
						state = 41;
						break;
					case 41:
						decoded[index] = value;
						index = 43;
						text = "";
						state = 42;
						break;
					case 42:
						decoded[index] = value;
						index = 44;
						text = "";
						state = 43;
						break;
					case 43:
						decoded[index] = value;
						index = 45;
						text = "";
						state = 44;
						break;
					case 44:
						decoded[index] = value;
						index = 46;
						text = "";
						state = 45;
						break;
					case 45:
						decoded[index] = value;
						STRINGS = decoded;
						pendingMessage = null;
						break outer;
					default:
						decoded[index] = value;
						text = "";
						state = 0;
						index = 1;
						break;
					}
					break;
				}
				decoding = 1;
			}
		}
	}

	/**
	 * Branches form one else-if chain, so only the first matching action runs. Two branches match
	 * by prefix and one ignores case; an action starting with both STRINGS[28] and STRINGS[17]
	 * goes to the first of those.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String mAction = intent.getAction();
		StringBuilder mSb = new StringBuilder(STRINGS[46]);
		mSb.append(mAction);
		mSb.toString();
		Log2.debug();
		// When Resources2 reports the feature disabled for the application context, no branch runs
		// at all.
		if (!Resources2.isEnabled(context.getApplicationContext())) {
			return;
		}

		if (mAction == null)
			return;
		else if (mAction.equals(STRINGS[8])) {
			SdkUtils.refresh(context);
			ConfigHelper.reload(context);
			if (PushService.isAlarmEnabled()) {
				ServiceInterface.wakeUpDelayed(context, 500);
			} else {
				Log2.info();
			}
		} else if (mAction.equals(STRINGS[14])) {
			// Package name is the data string with the STRINGS[4] prefix removed; the install is
			// reported before the stored record is looked at.
			String packageName = intent.getDataString().replace(STRINGS[4], "");
			// Record is a comma-separated string: field 0 message id, field 1 app key, field 2
			// extra data. For "m1,k2" the message id is m1, the app key k2, and the extra data
			// stays empty, so m1 is later passed to PushApi.process.
			String pushListValues = PackageInstaller.getRecord(context,
					packageName);
			ServiceInterface.reportPackage(context, PackageReport.forPackage(packageName));

			try {
				if (TextUtils.isEmpty(pushListValues)) {
					return;
				}

				String[] v = pushListValues.split(",");
				// String.split drops trailing empty fields, so a record such as ",," yields an
				// empty array and ends here with nothing reported.
				if (v.length <= 0) {
					return;
				}
				String msgId = v[0];
				ServiceInterface.reportStatus(msgId, 1002, context);
				String appKey = "";
				if (v.length >= 2) {
					appKey = v[1];
				}
				String exData = "";
				if (v.length >= 3) {
					exData = v[2];
				}
				Log2.error();
				// Status 1100 is reported only when the app key differs from STRINGS[31] and
				// PushNotifications.isRegistered says the package has no registration for that
				// key.
				if (!appKey.equals(STRINGS[31])) {
					if (!PushNotifications.isRegistered(context, packageName,
							appKey)) {
						Log2.debug();
						ServiceInterface.reportStatus(msgId, 1100, context);
					}
				}

				String aliasKey = StringUtils.isEmpty(exData)?msgId:exData;
				PushApi.process(context, aliasKey);
			} catch (Exception e) {
				e.getMessage();
				Log2.error();
			}
		} else if (mAction.equals(STRINGS[20])) {
			ServiceInterface.reportPackage(context,
					PackageReport.forChangedPackage(intent.getDataString().replace(STRINGS[4], "")));
			return;
		} 
		else if (mAction.equals(STRINGS[36])) {
			// Both PushService.soundEnabled and the alarm flag must be true for an immediate
			// wake-up.
			if (PushService.soundEnabled && PushService.isAlarmEnabled()) {
				ServiceInterface.wakeUp(context);
			}

		} 
		else if (mAction.equals(STRINGS[35])) {
			// The serialized task must be a PushTaskExtra for the cast below; status 1015 is
			// reported before the activity launch.
			PushTask task = (PushTask) intent
					.getSerializableExtra(STRINGS[30]);
			if (task != null && task.isValid()) {
				ServiceInterface.reportStatus(task.msgId, 1015, context);

				PushTaskExtra taskExtra = (PushTaskExtra) task;
				Intent elIntent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity
				// and cannot start one into an existing task.
				elIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				elIntent.setAction(STRINGS[38]);
				Uri uri = Uri.fromFile(new File(taskExtra.filePath));
				elIntent.setDataAndType(uri, STRINGS[3]);
				context.startActivity(elIntent);
			}
		} 
		else if (mAction.startsWith(STRINGS[28])) {
			// A missing task type reads as 0; only type 0 is subject to the mute and canProceed
			// checks, other types skip them.
			int taskType = intent.getIntExtra(STRINGS[12], 0);
			StringBuilder msb = new StringBuilder(STRINGS[34]);
			msb.append(taskType);
			msb.toString();
			Log2.debug();
			if (taskType == 0) {

				if (ServiceInterface.isMuted(context)) {
					Log2.info();
					return;
				} else if (!PushNotifications.canProceed(context)) {
					Log2.info();
					return;
				}

			}
			String msgId = intent.getStringExtra(STRINGS[15]);
			if (StringUtils.isEmpty(msgId)) {
				return;
			}
			String remoteUrl = intent
					.getStringExtra(STRINGS[7]);
			String appKey = intent
					.getStringExtra(STRINGS[13]);
			String rId = intent.getStringExtra(STRINGS[5]);
			// Looks up the stored entry by message id, app key, URL and id; if it is pending, it
			// is marked handled and written back through PermissionChecker.update.
			PushEntry task = PermissionChecker.find(context, msgId, appKey,
					remoteUrl, rId);
			if (task == null) {
				Log2.warn();
				return;
			}
			if(task.pending){
				task.handled = true;
				PermissionChecker.update(context, task);
			}
			// Runs for any found entry, pending or not, and stops lower-priority receivers of an
			// ordered broadcast.
			abortBroadcast();
		} 
		else if (mAction.startsWith(STRINGS[17])) {
			// True shows a toast locally; false forwards the intent to the app's own receiver.
			if (intent.getBooleanExtra(STRINGS[29], false)) {
				String message = intent
						.getStringExtra(STRINGS[40]);
				// A missing duration reads as -1 and shows a plain long toast whose text is
				// replaced by the time extra when that is non-empty.
				int duration = intent.getIntExtra(STRINGS[41], -1);
				if (duration == -1) {
					String time = intent
							.getStringExtra(STRINGS[27]);
					Toast mToast = Toast.makeText(context, message, 1);
					View view = mToast.getView();
					// Toast.getView can return null on newer platforms; instanceof is false for
					// null, so the toast then shows without restyling.
					if (view instanceof LinearLayout) {
						View tv = ((LinearLayout) view).getChildAt(0);
						if (tv instanceof TextView) {
							TextView mTextView = (TextView) tv;
							if (!StringUtils.isEmpty(time)){
								mTextView.setText(time);
							}
							mTextView.setTextSize(13);
						}
					}
					mToast.show();
				} else {
					if (StringUtils.isEmpty(message)) {
						return;
					}
					String showMessageHeaderName = STRINGS[39];
					String showMessageHeaderContent = STRINGS[16];
					String showMessageTailName = STRINGS[42];
					String showMessageTailContent = STRINGS[0];
					// Only durations 1 and 2 swap the header and tail fragments; any other value
					// keeps the defaults set just above.
					switch (duration) {
					case 1:
						showMessageHeaderContent = STRINGS[22];
						showMessageTailName = STRINGS[42];
						showMessageTailContent = STRINGS[25];
						break;
					case 2:
						showMessageHeaderContent = STRINGS[2];
						showMessageTailName = STRINGS[42];
						showMessageTailContent = STRINGS[44];
						break;
					}
					// Text is header name, message, header content, tail name, tail content, then
					// STRINGS[10], in that order; the span offsets below depend on this order.
					String _toast = new StringBuilder(
							showMessageHeaderName)
							.append(message)
							.append(showMessageHeaderContent)
							.append(showMessageTailName)
							.append(showMessageTailContent)
							.append(STRINGS[10]).toString();
					SpannableStringBuilder _toastSP = new SpannableStringBuilder(
							_toast);
					// First span colors exactly the message: with a 3-character header name and
					// message "hello", it covers 3 to 8.
					int startIndex = showMessageHeaderName.length();
					int endIndex = message.length() + startIndex;
					_toastSP.setSpan(
							new ForegroundColorSpan(-13527041),
							startIndex, endIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Second span starts two characters into the header content and ends at its
					// end: with the message ending at 8 and header content of length 6, it covers
					// 10 to 14 and skips the content's first two characters.
					startIndex = endIndex + 2;
					endIndex = showMessageHeaderContent.length() + startIndex
							- 2;
					_toastSP.setSpan(
							new ForegroundColorSpan(-13527041),
							startIndex, endIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Third span skips the tail name and covers the whole tail content.
					startIndex = endIndex + showMessageTailName.length();
					endIndex = showMessageTailContent.length() + startIndex;
					_toastSP.setSpan(
							new ForegroundColorSpan(-13527041),
							startIndex, endIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Toast mToast = Toast.makeText(context, message, 1);
					View view = mToast.getView();
					if (view instanceof LinearLayout) {
						View tv = ((LinearLayout) view).getChildAt(0);
						if (tv instanceof TextView) {
							TextView mTextView = (TextView) tv;
							mTextView.setText(_toastSP);
							mTextView.setTextSize(13);
						}
					}
					mToast.show();
				}
			} else {
				String msgId = intent
						.getStringExtra(STRINGS[21]);
				if (!StringUtils.isEmpty(msgId)) {
					String actionName = intent.getStringExtra(STRINGS[19]);
					StringBuilder bsb = new StringBuilder(STRINGS[18]);
					bsb.append(actionName);
					bsb.toString();
					Log2.debug();
					// Status 1000 is reported unless the action name is non-null and empty: null
					// or "open" reports, "" does not.
					if (1!=(actionName!=null&&"".equals(actionName)?1:0)) {
						ServiceInterface.reportStatus(msgId, 1000, context);
					}
				}
				// Without a receiver for STRINGS[32], the event is logged,
				// PushNotifications.onReceiverMissing runs, and nothing is forwarded.
				boolean enableSetting = PushNotifications
						.hasReceiver(context, STRINGS[32], true);
				if (!enableSetting) {
					Log2.log(STRINGS[33], STRINGS[24]);
					PushNotifications.onReceiverMissing(context);
					return;
				}
				// Forwarded intent carries all original extras and a category taken from the extra
				// or, if empty, the app's own package name.
				Intent _intent = new Intent(STRINGS[32]);
				_intent.putExtras(intent.getExtras());
				String category = intent.getStringExtra(STRINGS[1]);
				if (StringUtils.isEmpty(category)) {
					category = context.getPackageName();
				}
				_intent.addCategory(category);
				StringBuilder osb = new StringBuilder(STRINGS[43]);
				osb.append(category);
				osb.toString();
				Log2.info();
				// Permission name is the category plus STRINGS[6]; sendBroadcast delivers only to
				// receivers holding that permission.
				String permission = new StringBuilder(
						category)
						.append(STRINGS[6]).toString();
				context.sendBroadcast(_intent, permission);
			}
		} 
		else if (mAction.equalsIgnoreCase(STRINGS[37])) {
			/*
			 * check network status
			 */
			
			NetworkInfo info = intent
					.getParcelableExtra(STRINGS[26]);

			// Without a NetworkInfo extra the connectivity event is ignored entirely.
			if (info == null) {
				return;
			}

			StringBuilder localStringBuilder = new StringBuilder(STRINGS[11]);
			localStringBuilder.append(info.toString()).toString();
			Log2.verbose();

			// When the STRINGS[45] extra is true, the change is treated as a disconnect whatever
			// the reported state, and the state check below is skipped.
			if (intent.getBooleanExtra(STRINGS[45], false)) {
				Counters.disconnects++;
				Log2.verbose();

				DownloadTask.networkConnected = false;

				ServiceInterface.onDisconnected(context);
				return;
			}

			NetworkInfo.State state = info.getState();
			// On CONNECTED, downloads are marked able to run and resumed if DownloadService has
			// pending tasks; the reconnect count and a wake-up with delay argument 3000 happen
			// only when PushService.vibrateEnabled is set.
			if (NetworkInfo.State.CONNECTED == state) {
				
				ServiceInterface.onConnected(context);

				Log2.verbose();
				DownloadTask.networkConnected = true;

				if (DownloadService.hasPendingTasks()) {
					DownloadService.resumePending(context);
				}

				if (PushService.vibrateEnabled) {
					Counters.reconnects++;
					ServiceInterface.wakeUpDelayed(context, 3000);
				}

				if(pendingMessage != null){
					PushApi.resend(context, pendingMessage);
				}

			}
			else if (NetworkInfo.State.DISCONNECTED == state) {
				Log2.verbose();
				DownloadTask.networkConnected = false;
				Counters.disconnects++;
				ServiceInterface.onDisconnected(context);
			} else {
				StringBuilder bsb = new StringBuilder(STRINGS[23]);
				bsb.append(state)
						.append(STRINGS[9]).toString();
				Log2.verbose();
			}

		}

	}

}
