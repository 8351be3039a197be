/*
 * Binds a file message into a row whose tag is a FileRowViewHolder, showing the file's icon, name,
 * size and a transfer-state label and wiring taps on the file area. A tap opens the local file,
 * or, when the resource is not fetched or failed, asks for confirmation and downloads it on a
 * background thread. Left and right subclasses supply the inflated view and holder; this class
 * only fills it.
 */
package com.galnovex.uap.im.adapter.chat.file;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.BaseMessageRow;
import com.galnovex.uap.im.ui.widget.CustomDialog;
import com.galnovex.uap.im.util.FileUtil;

public abstract class FileMessageRow extends BaseMessageRow {

    public FileMessageRow(Context context) {
        super(context);
    }

    @Override
    public View bindView(View convertView, final YYMessage message) {
        Object viewHolder = convertView.getTag();
        // A view tagged with any other holder is returned untouched.
        if (viewHolder instanceof FileRowViewHolder) {
            FileRowViewHolder vHolder = (FileRowViewHolder) viewHolder;

            vHolder.fileArea.setVisibility(View.VISIBLE);
            // Listeners are replaced on every bind and capture the current message, so a recycled
            // view never acts on the message it showed before.
            vHolder.fileArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 资源状态：0 未下载，1 成功，2 失败
                    if (message.getRes_status() == 0 || message.getRes_status() == 2) {
                        showDownLoadFileDialog(message);
                    } else if (message.getRes_status() == 1) {
                        try {
                            FileUtils.openFile(message.getChatContent().getFileName(),
                                    message.getRes_local(), getContext());
                        } catch (Exception e) {
                            ToastUtil.showLong(getContext(), "没有应用程序可执行此操作。");
                        }
                    }

                }
            });
            vHolder.fileArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showOpMessageDialog(message, true, false, true);
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            });
            vHolder.fileIcon.setImageResource(FileUtil.getFileIcon(message.getChatContent().getFileName()));
            vHolder.fileName.setText(message.getChatContent().getFileName());
            // Caps the name at 30% of the screen width, e.g. 324 px on a 1080 px wide screen.
            vHolder.fileName.setMaxWidth((int) (DensityUtils.getScreenWidth(getContext()) * 0.3));
            // Direction 0 uses download wording, any other value upload wording; in both, statuses
            // 0 and 2 read as not done, 3 as in progress and every other value as done.
            if (message.getDirection() == 0) {
                if (message.getRes_status() == 0)
                    vHolder.fileState.setText("未下载");
                else if (message.getRes_status() == 3)
                    vHolder.fileState.setText("下载中");
                else if (message.getRes_status() == 2)
                    vHolder.fileState.setText("未下载");
                else vHolder.fileState.setText("已下载");
            } else {
                if (message.getRes_status() == 0)
                    vHolder.fileState.setText("未上传");
                else if (message.getRes_status() == 3)
                    vHolder.fileState.setText("上传中");
                else if (message.getRes_status() == 2)
                    vHolder.fileState.setText("未上传");
                else vHolder.fileState.setText("已上传");
            }
            // Both branches set visibility so a recycled row that showed a size hides it for a
            // message whose size is 0 or less.
            if (message.getChatContent().getFileSize() > 0) {
                vHolder.fileSize.setText(FileUtils.bytes2kb(message.getChatContent().getFileSize()));
                vHolder.fileSize.setVisibility(View.VISIBLE);
            } else {
                vHolder.fileSize.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 下载文件
     *
     * @param entity 消息
     */
    private void showDownLoadFileDialog(final YYMessage entity) {
        // The row's context must be an Activity, or this cast throws ClassCastException.
        new CustomDialog.Builder((Activity) getContext())
                .setTitle(R.string.download)
                .setMessage(getContext().getResources().getString(R.string.download_file, FileUtils.bytes2kb(entity.getChatContent().getFileSize())))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // 下载文件
                                new Thread() {
                                    public void run() {
                                        new MessageResDownloadTask()
                                                .syncDownLoad(getContext(), entity, 0);
                                    }
                                }.start();
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            // Cancel does no work, so no download starts.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })

                .create().show();
    }
}
