/*
 * Keeps the image view that is found once at inflation, so binding a recycled row reads the field
 * instead of searching the view tree again.
 */
package com.galnovex.uap.im.adapter.chat.image;

import android.view.View;
import android.widget.ImageView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.BaseRowViewHolder;

/**
 * Holds the picture of an image row.
 */
public class ImageRowViewHolder extends BaseRowViewHolder {
    ImageView image;            // 图片

    public ImageRowViewHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.chat_item_image);
    }
}
