package com.blueware.agent.compile;

/**
 * The result of running one class through the pipeline: its bytes and whether they were changed.
 */
public class ClassData
{
	private final byte[] mainClassBytes;
	private final boolean modified;

	public ClassData(byte[] bytes, boolean modified)
	{
		this.mainClassBytes = bytes;
		this.modified = modified;
	}

	public byte[] getMainClassBytes()
	{
		return mainClassBytes;
	}

	/**
	 * When false, callers keep their own input bytes instead.
	 */
	public boolean isModified()
	{
		return modified;
	}
}
