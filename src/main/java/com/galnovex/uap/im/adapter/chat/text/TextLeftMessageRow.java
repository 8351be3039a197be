/*
 * Supplies the view for a received text message. The received location, share, public-account,
 * unknown-kind and call rows extend this class and override its text or its row type.
 */
package com.galnovex.uap.im.adapter.chat.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.MessageEnum;

/**
 * Incoming text row; the holder is created and tagged only when a new view is inflated.
 */
public class TextLeftMessageRow extends TextMessageRow {
    public TextLeftMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Subclasses inherit this getView, so all of their rows use the left text layout and a
        // holder prepared with the progress view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_item_left_text, parent, false);
            TextRowViewHolder viewHolder = new TextRowViewHolder(convertView);
            viewHolder.initProgressView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.TEXT_LEFT_MESSAGE_ENUM.ordinal();
    }
}
