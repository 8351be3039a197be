/*
 * Checks that the telephone control shows its number, opens a two-item menu on click whose first
 * item starts a call intent and second an SMS intent, and that the number follows its bound field
 * once dataBinding runs. Without a SIM, choosing call starts nothing and shows a toast instead.
 * The activity's showMessage dialogs run the listener of the pressed button and then close, and a
 * plain message has only the OK button.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The telephone control's call and SMS intents, and the runtime's message dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TelephoneDialogTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	private NWWindowActivity open() throws Exception {
		// The content attribute gives the starting number; the contact.phone bindfield lets a
		// context value replace it.
		return window.show("<telephone id=\"tel\" content=\"10086\" bindfield=\"contact.phone\"/>");
	}

	@Test
	public void telephoneOffersCallAndSmsAndStartsTheIntent() throws Exception {
		NWWindowActivity act = open();
		UMTelephone tel = (UMTelephone) act.getControl("tel");
		assertEquals("10086", tel.getText().toString());

		tel.performClick();
		// The latest alert dialog is the menu the click opened; it must hold exactly the call and
		// SMS items.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(menu).getItems().length);
		shadowOf(menu).clickOnItem(0);
		// getNextStartedActivity takes the intent that the chosen item launched, here a tel: URI
		// of the shown number.
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		// the number comes from the bound field too
		act.getUMContext().setValue("contact.phone", "95555");
		// dataBinding is called after the context write so the control shows 95555 before the next
		// click builds its intent.
		act.dataBinding();
		tel.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:95555", sms.getDataString());
	}

	@Test
	public void withoutSimNothingIsDialledAndDisabledPhoneIsOff() throws Exception {
		NWWindowActivity act = open();
		UMTelephone tel = (UMTelephone) act.getControl("tel");
		// The shadow TelephonyManager reports no SIM before the click, so the call item starts no
		// activity and the toast text asserted next is shown.
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		tel.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals("请确认sim卡是否插入或者sim卡暂时不可用！", ShadowToast.getTextOfLatestToast());

		// The value "disabled" turns the view's enabled state off.
		tel.setProperty("disabled", "disabled");
		assertFalse(tel.isEnabled());
	}

	@Test
	public void messageDialogRunsTheChosenButtonsListenerAndCloses() throws Exception {
		NWWindowActivity act = open();
		final List<Integer> which = new ArrayList<Integer>();
		// The same listener is passed for both buttons, so the recorded code alone says which one
		// was pressed.
		DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int w) {
				which.add(w);
			}
		};
		act.showMessage("Delete", "Delete the file?", record, record);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// button2 is the dialog's negative button, so the listener receives BUTTON_NEGATIVE and
		// the dialog then closes.
		dialog.findViewById(android.R.id.button2).performClick();
		assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) which.get(0));
		assertFalse(dialog.isShowing());

		// a plain message has only the OK button
		act.showMessage("Saved");
		Dialog plain = ShadowDialog.getLatestDialog();
		// The one-argument showMessage builds no negative button, so button2 is absent and button1
		// closes it.
		assertNull(plain.findViewById(android.R.id.button2));
		plain.findViewById(android.R.id.button1).performClick();
		assertFalse(plain.isShowing());
	}
}
