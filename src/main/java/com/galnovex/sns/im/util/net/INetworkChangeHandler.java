package com.galnovex.sns.im.util.net;

/**
 * Told by YMNetworkStateReceiver when the network comes and goes.
 */
public interface INetworkChangeHandler {

	void onConnect(YMNetworkUtil.NetType netType);

	void onDisConnect();
}
