/*
 * Runs the script callback carried in the event args through RTHelper when an animation ends;
 * AnimatorListenerAdapter leaves every other animation callback empty.
 */
package com.galnovex.uap.um.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;

/**
 * 脚本动画的监听：动画结束（含被取消）时执行参数中的callback。
 */
public class UMAnimatorListener extends AnimatorListenerAdapter {
	private final UMEventArgs mArgs;

	public UMAnimatorListener(UMEventArgs args) {
		mArgs = args;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		RTHelper.execCallBack(mArgs);
	}
}
