/*
 * Builds a vertical, centered LinearLayout that shows an icon above a title, driven by string
 * key/value properties. Title and icon keys are handled here; other keys, plus init, setup, events
 * and the property dump, go to a ThirdControl wrapped around this view. Click listeners are stored
 * rather than registered, so a click runs only through runSelfOnClick.
 */
package com.galnovex.uap.um.control.circle;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class CircleImageView extends LinearLayout implements UMControl {

	private static final String DEFAULT_WIDTH = "45dp";
	private static final String DEFAULT_HEIGHT = "45dp";
	private static final String TITLE = "title";
	private static final String ICON = "icon";

	/**
	 * Only stored and returned; nothing in this class reads angle or position.
	 */
	private float angle = 0;
	private int position = 0;

	private ImageView mIcon = null;
	private TextView mTitle = null;
	/**
	 * Built during field initialization, before the constructor body runs, so it already exists
	 * when initViews and any property call happen.
	 */
	private ThirdControl mControl = new ThirdControl(this);
	private String name;

	public CircleImageView(Context context) {
		super(context);
		initViews(context);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Relies on mTitle from initViews, which the constructor always runs first.
		this.mTitle.setText(name);
	}

	private void initViews(Context context) {
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);

		this.mIcon = new ImageView(context);
		this.mTitle = new TextView(context);

		this.addView(this.mIcon, new LayoutParams(
				UMAttributeHelper.getSize(DEFAULT_WIDTH),
				UMAttributeHelper.getSize(DEFAULT_HEIGHT)));
		this.addView(this.mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void init() {
		this.mControl.init();
	}

	@Override
	public void setup() {
		this.mControl.setup();
	}

	@Override
	public void setProperty(String key, String value) {
		// Keys match case-insensitively; a null key throws NullPointerException.
		if (key.equalsIgnoreCase(TITLE)) {
			this.setName(value);
		} else if (key.equalsIgnoreCase(ICON)) {
			this.mIcon
					.setImageBitmap(BitmapUtil.loadIdImage(value, getContext()));
		} else {
			this.mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet args) {
		// Popping title and icon removes them from args, so the set later passed to mControl no
		// longer holds them; color goes through the single-key path, which forwards it to
		// mControl.
		if (args.containsKey(TITLE)) {
			this.setProperty(TITLE, args.pop(TITLE));
		}
		if (args.containsKey(ICON)) {
			this.setProperty(ICON, args.pop(ICON));
		}
		if (args.containsKey("color")) {
			this.setProperty("color", args.pop("color"));
		}
		this.mControl.setProperty(args);
	}

	@Override
	public String getProperty(String key) {
		if (key.equalsIgnoreCase(TITLE)) {
			return this.getName();
		} else {
			return this.mControl.getProperty(key);
		}
	}

	@Override
	public void setEvent(String event, OnEventListener listener) {
		this.mControl.setEvent(event, listener);
	}

	private View.OnClickListener selfOnClick = null;

	/**
	 * OnClick事件处理
	 */
	public void runSelfOnClick() {
		if (selfOnClick != null) {
			selfOnClick.onClick(this);
		}
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// Does not call super, so View's own click dispatch never sees this listener; passing null
		// clears it.
		selfOnClick = l;
	}

	@Override
	public String getAllProperty() {
		return this.mControl.toString();
	}

}
