package com.galnovex.uap.im.adapter.chat.text;

import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.BaseRowViewHolder;

/**
 * Holds the text of a row that shows its message as text.
 */
public class TextRowViewHolder extends BaseRowViewHolder {
    TextView textContent;       // 文字

    public TextRowViewHolder(View view) {
        super(view);
        // Null if the layout has no chat_item_text, so every text layout must contain that id.
        textContent = (TextView) view.findViewById(R.id.chat_item_text);
    }
}
