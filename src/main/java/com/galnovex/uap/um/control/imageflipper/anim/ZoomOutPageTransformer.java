/*
 * Page transform for the flipper's pager: a page within one page width of the centre shrinks
 * toward 85% size and fades toward half opacity as it moves away, and shifts toward the centre;
 * any page further out is hidden.
 */
package com.galnovex.uap.um.control.imageflipper.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 轮播图的翻页动画（anim 属性）：离开中间的页面缩小并变淡，中间的页面原样显示。
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			// 完全在屏幕外
			view.setAlpha(0);
			return;
		}
		int width = view.getWidth();
		int height = view.getHeight();
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float vMargin = height * (1 - scale) / 2;
		float hMargin = width * (1 - scale) / 2;
		// 缩小后向中间靠拢
		if (position < 0) {
			view.setTranslationX(hMargin - vMargin / 2);
		} else {
			view.setTranslationX(-hMargin + vMargin / 2);
		}
		view.setScaleX(scale);
		view.setScaleY(scale);
		// Alpha maps scale 0.85..1 linearly onto 0.5..1, so position 0.1 gives scale 0.9 and alpha
		// 0.5 + 0.05 / 0.15 × 0.5 ≈ 0.67.
		view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
