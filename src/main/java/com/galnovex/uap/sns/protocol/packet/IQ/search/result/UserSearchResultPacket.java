/*
 * Carries UserItem entries in the list from ItemsPacket, which starts empty; its opcode is 0x040A.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.IQ.ItemsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

/** The users found. */
public class UserSearchResultPacket extends ItemsPacket<UserItem> {
  private static final long serialVersionUID = 4323247555234379167L;
}
