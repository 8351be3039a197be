package com.galnovex.uap.um.base;

/**
 * 列表控件的数据对象的类型；UMListViewBase只以它声明字段（mData），行数据由UMListBinder保存。
 */
public class UMListValue {
}
