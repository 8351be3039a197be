package com.galnovex.uap.um.royalblue.base;

import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;

/**
 * One step of a function: run by a RoyalBlueRunner, in the function's order.
 */
public interface IRBOrder {
	void execute(RoyalBlueRunner runner) throws RoyalBlueException;
}
