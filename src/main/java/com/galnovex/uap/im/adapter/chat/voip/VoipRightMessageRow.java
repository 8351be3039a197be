package com.galnovex.uap.im.adapter.chat.voip;

import android.content.Context;

import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextRightMessageRow;

/**
 * Outgoing call record row: the text row with the record's text.
 */
public class VoipRightMessageRow extends TextRightMessageRow {
    public VoipRightMessageRow(Context context) {
        super(context);
    }

    /**
     * getText is inherited, so the row shows the chat content's message.
     */
    @Override
    public int getRowType() {
        return MessageEnum.VOIP_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
