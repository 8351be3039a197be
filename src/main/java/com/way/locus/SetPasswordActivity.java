/*
 * Sets the gesture pattern in two stages kept in first: the first drawing is stored, and the
 * second must match it before resetPassWord saves it. A mismatch starts over from the first stage.
 */
package com.way.locus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.home.UAPHomeStart;

/**
 * Sets the gesture lock: the pattern (at least 4 points) is drawn twice; when both agree it is
 * saved and the screen ends with UAPHomeStart.SUCCESS.
 */
public class SetPasswordActivity extends Activity {
	/**
	 * Null means the next drawing is taken as the first.
	 */
	private String first;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locus);
		final TextView hint = (TextView) findViewById(R.id.locusHint);
		hint.setText("请绘制手势密码");
		final LocusPassWordView pad = (LocusPassWordView) findViewById(R.id.locusPad);
		pad.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				if (first == null) {
					// Counts the points by their commas; for example, "0,1,2" splits into 3 parts
					// and is rejected.
					if (password.split(",").length < 4) {
						pad.markError();
						Toast.makeText(SetPasswordActivity.this, "至少连接4个点，请重新绘制", Toast.LENGTH_SHORT).show();
						return;
					}
					first = password;
					// Clears the pad so the confirming drawing starts on an empty pad.
					pad.clearPassword();
					hint.setText("请再次绘制以确认");
				} else if (first.equals(password)) {
					LocusPassWordView.resetPassWord(SetPasswordActivity.this, password);
					setResult(UAPHomeStart.SUCCESS);
					finish();
				} else {
					// After a mismatch, both drawings have to be made again.
					first = null;
					pad.markError();
					hint.setText("请绘制手势密码");
					Toast.makeText(SetPasswordActivity.this, "两次绘制不一致，请重新绘制", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
