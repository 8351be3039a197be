package com.galnovex.uap.im.adapter.chat.prompt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.BaseMessageRow;
import com.galnovex.uap.im.adapter.chat.MessageEnum;

/**
 * A prompt in the chat (a notice, not anyone's message), in either direction: its text alone in
 * the middle, with no picture, name, date or bubble.
 */
public class PromptMessageRow extends BaseMessageRow {
    public PromptMessageRow(Context context) {
        super(context);
    }

    /**
     * No holder is tagged here, because bindView uses the inflated root itself.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_item_prompt, parent, false);
        }
        return convertView;
    }

    /**
     * Casts the whole row to TextView, so the root of chat_item_prompt must be a TextView.
     */
    @Override
    public View bindView(View convertView, YYMessage message) {
        ((TextView) convertView).setText(message.getChatContent().getMessage());
        return convertView;
    }

    @Override
    public boolean isBindCommonView() {
        // False keeps the shared picture, name and time off this row.
        return false;
    }

    @Override
    public int getRowType() {
        // One type serves both directions.
        return MessageEnum.PROMPT_MESSAGE_ENUM.ordinal();
    }
}
