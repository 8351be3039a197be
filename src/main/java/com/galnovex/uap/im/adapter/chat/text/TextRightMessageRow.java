/*
 * Supplies the view for a sent text message. The sent location, share, unknown-kind and call rows
 * extend this class and inherit this layout, its holder setup and the text binding from
 * TextMessageRow.
 */
package com.galnovex.uap.im.adapter.chat.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.MessageEnum;

/**
 * Outgoing text row; it uses the right layout and initRightView in place of the progress view.
 */
public class TextRightMessageRow extends TextMessageRow {
    public TextRightMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_item_right_text, parent, false);
            TextRowViewHolder viewHolder = new TextRowViewHolder(convertView);
            viewHolder.initRightView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        // Subclasses override this so that each kind reports its own row type while sharing this
        // view.
        return MessageEnum.TEXT_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
