package com.galnovex.uap.im.adapter.chat.location;

import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextLeftMessageRow;

/**
 * Incoming location row: the text row with the place's address.
 */
public class LocationLeftMessageRow extends TextLeftMessageRow {
    public LocationLeftMessageRow(Context context) {
        super(context);
    }

    /**
     * The address comes from the chat content, not the message text.
     */
    @Override
    protected CharSequence getText(YYMessage message) {
        return address(message);
    }

    /** The place's address, marked as a place. */
    static CharSequence address(YYMessage message) {
        // A missing address still shows the marker, for example "[位置] " followed by nothing.
        String address = message.getChatContent().getAddress();
        return "[位置] " + (address == null ? "" : address);
    }

    @Override
    public int getRowType() {
        // The ordinal is the row type; both directions take their text from address().
        return MessageEnum.LOCALTION_LEFT_MESSAGE_ENUM.ordinal();
    }
}
