/*
 * Turns one script animation description into an ObjectAnimator on the given view. getAnimator
 * requires "to", maps the type through propertyOf to a View property name, and builds a
 * PropertyValuesHolder whose start value defaults to the view's present value from currentValue.
 * Duration, delay and repeat settings are applied afterwards. The type "scale" animates scaleX and
 * scaleY together toward the same target.
 */
package com.galnovex.uap.um.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import org.json.JSONObject;

/**
 * 由脚本给出的动画描述（UMJS.animation的animations数组中的一项）创建控件的属性动画：
 * 
 * <pre>
 * {"type":"alpha|translatex|translatey|scalex|scaley|scale|rotate",
 *  "from":0, "to":1,          // from可省略，缺省为控件的当前值；平移以像素计，旋转以度计
 *  "duration":300, "delay":0, // 毫秒
 *  "repeat":0, "reverse":false}  // 重复次数（-1为无限）及重复时是否往返
 * </pre>
 */
public class AnimatorFactory {

	public static Animator getAnimator(JSONObject config, View view) {
		// The type is lowercased, so "TranslateX" and "translatex" are the same; a missing type
		// becomes empty and is rejected in propertyOf.
		String type = config.optString("type", "").toLowerCase();
		if (!config.has("to"))
			throw new IllegalArgumentException("动画缺少to - " + config);
		float to = (float) config.optDouble("to", 0);
		ObjectAnimator animator;
		if (type.equals("scale")) {
			animator = ObjectAnimator.ofPropertyValuesHolder(view,
					values(config, "scaleX", view.getScaleX(), to),
					values(config, "scaleY", view.getScaleY(), to));
		} else {
			String property = propertyOf(type);
			animator = ObjectAnimator.ofPropertyValuesHolder(view,
					values(config, property, currentValue(view, property), to));
		}
		animator.setDuration(config.optLong("duration", 300));
		animator.setStartDelay(config.optLong("delay", 0));
		int repeat = config.optInt("repeat", 0);
		// Any negative repeat means repeat forever; for example repeat 2 plays the animation three
		// times in all.
		animator.setRepeatCount(repeat < 0 ? ValueAnimator.INFINITE : repeat);
		// Without reverse the repeat mode stays at the animator default, so each repeat restarts
		// from the start value.
		if (config.optBoolean("reverse", false))
			animator.setRepeatMode(ValueAnimator.REVERSE);
		return animator;
	}

	private static PropertyValuesHolder values(JSONObject config, String property,
			float current, float to) {
		// The current value is used only when "from" is absent or not a number, so the animation
		// starts from where the view is.
		float from = (float) config.optDouble("from", current);
		return PropertyValuesHolder.ofFloat(property, from, to);
	}

	private static String propertyOf(String type) {
		if (type.equals("alpha"))
			return "alpha";
		if (type.equals("translatex"))
			return "translationX";
		if (type.equals("translatey"))
			return "translationY";
		if (type.equals("scalex"))
			return "scaleX";
		if (type.equals("scaley"))
			return "scaleY";
		if (type.equals("rotate"))
			return "rotation";
		// An unknown type throws, so the caller gets an error instead of an animator that does
		// nothing.
		throw new IllegalArgumentException("未知的动画类型 - " + type);
	}

	private static float currentValue(View view, String property) {
		if (property.equals("alpha"))
			return view.getAlpha();
		if (property.equals("translationX"))
			return view.getTranslationX();
		if (property.equals("translationY"))
			return view.getTranslationY();
		if (property.equals("scaleX"))
			return view.getScaleX();
		if (property.equals("scaleY"))
			return view.getScaleY();
		// Only reached for "rotation", since propertyOf returns no other name.
		return view.getRotation();
	}
}
