/*
 * Shows a sent location as text. It reuses the outgoing text row's layout and binding and replaces
 * only the text, using LocationLeftMessageRow.address, so the address looks the same in both
 * directions.
 */
package com.galnovex.uap.im.adapter.chat.location;

import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.im.adapter.chat.text.TextRightMessageRow;

/**
 * Outgoing location row: the text row with the place's address.
 */
public class LocationRightMessageRow extends TextRightMessageRow {
    public LocationRightMessageRow(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(YYMessage message) {
        return LocationLeftMessageRow.address(message);
    }

    @Override
    public int getRowType() {
        return MessageEnum.LOCALTION_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
