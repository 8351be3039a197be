/*
 * Supplies the view for a received image message: getView inflates the left image layout only when
 * no recycled view is given, and bindView from ImageMessageRow later fills that view through the
 * holder stored in its tag.
 */
package com.galnovex.uap.im.adapter.chat.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.MessageEnum;

/**
 * Incoming image row; the holder is created and tagged only when a new view is inflated.
 */
public class ImageLeftMessageRow extends ImageMessageRow {
    public ImageLeftMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A recycled view is returned unchanged, so it keeps the holder it was tagged with when it
        // was first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_item_left_image, parent, false);
            ImageRowViewHolder viewHolder = new ImageRowViewHolder(convertView);
            viewHolder.initProgressView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        // The row type is this constant's position in MessageEnum, so reordering the enum changes
        // the number.
        return MessageEnum.IMAGE_LEFT_MESSAGE_ENUM.ordinal();
    }
}
