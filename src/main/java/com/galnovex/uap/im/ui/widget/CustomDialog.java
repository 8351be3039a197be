/*
 * Builds a two-button dialog from a layout. The Builder gathers a title, a message, button texts
 * and listeners, and create inflates the layout, fills it in and wires each button. The title is
 * resolved from its string resource as soon as setTitle is called, while the button texts stay
 * resource ids until create.
 */
package com.galnovex.uap.im.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnovex.uap.db.R;

/**
 * The chat's question dialog (layout custom_dialog, style DialogStyle): a title, a message and
 * two buttons; a button hands its listener the dialog and which button it is, then closes it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		/**
		 * The activity resolves the title string, inflates the layout and serves as the dialog's
		 * context.
		 */
		private final Activity activity;

		private String title;

		private String message;

		/**
		 * String resource ids for the button labels; create applies them to the buttons through
		 * setText.
		 */
		private int positiveText;

		private int negativeText;

		private DialogInterface.OnClickListener positive;

		private DialogInterface.OnClickListener negative;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setTitle(int title) {
			this.title = activity.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positive = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negative = listener;
			return this;
		}

		public CustomDialog create() {
			// Each create call builds a new dialog, so one Builder can produce several dialogs
			// that share the same listeners.
			CustomDialog dialog = new CustomDialog(activity, R.style.DialogStyle);
			View view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog, null);
			((TextView) view.findViewById(R.id.dialog_title)).setText(title);
			((TextView) view.findViewById(R.id.dialog_message)).setText(message);
			button(dialog, (Button) view.findViewById(R.id.dialog_positive), positiveText, positive, DialogInterface.BUTTON_POSITIVE);
			button(dialog, (Button) view.findViewById(R.id.dialog_negative), negativeText, negative, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		/**
		 * The listener receives the dialog and which button was pressed (BUTTON_POSITIVE or
		 * BUTTON_NEGATIVE), so one listener can serve both buttons.
		 */
		private void button(final CustomDialog dialog, Button button, int text, final DialogInterface.OnClickListener listener,
				final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
					// The dialog is dismissed only after the listener returns, so the listener
					// still sees it showing.
					dialog.dismiss();
				}
			});
		}
	}
}
