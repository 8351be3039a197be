/*
 * Sets the pending window transition after an activity switch. It first looks for app animation
 * resources named from the type and direction, then falls back to the platform slide or fade
 * animations, or turns animation off.
 */
package com.galnovex.uap.um.animation;

import android.app.Activity;

/**
 * 窗口切换动画：在startActivity或finish之后调用，以overridePendingTransition设定进入与退出动画。
 * <p>
 * 先找应用的动画资源 anim/um_类型_方向_in 与 um_类型_方向_out（无方向时为 um_类型_in/out，
 * 小写），没有时用系统动画："fade"为淡入淡出，"slide"/"push"/"move"向右为
 * slide_in_left/slide_out_right，其他组合也用淡入淡出。"none"或时间为0时不要动画。
 * 系统动画的时长固定，time只决定是否要动画。
 */
public class UMAnimation {

	public static void setAnimation(Activity activity, String type, String dir, String time) {
		type = type == null ? "" : type.trim().toLowerCase();
		dir = dir == null ? "" : dir.trim().toLowerCase();
		// A time such as "0" or "-1" disables animation; an empty or unparsable time counts as 1
		// and keeps it.
		if (type.length() == 0 || type.equals("none") || seconds(time) <= 0) {
			activity.overridePendingTransition(0, 0);
			return;
		}
		// For type "slide" and dir "left" this gives um_slide_left_in and um_slide_left_out.
		String name = "um_" + type + (dir.length() > 0 ? "_" + dir : "");
		int enter = animId(activity, name + "_in");
		int exit = animId(activity, name + "_out");
		// getIdentifier returns 0 for a missing resource, so both names must exist before the app
		// pair is used.
		if (enter > 0 && exit > 0) {
			activity.overridePendingTransition(enter, exit);
		} else if ((type.equals("slide") || type.equals("push") || type.equals("move"))
				&& dir.equals("right")) {
			activity.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	private static int animId(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "anim", activity.getPackageName());
	}

	/** 时间（秒）；空或无法解析时按默认有动画处理 */
	private static double seconds(String time) {
		try {
			return Double.parseDouble(time.trim());
		} catch (Exception e) {
			return 1;
		}
	}
}
