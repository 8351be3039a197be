package com.galnovex.sns.im.core.manager.voip;

import android.content.Intent;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInitiatePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPResponsePacket;

import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;

/**
 * Hands the calls (SIPInitiatePacket: a call to the user) and their answers (SIPResponsePacket:
 * the SIP server to meet on) to the app, as broadcasts within the app with the packet as the
 * extra EXTRA_PACKET.
 */
public class VoipHandler extends PacketHandler {

	public static final String ACTION_SIP_INITIATE = "com.galnovex.sns.im.SIP_INITIATE";
	public static final String ACTION_SIP_RESPONSE = "com.galnovex.sns.im.SIP_RESPONSE";
	public static final String EXTRA_PACKET = "packet";

	private final PacketListener sipListener = new PacketListener() {
		@Override
		public void processPacket(JumpPacket packet) {
			// Anything that is not a SIPInitiatePacket is taken as a response, because the filter
			// passes only these two kinds.
			Intent intent = new Intent(packet instanceof SIPInitiatePacket ? ACTION_SIP_INITIATE : ACTION_SIP_RESPONSE);
			// This compiles only if JumpPacket is Parcelable or Serializable, and receivers read
			// it back the same way.
			intent.putExtra(EXTRA_PACKET, packet);
			// Setting the package limits delivery to receivers in this app.
			intent.setPackage(YYIMChat.getInstance().getAppContext().getPackageName());
			YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
		}
	};

	@Override
	public void monitor() {
		getConnect().addPacketListener(sipListener,
				new OrJumpFilter(new JumpReplyFilter(SIPInitiatePacket.class), new JumpReplyFilter(SIPResponsePacket.class)));
	}

	@Override
	public void cancelMonitor() {
		getConnect().removePacketListener(sipListener);
	}
}
