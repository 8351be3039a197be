/*
 * Builds a layout with a bold, centered title bar 30 dp tall across the full width and a 320 by
 * 450 dp UFChartCardexView below it, over a background image read from a classpath resource. The
 * title shows a default string until setTitle replaces both the stored value and the displayed
 * text. Callers reach the inner view through getCardexView.
 */
package garvalor.mobile.platform.charts.spec.cardex;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garvalor.mobile.platform.charts.ChartView;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class UFChartCardexLayout extends RelativeLayout {

  static final String TAG = "UFChartCardexLayout";
  private UFChartCardexView mCardexView;
  
  private String mTitleValue = "UFChartCardex";
  private TextView mTitle = null;
  
  public UFChartCardexLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    mTitle = new TextView(context);
    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    mTitle.setTypeface(Typeface.DEFAULT_BOLD);
    mTitle.setGravity(Gravity.CENTER);
    mTitle.setText(mTitleValue);
    // The id lets the BELOW rule for the cardex view refer to the title; it only needs to be
    // unique among this layout's children.
    mTitle.setId(1);
    this.addView(mTitle, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 
        (int)CommonUtils.dip2PX(context, 30)));
    
    mCardexView = new UFChartCardexView(context);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)CommonUtils.dip2PX(context, 320),
        (int)CommonUtils.dip2PX(context, 450));
    // The cardex view is placed below the title, anchored on the title's id.
    lp.addRule(RelativeLayout.BELOW, mTitle.getId());
    
    this.addView(mCardexView, lp);
    
    // The relative resource name resolves against ChartView's package, and the stream is decoded
    // into a drawable.
    this.setBackgroundDrawable(Drawable.createFromStream(ChartView.class.getResourceAsStream("resources/cardex/cardex_drawer.jpg"), "cardex_drawer"));
  }
  
  public UFChartCardexView getCardexView() {
    return mCardexView;
  }
  
  public void setTitle(String title) {
    mTitleValue = title;
    mTitle.setText(title);
  }
}
