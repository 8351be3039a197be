package garvalor.mobile.platform.charts;

import android.graphics.RectF;

/** One hit-test result: the region hit and the object drawn in it. */
public class HitTestItem {
	private RectF rect;
	private Object item;

	public HitTestItem(RectF rect, Object item) {
		this.rect = rect;
		this.item = item;
	}

	public RectF getRect() {
		return rect;
	}

	public Object getItem() {
		return item;
	}
}
