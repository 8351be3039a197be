package com.galnovex.uap.um.base;

/**
 * 列表条目视图的绑定器的标记接口：列表（IUMListView）按序保存它们，每个对应一种条目视图。
 * 现有代码只保存和取回它们，不调用其成员。
 */
public interface IUMListItemViewBinder {
}
