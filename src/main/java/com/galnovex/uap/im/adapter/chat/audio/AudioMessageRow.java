package com.galnovex.uap.im.adapter.chat.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.BaseMessageRow;
import com.galnovex.uap.im.util.RecordManager;

/**
 * Shared binding for audio rows; it only fills views when the tag holds an AudioRowViewHolder.
 */
public abstract class AudioMessageRow extends BaseMessageRow {

    public AudioMessageRow(Context context) {
        super(context);
    }

    @Override
    public View bindView(View convertView, final YYMessage message) {
        Object viewHolder = convertView.getTag();
        if (viewHolder instanceof AudioRowViewHolder) {
            final AudioRowViewHolder vHolder = (AudioRowViewHolder) viewHolder;
            // 显示是否未读
            if (message.getDirection() == 0 && message.getSpecific_status() == 0) {
                vHolder.audioUnread.setVisibility(View.VISIBLE);
            } else {
                vHolder.audioUnread.setVisibility(View.GONE);
            }

            // 显示时长
            vHolder.audioTime.setText(message.getChatContent().getDuration() + "\"");
            ViewGroup.LayoutParams params = vHolder.viewAudio.getLayoutParams();
            // Width grows 3 dp per second on top of the base width, so a 20 second clip adds 60
            // dp, capped at 60% of screen width.
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.chat_item_audio_width) + (int) DensityUtils.dipTopx(getContext(), message.getChatContent().getDuration() * 3);
            if (params.width > DensityUtils.getScreenWidth(getContext()) * 0.6) {
                params.width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.6);
            }
            vHolder.viewAudio.setLayoutParams(params);
            vHolder.viewAudio.setVisibility(View.VISIBLE);

            // 处理点击事件
            vHolder.viewAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Playback needs the local file; without it the row only shows a toast.
                    if (!FileUtils.isFileExist(message.getRes_local())) {
                        ToastUtil.showShort(getContext(), "音频文件不存在!");
                        return;
                    }

                    RecordManager.getInstance().play(message.getRes_local(), vHolder.imageAudioPlay, message.getDirection());
                    // The first play marks the clip read in storage and hides the dot at once,
                    // before any rebind.
                    if (message.getSpecific_status() == 0) {
                        // 修改语音读取状态
                        YYIMChatManager.getInstance().updateAudioReaded(message.get_id());
                        vHolder.audioUnread.setVisibility(View.GONE);
                    }
                }
            });
            vHolder.viewAudio.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showOpMessageDialog(message, true, false, false);
                    return true;
                }
            });

        }
        return convertView;
    }

}
