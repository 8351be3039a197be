/*
 * Caches the file row's child views, found once at inflation; the fields are package-private so
 * FileMessageRow in the same package reads them while binding.
 */
package com.galnovex.uap.im.adapter.chat.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.BaseRowViewHolder;

public class FileRowViewHolder extends BaseRowViewHolder {
    View fileArea;         // 文件消息区域
    ImageView fileIcon;         // 文件图标
    TextView fileSize;          // 文件大小
    TextView fileState;         // 文件状态
    TextView fileName;          // 文件名称

    public FileRowViewHolder(View view) {
        super(view);
        // Each cast throws ClassCastException if an id names another widget type; an id absent
        // from the layout leaves its field null.
        fileState = (TextView) view.findViewById(R.id.chat_item_file_state);
        fileSize = (TextView) view.findViewById(R.id.chat_item_file_size);
        fileIcon = (ImageView) view.findViewById(R.id.chat_item_file_icon);
        fileName = (TextView) view.findViewById(R.id.chat_item_file_name);
        fileArea = view.findViewById(R.id.chat_item_file);
    }
}
