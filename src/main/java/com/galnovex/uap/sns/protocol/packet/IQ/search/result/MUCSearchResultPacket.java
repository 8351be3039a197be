/*
 * Carries MUCSyncItem entries in the list from ItemsPacket, which starts empty; its opcode is
 * 0x040C.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.IQ.ItemsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;

/** The groups found. */
public class MUCSearchResultPacket extends ItemsPacket<MUCSyncItem> {
  private static final long serialVersionUID = 3626594967926834929L;
}
