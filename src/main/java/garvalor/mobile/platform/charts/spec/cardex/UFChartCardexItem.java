/*
 * LinearLayout row holding a title text view, a tag image, a content image and an integer index
 * set by callers. The view fields start null and the shown constructors never assign them.
 */
package garvalor.mobile.platform.charts.spec.cardex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UFChartCardexItem extends LinearLayout {
  public TextView title = null;
  public ImageView tag = null;
  final ImageView content = null;
  /**
   * Position set by callers through setIndex; it defaults to zero.
   */
  private int index;

  public UFChartCardexItem(Context context) {
    this(context, null);
  }

  public UFChartCardexItem(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Only context and attrs reach the superclass; defStyle is accepted but not used.
   */
  public UFChartCardexItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
