/*
 * Holds the audio row's child views, looked up once when the row view is first inflated so
 * rebinding a recycled row needs no further lookups.
 */
package com.galnovex.uap.im.adapter.chat.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.BaseRowViewHolder;

public class AudioRowViewHolder extends BaseRowViewHolder {
    ImageView imageAudioPlay;       // 播放
    View viewAudio;            // 音频消息区域
    ImageView audioUnread;          // 未读
    TextView audioTime;             // 声音时长

    public AudioRowViewHolder(View view) {
        super(view);
        viewAudio = view.findViewById(R.id.chat_item_audio);
        // These casts throw ClassCastException if the layout binds an id to another widget type;
        // an id missing from the layout leaves its field null.
        imageAudioPlay = (ImageView) view.findViewById(R.id.chat_item_autio_play);
        audioUnread = (ImageView) view.findViewById(R.id.chat_item_unread);
        audioTime = (TextView) view.findViewById(R.id.chat_item_audio_time);
    }
}
