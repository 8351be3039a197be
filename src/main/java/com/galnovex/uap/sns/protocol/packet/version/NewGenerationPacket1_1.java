package com.galnovex.uap.sns.protocol.packet.version;

/**
 * Marks the packets of the protocol's 1.1 generation.
 */
public interface NewGenerationPacket1_1 {
}
