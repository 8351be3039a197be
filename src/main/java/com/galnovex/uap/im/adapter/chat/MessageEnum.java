/*
 * Declares the chat row kinds and turns a message's numeric type plus direction into an int row
 * type. That int is the constant's ordinal, the same value each row class returns from getRowType,
 * so the two match only while both go through ordinal(). Reordering or inserting constants shifts
 * every value at once.
 */
package com.galnovex.uap.im.adapter.chat;

public enum MessageEnum {
    // 左音频
    AUDIO_LEFT_MESSAGE_ENUM,
    // 右音频
    AUDIO_RIGHT_MESSAGE_ENUM,
    // 左文件
    FILE_LEFT_MESSAGE_ENUM,
    // 右文件
    FILE_RIGHT_MESSAGE_ENUM,
    // 左图片
    IMAGE_LEFT_MESSAGE_ENUM,
    // 右图片
    IMAGE_RIGHT_MESSAGE_ENUM,
    // 左位置
    LOCALTION_LEFT_MESSAGE_ENUM,
    // 右位置
    LOCALTION_RIGHT_MESSAGE_ENUM,
    // 混合消息
    MIXED_PUB_MESSAGE_ENUM,
    // 单图文
    SINGLE_PUB_MESSAGE_ENUM,
    // 左分享消息
    SHARE_LEFT_MESSAGE_ENUM,
    // 右分享消息
    SHARE_RIGHT_MESSAGE_ENUM,
    // 左文本
    TEXT_LEFT_MESSAGE_ENUM,
    // 右文本
    TEXT_RIGHT_MESSAGE_ENUM,
    // 左通话
    VOIP_LEFT_MESSAGE_ENUM,
    // 右通话
    VOIP_RIGHT_MESSAGE_ENUM,
    // 提示消息
    PROMPT_MESSAGE_ENUM,
    // 未定义
    UNDEFIND_MESSAGE_ENUM;

    // direction 为 1 时显示在右侧，否则显示在左侧
    public static int getMessageType(int type, int direction) {
        // Any direction other than 1, such as 0 or 2, falls to the left variant. Example:
        // getMessageType(8, 1) returns IMAGE_RIGHT_MESSAGE_ENUM.ordinal(), which is 5 given the
        // declaration order above.
        switch (type) {
            case 2:
                if (direction == 1)
                    return TEXT_RIGHT_MESSAGE_ENUM.ordinal();
                else
                    return TEXT_LEFT_MESSAGE_ENUM.ordinal();
            case 8:
                if (direction == 1)
                    return IMAGE_RIGHT_MESSAGE_ENUM.ordinal();
                else
                    return IMAGE_LEFT_MESSAGE_ENUM.ordinal();
            case 64:
                if (direction == 1)
                    return AUDIO_RIGHT_MESSAGE_ENUM.ordinal();
                else
                    return AUDIO_LEFT_MESSAGE_ENUM.ordinal();
            case 4:
                if (direction == 1)
                    return FILE_RIGHT_MESSAGE_ENUM.ordinal();
                else
                    return FILE_LEFT_MESSAGE_ENUM.ordinal();
            case 128:
                if (direction == 1)
                    return LOCALTION_RIGHT_MESSAGE_ENUM.ordinal();
                else
                    return LOCALTION_LEFT_MESSAGE_ENUM.ordinal();
            // Types 32, 16 and 1001 each map to a single row kind and ignore direction.
            case 32:
                return MIXED_PUB_MESSAGE_ENUM.ordinal();
            case 16:
                return SINGLE_PUB_MESSAGE_ENUM.ordinal();
            case 256:
                if (direction == 1)
                    return SHARE_RIGHT_MESSAGE_ENUM.ordinal();
                else
                    return SHARE_LEFT_MESSAGE_ENUM.ordinal();
            case 1002:
                if (direction == 1)
                    return VOIP_RIGHT_MESSAGE_ENUM.ordinal();
                else
                    return VOIP_LEFT_MESSAGE_ENUM.ordinal();
            case 1001:
                return PROMPT_MESSAGE_ENUM.ordinal();
            // Any unlisted type, including 0 or a negative value, yields UNDEFIND_MESSAGE_ENUM,
            // ordinal 17, the last constant.
            default:
                return UNDEFIND_MESSAGE_ENUM.ordinal();
        }
    }
}
