/*
 * Supplies the left-side audio chat row: it builds the view from chat_item_left_audio and reports
 * the audio-left row type, which getMessageType returns for type 64 with a direction other than 1.
 */
package com.galnovex.uap.im.adapter.chat.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.MessageEnum;

public class AudioLeftMessageRow extends AudioMessageRow {
    public AudioLeftMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and tagged with a new holder; a recycled view comes back
        // unchanged with its existing holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_item_left_audio, parent, false);
            AudioRowViewHolder viewHolder = new AudioRowViewHolder(convertView);
            viewHolder.initProgressView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.AUDIO_LEFT_MESSAGE_ENUM.ordinal();
    }
}
