package com.galnovex.uap.im.adapter.chat.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.im.adapter.chat.BaseMessageRow;

/**
 * Shared binding for the rows that show their message as text (text, and the kinds whose rows
 * extend the text rows with their own getText); a long press offers the message's actions, copy
 * where the message has text.
 */
public abstract class TextMessageRow extends BaseMessageRow {

    public TextMessageRow(Context context) {
        super(context);
    }

    /** What the row shows: the message's text. */
    protected CharSequence getText(YYMessage message) {
        return message.getChatContent().getMessage();
    }

    @Override
    public View bindView(View convertView, final YYMessage message) {
        Object viewHolder = convertView.getTag();
        // Binds only a view tagged with a TextRowViewHolder; any other view comes back unchanged.
        if (viewHolder instanceof TextRowViewHolder) {
            TextRowViewHolder vHolder = (TextRowViewHolder) viewHolder;
            vHolder.textContent.setText(getText(message));
            vHolder.textContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Copy is offered only when the message's own text is non-empty, whatever
                    // getText showed.
                    showOpMessageDialog(message, true, !TextUtils.isEmpty(message.getChatContent().getMessage()), false);
                    // False leaves the long press unconsumed; the image row returns true.
                    return false;
                }
            });
        }
        return convertView;
    }
}
