package com.galnovex.uap.um.royalblue.base;

import java.util.List;

/**
 * A named recipe of orders that builds a view tree each time it runs (a dynamic window's body, a
 * list row template).
 */
public interface IRBFunction {
	void addOrder(IRBOrder order);

	List<IRBOrder> getOrders();
}
