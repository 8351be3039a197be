package com.galnovex.uap.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.setting.provider.SettingCommon;

/**
 * The MA server's address: host, port and https. Saving stores host and port in
 * UAPHomeConfigure (where the MA login reads them) and in the settings provider's default host
 * row (where the UM services read them), and ends with the result 168168
 * (UAPToken.SYNC_SSOAPPS), on which the settings screen syncs the apps from the new server.
 */
public class MAConfigActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maconfig);
		final SharedPreferences sp = getSharedPreferences("UAPHomeConfigure", MODE_PRIVATE);
		final EditText txtHost = (EditText) findViewById(R.id.txtHost);
		final EditText txtPort = (EditText) findViewById(R.id.txtPort);
		final CheckBox chkHttps = (CheckBox) findViewById(R.id.chkHttps);
		txtHost.setText(sp.getString("host", ""));
		txtPort.setText(sp.getString("port", ""));
		try {
			Cursor c = getContentResolver().query(SettingCommon.URI_HOST, null, "application=?",
					new String[] { "uap_default_application" }, null);
			// Column 2 of the default host row is read as the https flag, with "1" meaning on. A
			// missing provider or row leaves the box unchecked.
			chkHttps.setChecked(c.moveToFirst() && "1".equals(c.getString(2)));
			c.close();
		} catch (Exception e) {
		}
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String host = txtHost.getText().toString().trim();
				String port = txtPort.getText().toString().trim();
				if (TextUtils.isEmpty(host)) {
					Toast.makeText(MAConfigActivity.this, "请输入有效的服务器地址", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(port))
					port = chkHttps.isChecked() ? "443" : "80";
				sp.edit().putString("host", host).putString("port", port).commit();
				ContentValues values = new ContentValues();
				values.put("host", host);
				values.put("port", port);
				values.put("ishttps", chkHttps.isChecked() ? "1" : "0");
				// With no selection, every row of the host table gets the new address.
				getContentResolver().update(SettingCommon.URI_HOST, values, null, null);
				// The caller syncs the apps on this result, while Cancel finishes without it.
				setResult(UAPToken.SYNC_SSOAPPS);
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
