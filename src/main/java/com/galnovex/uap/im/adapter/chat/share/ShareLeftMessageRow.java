package com.galnovex.uap.im.adapter.chat.share;

import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextLeftMessageRow;

/**
 * Incoming share row: the text row with the title of what is shared.
 */
public class ShareLeftMessageRow extends TextLeftMessageRow {
    public ShareLeftMessageRow(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(YYMessage message) {
        return title(message);
    }

    /** The title of what is shared. */
    static CharSequence title(YYMessage message) {
        // The share title may be null; the text view is given whatever this returns.
        return message.getChatContent().getShareTitle();
    }

    @Override
    public int getRowType() {
        return MessageEnum.SHARE_LEFT_MESSAGE_ENUM.ordinal();
    }
}
