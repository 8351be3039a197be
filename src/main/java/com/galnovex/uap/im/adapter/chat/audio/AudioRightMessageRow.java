/*
 * Supplies the right-side audio chat row, built from chat_item_right_audio and reported as the
 * audio-right row type, which getMessageType returns for type 64 with direction 1.
 */
package com.galnovex.uap.im.adapter.chat.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.MessageEnum;

public class AudioRightMessageRow extends AudioMessageRow {
    public AudioRightMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_item_right_audio, parent, false);
            AudioRowViewHolder viewHolder = new AudioRowViewHolder(convertView);
            // Unlike the left row, the holder is prepared with initRightView rather than
            // initProgressView, then set as the tag so later binding can find it.
            viewHolder.initRightView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.AUDIO_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
