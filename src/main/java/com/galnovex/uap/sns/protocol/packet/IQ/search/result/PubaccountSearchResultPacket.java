/*
 * Carries PubaccountItem entries in the list from ItemsPacket, which starts empty; its opcode is
 * 0x0408.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.IQ.ItemsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

/** The public accounts found. */
public class PubaccountSearchResultPacket extends ItemsPacket<PubaccountItem> {
  private static final long serialVersionUID = -3919834986078045416L;
}
