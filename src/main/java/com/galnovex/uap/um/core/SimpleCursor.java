/*
 * Tracks a position inside a named array and builds paths such as "items[2]" from the array path
 * and index. prev stops at 0, while next and setCurrentIndex have no upper bound.
 */
package com.galnovex.uap.um.core;

class SimpleCursor implements ICursor {

	private String mPath = "";
	private int mIndex = 0;

	@Override
	public String getArrayPath() {
		return mPath;
	}

	@Override
	public void setArrayPath(String path) {
		this.mPath = path;

	}

	@Override
	public int getCurrentIndex() {
		return mIndex;
	}

	@Override
	public void setCurrentIndex(int position) {
		mIndex = position;

	}

	@Override
	public void prev() {
		// Keeps the index from going below zero; a negative value can still be set through
		// setCurrentIndex.
		if (mIndex == 0)
			return;
		mIndex--;

	}

	@Override
	public void next() {
		mIndex++;

	}

	@Override
	public String getPath() {
		return this.getArrayPath() + "[" + this.getCurrentIndex() + "]";
	}

}
