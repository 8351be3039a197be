/*
 * Robolectric tests of the gesture lock. One test switches it on in SouSiSettingActivity: the
 * switch asks for the login password in a dialog, then starts SetPasswordActivity, whose pattern
 * must be drawn twice alike before it stores it and returns SUCCESS, and on that result the login
 * style becomes "locklogin". The other test unlocks LoginActivity with a stored pattern and checks
 * that it gives up after five wrong strokes. Strokes are real MotionEvents sent to the pad's view,
 * worked out from its laid-out width.
 */
package com.galnovex.uap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.home.UAPHomeStart;
import com.galnovex.uap.um.control.UMSwitch;
import com.galnovex.uap.util.UAPHomeHelper;
import com.way.locus.LocusPassWordView;
import com.way.locus.LoginActivity;
import com.way.locus.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gesture lock: turning it on in its settings screen (after the login password), setting a
 * pattern, and unlocking with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
	/**
	 * The application context shared with every activity built here, so preferences and stored
	 * patterns written through it are what the activities read.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** a stroke through the pad's points (0 to 8, row by row) */
	private static void draw(Activity a, int... points) {
		// Runs pending main-thread work first so the pad has been laid out; the cell size comes
		// from its width.
		shadowOf(Looper.getMainLooper()).idle();
		View pad = a.findViewById(R.id.locusPad);
		// The pad is a 3 by 3 grid, so each cell is a third of the width.
		float cell = pad.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Point p sits at column p % 3 and row p / 3, touched at the cell's centre: with a
			// 300-pixel pad, cell is 100 and point 5 is touched at x 250, y 150.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell / 2 + points[i] % 3 * cell,
					cell / 2 + points[i] / 3 * cell, 0));
		}
		// The up event ends the stroke, which is when the test expects the pad to judge it (toast,
		// hint or result).
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void toggle(UMSwitch sw) {
		// A down and an up at the same spot count as one tap, which flips the switch.
		sw.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sw.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void turningTheLockOnAsksForTheLoginPasswordThenAPatternAndSetsLockLogin() throws Exception {
		// Stores "pw" as the login password under "pass" in UAPHomeConfigure, the value the test
		// expects the dialog to check what is typed against.
		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit().putString("pass", "pw").commit();
		SouSiSettingActivity settings = Robolectric.buildActivity(SouSiSettingActivity.class).setup().get();
		UMSwitch sw = (UMSwitch) settings.findViewById(R.id.swtOpenSouSi);
		View edit = settings.findViewById(R.id.editSouSiPwd);
		// Each toggle opens a new password dialog: the wrong entry only shows a toast, and the
		// right one starts the pattern screen.
		for (String typed : new String[] { "wrong", "pw" }) {
			toggle(sw);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(ask).getView()).setText(typed);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only one activity start is expected, the one after the correct password.
		Intent set = shadowOf(settings).getNextStartedActivity();
		assertEquals(SetPasswordActivity.class.getName(), set.getComponent().getClassName());
		// The wrong-password toast is still the latest, so the correct entry shows no toast of its
		// own.
		assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast());

		ActivityController<SetPasswordActivity> c = Robolectric.buildActivity(SetPasswordActivity.class, set).setup();
		SetPasswordActivity pattern = c.get();
		// Three points are too few; a stroke needs at least four.
		draw(pattern, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", ShadowToast.getTextOfLatestToast());
		// The first stroke is remembered, and the second, different one is rejected with the
		// mismatch toast.
		draw(pattern, 0, 1, 2, 5, 8);
		draw(pattern, 0, 4, 8, 7);
		assertEquals("两次绘制不一致，请重新绘制", ShadowToast.getTextOfLatestToast());
		// After a mismatch nothing has been stored yet.
		assertTrue(LocusPassWordView.isPasswordEmpty(app));
		// Two identical strokes store the pattern, and the screen finishes with SUCCESS.
		draw(pattern, 0, 1, 2, 5, 8);
		draw(pattern, 0, 1, 2, 5, 8);
		assertTrue(pattern.isFinishing());
		assertEquals(UAPHomeStart.SUCCESS, shadowOf(pattern).getResultCode());
		// The result is handed to the settings screen by hand, since the two activities were built
		// separately.
		shadowOf(settings).receiveResult(set, UAPHomeStart.SUCCESS, null);
		assertEquals("locklogin", UAPHomeHelper.getLoginStyle(app));
		assertEquals(View.VISIBLE, edit.getVisibility());

		// turned off again: the plain login
		toggle(sw);
		assertEquals("login", UAPHomeHelper.getLoginStyle(app));
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void theLockOpensWithItsPatternAndGivesUpAfterFiveWrongOnes() throws Exception {
		// nothing set: straight to the account login
		LoginActivity none = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no pattern stored, the lock screen returns SUCCESS_ERROR at once, sending the user
		// to the account login.
		assertEquals(UAPHomeStart.SUCCESS_ERROR, shadowOf(none).getResultCode());

		// The stored pattern is a comma-separated list of point indices, numbered as in draw.
		LocusPassWordView.resetPassWord(app, "0,1,2,5,8");
		LoginActivity right = Robolectric.buildActivity(LoginActivity.class).setup().get();
		draw(right, 0, 1, 2, 5, 8);
		assertEquals(UAPHomeStart.SUCCESS, shadowOf(right).getResultCode());

		LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// After wrong attempt i the hint shows 5 - i tries left: 4 after the first, 1 after the
		// fourth, and the screen stays open.
		for (int i = 1; i < 5; i++) {
			draw(wrong, 0, 3, 6, 7);
			assertEquals("密码错误，还可以再输入" + (5 - i) + "次", ((TextView) wrong.findViewById(R.id.locusHint)).getText());
			assertFalse(wrong.isFinishing());
		}
		// The fifth wrong stroke ends the screen with SUCCESS_ERROR.
		draw(wrong, 0, 3, 6, 7);
		assertEquals(UAPHomeStart.SUCCESS_ERROR, shadowOf(wrong).getResultCode());
		assertTrue(wrong.isFinishing());
	}
}
