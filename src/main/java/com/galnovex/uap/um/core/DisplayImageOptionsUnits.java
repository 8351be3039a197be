package com.galnovex.uap.um.core;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for Universal-Image-Loader: a drawable resource id shown while loading,
 * for an empty uri and on failure, with memory and disk caching.
 */
public class DisplayImageOptionsUnits {
	private static final DisplayImageOptionsUnits INSTANCE = new DisplayImageOptionsUnits();

	public static DisplayImageOptionsUnits getIns() {
		return INSTANCE;
	}

	/** @param resId drawable id for loading/empty/failed states, ignored when not > 0 */
	public DisplayImageOptions displayImageOptions(int resId) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true);
		// With a resId of 0 or less, no placeholders are set and the library defaults apply.
		if (resId > 0) {
			b.showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId);
		}
		return b.build();
	}
}
