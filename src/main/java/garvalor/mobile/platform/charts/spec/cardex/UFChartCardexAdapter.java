/*
 * Array-backed list adapter that declares two row view types, one for section headers and one for
 * normal rows.
 */
package garvalor.mobile.platform.charts.spec.cardex;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;


public class UFChartCardexAdapter<T> extends ArrayAdapter<T> {

  public static final int ITEM_TYPE_SECTION_HEADER =  1001;
  public static final int ITEM_TYPE_SECTION_NORMAL =  1003;

  public UFChartCardexAdapter(Context context, int textViewResourceId,
      List objects) {
    super(context, textViewResourceId, objects);
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * Returns null for every section; subclasses can override it to supply a header title.
   */
  public String getTitleForSection(int section) {
    return null;
  }
}
