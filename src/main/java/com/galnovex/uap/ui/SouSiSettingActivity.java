/*
 * Settings screen that turns the locklogin login style on or off through the UMSwitch
 * swtOpenSouSi. Turning it on asks for the stored login password, and only on a match opens
 * SetPasswordActivity with request 4321; a result of 7878 for that request saves locklogin and
 * reveals the editSouSiPwd row. Turning it off hides the row and saves the style login at once.
 * The switch is set from the saved style on creation and whenever the password dialog is
 * cancelled.
 */
package com.galnovex.uap.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.way.locus.SetPasswordActivity;
import com.galnovex.uap.db.R;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMSwitch;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.service.SettingHelper;
import com.galnovex.uap.um.service.SettingInfo;
import com.galnovex.uap.util.UAPHomeHelper;

public class SouSiSettingActivity extends UMActivity {

	UMSwitch swtIsHttp;
	String loginStyle;

	/**
	 * Opens SetPasswordActivity with the same request code 4321 without asking for the login
	 * password, so its 7878 result goes through the same handler.
	 */
	private View.OnClickListener editSouSiPwdListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(SouSiSettingActivity.this,
					SetPasswordActivity.class), 4321);
		}
	};

	private CompoundButton.OnCheckedChangeListener switchSouSiListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			
		}
	};

	/**
	 * 校验密码
	 */
	private void openInputPasswd() {
		final EditText inputServer = new EditText(this);
		inputServer.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入登录密码").setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputServer)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling brings the switch back in line with the saved style, so it
						// reads on only if locklogin is still stored.
						loginStyle = UAPHomeHelper.getLoginStyle(SouSiSettingActivity.this);
						if (loginStyle.equalsIgnoreCase("locklogin")) {
							swtIsHttp.On();
						}else{
							swtIsHttp.Off();
						}
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SouSiSettingActivity activity = SouSiSettingActivity.this;
				SettingInfo si = SettingHelper.getSetting(activity);
				// With no stored password the switch is turned back off instead of comparing.
				if (TextUtils.isEmpty(si.getPasswd())) {
					swtIsHttp.Off();
					Toast.makeText(activity, "未登录或未设置登录密码", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				// The typed text is trimmed before it is compared with the stored password; a
				// mismatch turns the switch off.
				if (si.getPasswd().equals(
						inputServer.getText().toString().trim())) {
					startActivityForResult(new Intent(
							SouSiSettingActivity.this, SetPasswordActivity.class),
							4321);
				} else {
					swtIsHttp.Off();
					Toast.makeText(activity, "密码错误，请重试", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ULog.logLC("onCreate", this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uapsousisetting);
		swtIsHttp = (UMSwitch) this.findViewById(R.id.swtOpenSouSi);

		final View edit = findViewById(R.id.editSouSiPwd);
		loginStyle = UAPHomeHelper.getLoginStyle(this);

		// The edit row is made visible only for locklogin; otherwise it keeps whatever visibility
		// the layout gives it.
		if (loginStyle.equalsIgnoreCase("locklogin")) {
			swtIsHttp.On();
			edit.setVisibility(View.VISIBLE);
		}else{
			swtIsHttp.Off();
		}

		swtIsHttp.setEvent("onchange", new OnEventListener() {
			public void onEvent(View sender, UMEventArgs args) {
				Log.v("yyy", " tester   " + swtIsHttp.isOn());
				SouSiSettingActivity activity = SouSiSettingActivity.this;
				View edit = findViewById(R.id.editSouSiPwd);
				Animation anim = AnimationUtils.loadAnimation(activity,
						android.R.anim.fade_in);
				edit.setAnimation(anim);

				// When the switch reads on, nothing is saved yet; the style changes only after the
				// password check and the activity result.
				if (swtIsHttp.isOn()) {
					openInputPasswd();
				} else {
					edit.setVisibility(View.GONE);
					UAPHomeHelper.setLoginStyle(SouSiSettingActivity.this,
							"login");
				}
			}
		});
		// onInit is called by hand after the views and the switch handler are set up; here it is
		// empty.
		onInit(savedInstanceState);

		// 左侧按钮关闭页面
		findViewById(R.id.leftButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SouSiSettingActivity.this.finish();
					}
				});
		findViewById(R.id.editSouSiPwd).setOnClickListener(editSouSiPwdListener);
		this.setOnUMActivityResultListener(new OnUMActivityResultListener() {
			public void onUMActivityResult(UMActivity activity,
					int requestCode, int resultCode, Intent data) {
				// Both codes must match; any other result leaves the saved style unchanged.
				if (resultCode == 7878 && requestCode == 4321) {
					UAPHomeHelper.setLoginStyle(activity, "locklogin");
					SouSiSettingActivity activity2 = SouSiSettingActivity.this;
					View edit = findViewById(R.id.editSouSiPwd);
					Animation anim = AnimationUtils.loadAnimation(activity2,
							android.R.anim.fade_in);
					edit.setAnimation(anim);
					edit.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public String getContextName() {
		return null;
	}

	@Override
	public String getControllerName() {
		return null;
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
	}

	@Override
	public void onAfterInit() {

	}

	@Override
	public String getNameSpace() {
		return null;
	}
}
