package com.way.locus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.home.UAPHomeStart;

/**
 * Asks for the gesture lock's pattern: the saved one ends the screen with UAPHomeStart.SUCCESS;
 * after 5 wrong ones, with none saved, or when the user chooses the account login instead, it
 * ends with UAPHomeStart.SUCCESS_ERROR.
 */
public class LoginActivity extends Activity {
	private static final int TRIES = 5;
	private int wrong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no saved pattern there is nothing to check, so the screen ends at once with
		// SUCCESS_ERROR.
		if (LocusPassWordView.isPasswordEmpty(this)) {
			setResult(UAPHomeStart.SUCCESS_ERROR);
			finish();
			return;
		}
		setContentView(R.layout.locus);
		final TextView hint = (TextView) findViewById(R.id.locusHint);
		hint.setText("请绘制手势密码解锁");
		final LocusPassWordView pad = (LocusPassWordView) findViewById(R.id.locusPad);
		View other = findViewById(R.id.locusOther);
		other.setVisibility(View.VISIBLE);
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(UAPHomeStart.SUCCESS_ERROR);
				finish();
			}
		});
		pad.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				if (LocusPassWordView.verifyPassword(LoginActivity.this, password)) {
					setResult(UAPHomeStart.SUCCESS);
					finish();
					return;
				}
				pad.markError();
				// wrong counts failures of this activity instance only; it starts again at 0 when
				// the activity is recreated.
				if (++wrong >= TRIES) {
					setResult(UAPHomeStart.SUCCESS_ERROR);
					finish();
				} else {
					// Shows the tries left: after 2 wrong, 3 remain.
					hint.setText("密码错误，还可以再输入" + (TRIES - wrong) + "次");
					Toast.makeText(LoginActivity.this, hint.getText(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
