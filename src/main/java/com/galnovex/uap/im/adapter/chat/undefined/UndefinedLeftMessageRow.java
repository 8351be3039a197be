package com.galnovex.uap.im.adapter.chat.undefined;

import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextLeftMessageRow;

/**
 * Incoming row of a kind of message this app does not know: the text row saying so.
 */
public class UndefinedLeftMessageRow extends TextLeftMessageRow {
    public UndefinedLeftMessageRow(Context context) {
        super(context);
    }

    /**
     * Shared by both directions, so incoming and outgoing show the same text.
     */
    static final String UNKNOWN = "[暂不支持该消息类型]";

    @Override
    protected CharSequence getText(YYMessage message) {
        return UNKNOWN;
    }

    @Override
    public int getRowType() {
        // The same type as the outgoing unknown row.
        return MessageEnum.UNDEFIND_MESSAGE_ENUM.ordinal();
    }
}
