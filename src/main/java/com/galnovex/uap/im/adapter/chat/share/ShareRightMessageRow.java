package com.galnovex.uap.im.adapter.chat.share;

import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextRightMessageRow;

/**
 * Outgoing share row: the text row with the title of what is shared.
 */
public class ShareRightMessageRow extends TextRightMessageRow {
    public ShareRightMessageRow(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(YYMessage message) {
        // Takes the incoming row's title, so both directions match.
        return ShareLeftMessageRow.title(message);
    }

    @Override
    public int getRowType() {
        // The ordinal is the row type.
        return MessageEnum.SHARE_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
