/*
 * Shows the about screen. It inflates the about layout, writes the application's version name into
 * the text view with id devicesid, and closes the screen when the back image is tapped.
 */
package com.galnovex.uap.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.application.ApplicationContext;

/**
 * 关于界面
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		TextView versionName = (TextView) findViewById(R.id.devicesid);
		ImageView back = (ImageView) findViewById(R.id.setting_back);
		back.setOnClickListener(this.SettingBackListener);
		
		versionName.setText(ApplicationContext.getCurrent(this).getVersionName());
	}

	/**
	 * Back only finishes this activity and saves nothing.
	 */
	private View.OnClickListener SettingBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
