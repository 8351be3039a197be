/*
 * Binds an image message to a row that a left or right subclass has built. It reads the holder
 * from the view's tag, sets a thumbnail decoded from the message's local file, and wires a tap
 * handler and a long-press handler. A view whose tag is not an ImageRowViewHolder is returned
 * untouched.
 */
package com.galnovex.uap.im.adapter.chat.image;

import android.content.Context;
import android.view.View;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.uap.im.adapter.chat.BaseMessageRow;

/**
 * Shared binding for image rows: the picture from the message's local file (none while it
 * downloads), a tap opens it, a long press offers the message's actions.
 */
public abstract class ImageMessageRow extends BaseMessageRow {

    public ImageMessageRow(Context context) {
        super(context);
    }

    @Override
    public View bindView(View convertView, final YYMessage message) {
        Object viewHolder = convertView.getTag();
        // The instanceof check also rejects a null tag, so a view inflated without a holder is
        // left as it is.
        if (viewHolder instanceof ImageRowViewHolder) {
            ImageRowViewHolder vHolder = (ImageRowViewHolder) viewHolder;
            // One value serves as both the width bound and the height bound passed to the decoder.
            int size = (int) DensityUtils.dipTopx(getContext(), 120);
            // A null path sets no bitmap, which also clears a picture left behind by a recycled
            // row.
            vHolder.image.setImageBitmap(message.getRes_local() == null ? null
                    : LocalBigImageUtil.getBitmapFromFile(message.getRes_local(), size, size));
            vHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is checked at tap time rather than bind time, so a file that is
                    // removed or still missing after binding gets the toast instead of an open
                    // attempt.
                    if (!FileUtils.isFileExist(message.getRes_local())) {
                        ToastUtil.showShort(getContext(), "图片不存在!");
                        return;
                    }
                    // Any exception from opening the file is shown as a toast rather than passed
                    // on.
                    try {
                        FileUtils.openFile(message.getRes_local(), message.getRes_local(), getContext());
                    } catch (Exception e) {
                        ToastUtil.showLong(getContext(), "没有应用程序可执行此操作。");
                    }
                }
            });
            vHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showOpMessageDialog(message, true, false, true);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
        return convertView;
    }
}
