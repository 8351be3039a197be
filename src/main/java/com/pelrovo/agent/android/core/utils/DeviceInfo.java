package com.pelrovo.agent.android.core.utils;

/**
 * The account and device the events are sent for (request headers accountId, deviceId), set
 * when the agent starts (PelroVoUtil).
 */
public final class DeviceInfo
{
	private static volatile String accountId;
	private static volatile String deviceId;

	private DeviceInfo()
	{
	}

	/**
	 * The two fields are written one after the other without a lock, so a reader can briefly see
	 * the new account with the old device.
	 */
	public static void set(String account, String device)
	{
		accountId = account;
		deviceId = device;
	}

	public static String getAccountId()
	{
		return accountId;
	}

	public static String getDeviceId()
	{
		return deviceId;
	}
}
