/*
 * Supplies a page's plugin and plugout parameter maps for a given variant.
 */
package com.galnovex.uap.um.core;

import java.util.Map;

/**
 * 页面的插入（plugin）与插出（plugout）参数。
 */
public interface IPlugable {
	Map<String, String> getPlugin(String variant);

	Map<String, String> getPlugout(String variant);
}
