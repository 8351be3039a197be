package com.galnovex.uap.im.adapter.chat.voip;

import android.content.Context;

import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextLeftMessageRow;

/**
 * Incoming call record row: the text row with the record's text.
 */
public class VoipLeftMessageRow extends TextLeftMessageRow {
    public VoipLeftMessageRow(Context context) {
        super(context);
    }

    /**
     * getText is inherited, so the row shows the chat content's message.
     */
    @Override
    public int getRowType() {
        return MessageEnum.VOIP_LEFT_MESSAGE_ENUM.ordinal();
    }
}
