/*
 * Adds only its type to ItemsPacket; Header.OpCode sends it as 0x0406, and its items list starts
 * empty.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.IQ.ItemsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

/** The public accounts that the user follows. */
public class PubaccountItemsResultPacket extends ItemsPacket<PubaccountItem> {
  private static final long serialVersionUID = 1245012093360958447L;
}
