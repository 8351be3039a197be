/*
 * Provides a transparent RelativeLayout container that filters layout attributes before handing
 * them to a ThirdControl wrapper. The string setter drops alignment, "layout" and "context" keys,
 * lowercases the rest and turns "roundstyle" into a fixed border radius. The attribute-set setter
 * pops alignment and style keys, keeps background, font and border values in local fields, and
 * forwards what remains. DrawRound paints a rounded rectangle with the stored paint color.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 页面布局
 */
public class XRelativeLayout extends RelativeLayout implements UMControl {
    private static final String ROUND_DIV = "circle";
    private static final String PANEL_STYLE = "roundstyle";
    private static final String NONE = "none";
    /**
     * Fully transparent ARGB color, applied as the background in initView and again in DrawRound.
     */
    private static final int BACKGROUND_COLOR = Color.parseColor("#00000000");
    /**
     * 正常情况的颜色
     */
    private int color;
    /**
     * 画笔
     */
    private Paint p = new Paint();
    Canvas canvas;
    /**
     * 是否为圆角样式
     */
    private boolean isRound = true;
    /**
     * 绘制圆角的半径
     */
    private int radius = 0;
    /**
     * 四个方向边框，的宽度及颜色
     */
    int topwidth = 0;
    int leftwidth = 0;
    int bottomwidth = 0;
    int rightwidth = 0;
    int topcolor = Color.parseColor("#00000000");
    int leftcolor = Color.parseColor("#00000000");
    int bottomcolor = Color.parseColor("#00000000");
    int rightcolor = Color.parseColor("#00000000");
    // 字体颜色
    private int fontcolor = Color.WHITE;
    // 字体大小
    private float fontsize = 17.0F;
    // 边框颜色
    private int bordercolor;
    // 边框宽度
    private int linewidth;

    public XRelativeLayout(Context context) {
        super(context);
        initView();
    }

    public XRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /*
     * 初始化控件
     */
    private void initView() {
        this.setBackgroundColor(BACKGROUND_COLOR);
        color = Color.GRAY;// 颜色
        p.setColor(color);// 颜色
        p.setStrokeWidth(2);// 2个像素宽度
    }
    /**
     * Insets the rectangle by 1px left and right and 2px top and bottom: a 100x50 view gives
     * RectF(1, 2, 99, 48). A radius of 0 is replaced by 10 and kept for later calls.
     */
    public void DrawRound(Canvas canvas) {
        float right = getWidth() - 1;
        float bottom = getHeight() - 2;
        this.setBackgroundColor(Color.parseColor("#00000000"));
        if (radius == 0) {
            radius = 10;
        }
        canvas.drawRoundRect(new RectF(1, 2, right, bottom), radius, radius, p);// 圆角矩形
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
	}

	@Override
	public void setProperty(final String name, final String value) {
		// Alignment keys match case-insensitively and are dropped without reaching mControl.
		if (name.equalsIgnoreCase("halign")) {
			return;
		}
		if (name.equalsIgnoreCase("valign")) {
			return;
		}
		if (name.equalsIgnoreCase("align")) {
			return;
		}
		// Lowercasing means mControl always receives lowercase keys from this setter.
		String reName = name.toLowerCase();
		if (reName.equals("layout") || reName.equals("context")) {
			return;
		}
		// The radius is fixed at 10 whatever the value, and the style key itself is still
		// forwarded afterwards.
		if (reName.equalsIgnoreCase(PANEL_STYLE)) {
			mControl.setProperty("border-radius", "10");
		}
		mControl.setProperty(reName, value);
	}

    // 属性添加
    @Override
    public void setProperty(final UMAttributeSet attrs) {
        // Alignment keys are removed here so mControl.setProperty(attrs) below never sees them.
        attrs.pop("halign");
        attrs.pop("valign");
        attrs.pop("align");
		if (attrs.containsKey(PANEL_STYLE)) {
			// Popping takes the style out of the set, so it reaches mControl only through the
			// string setter.
			setProperty(PANEL_STYLE, attrs.pop(PANEL_STYLE));
		}
		if (attrs.containsKey("background")) {
			// 添加背景
			color = Color.parseColor(new String(attrs.get("background")));
			p.setColor(color);// 颜色
		}
        if (attrs.containsKey("color")) {
            fontcolor = Color.parseColor(new String(attrs.get("color")));
        }
        if (attrs.containsKey("font-size")) {
            fontsize = UMAttributeHelper.getSize(new String(attrs.pop("font-size")));
        }
        // 判断是否存在边框
        if (attrs.containsKey("border-color")) {
            bordercolor = Color.parseColor(new String(attrs.pop("border-color")));
        }
        // 判断是否存在边框
        if (attrs.containsKey("border-width")) {
            // Parsed as a plain integer, so "2" gives 2 while "2px" throws NumberFormatException.
            linewidth = Integer.parseInt(attrs.pop("border-width"));
        }
        if (attrs.containsKey("disabled")) {
            // Goes through the string setter, which forwards "disabled" to mControl in lowercase.
            setProperty("disabled", attrs.get("disabled"));
        }
        mControl.setProperty(attrs);
    }

    protected ThirdControl mControl = new ThirdControl(this);
    String value = "";

    @Override
    public void setEvent(String event, OnEventListener listener) {
        mControl.setEvent(event, listener);
    }

    @Override
    public void init() {
        mControl.init();
    }

    @Override
    public void setup() {
        mControl.setup();
    }

    @Override
    public String getProperty(final String name) {
        if (name.equalsIgnoreCase(PANEL_STYLE)) {
            // Answers from isRound alone, "circle" or "none", without consulting mControl.
            return isRound ? ROUND_DIV : NONE;
        }
        return mControl.getProperty(name);
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }
}
