/*
 * Shows a public-account post of several articles in the incoming text row, joining the articles'
 * titles into a single text.
 */
package com.galnovex.uap.im.adapter.chat.pubaccount;

import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextLeftMessageRow;

/**
 * A public account's post of several articles: the text row with their titles, one a line.
 */
public class MixedPubMessageRow extends TextLeftMessageRow {
    public MixedPubMessageRow(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(YYMessage message) {
        StringBuilder titles = new StringBuilder();
        for (YYMessagePubContent article : message.getChatContent().getPubContentMap()) {
            // A newline goes before every title except the first, so there is no leading or
            // trailing break; for example, titles A, B and C give "A\nB\nC", and an empty list
            // gives an empty text.
            if (titles.length() > 0)
                titles.append('\n');
            titles.append(article.getTitle());
        }
        return titles;
    }

    @Override
    public int getRowType() {
        return MessageEnum.MIXED_PUB_MESSAGE_ENUM.ordinal();
    }
}
