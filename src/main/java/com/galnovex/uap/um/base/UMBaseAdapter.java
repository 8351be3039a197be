package com.galnovex.uap.um.base;

import android.widget.BaseAdapter;

/**
 * 列表类控件自定义数据适配器的基类（UMComboBox.initComboBox(UMBaseAdapter)）：
 * 子类按BaseAdapter提供条目和条目视图。
 */
public abstract class UMBaseAdapter extends BaseAdapter {
}
