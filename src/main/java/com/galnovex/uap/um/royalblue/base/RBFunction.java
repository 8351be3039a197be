package com.galnovex.uap.um.royalblue.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A function holding its orders in the order they were added.
 */
public class RBFunction implements IRBFunction {
	private List<IRBOrder> mOrders = new ArrayList<IRBOrder>();

	public void addOrder(IRBOrder order) {
		mOrders.add(order);
	}

	public List<IRBOrder> getOrders() {
		return mOrders;
	}
}
