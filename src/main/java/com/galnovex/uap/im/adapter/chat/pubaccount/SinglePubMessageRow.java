/*
 * Shows a public-account post of one article in the incoming text row. The row's text is the
 * article's title instead of the message text, while the layout and long-press handling come from
 * the text rows.
 */
package com.galnovex.uap.im.adapter.chat.pubaccount;

import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextLeftMessageRow;

/**
 * A public account's post of one article: the text row with its title.
 */
public class SinglePubMessageRow extends TextLeftMessageRow {
    public SinglePubMessageRow(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(YYMessage message) {
        return message.getChatContent().getMessagePubContent().getTitle();
    }

    @Override
    public int getRowType() {
        return MessageEnum.SINGLE_PUB_MESSAGE_ENUM.ordinal();
    }
}
