package com.galnovex.uap.im.adapter.chat.undefined;

import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextRightMessageRow;

/**
 * Outgoing row of a kind of message this app does not know: the text row saying so.
 */
public class UndefinedRightMessageRow extends TextRightMessageRow {
    public UndefinedRightMessageRow(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(YYMessage message) {
        // The same text as the incoming row.
        return UndefinedLeftMessageRow.UNKNOWN;
    }

    @Override
    public int getRowType() {
        // The same type as the incoming unknown row.
        return MessageEnum.UNDEFIND_MESSAGE_ENUM.ordinal();
    }
}
