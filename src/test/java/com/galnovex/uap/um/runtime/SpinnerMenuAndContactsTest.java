/*
 * Checks two window features against Robolectric: reading phone contacts through PhoneContacts,
 * and UMSpinnerMenu running a chosen item's action. Book serves the contacts authority with one
 * contact and one mobile number, registered after the window opens. Contacts are read once
 * synchronously, then twice with usedb so the rows are stored in contactdb.db, and the test checks
 * that the second store replaces rows. The menu test opens a window with one button, anchors the
 * menu to it, clicks the single item through the shadow ListView and reads the script call it
 * produced.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.util.UMDataBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The spinner menu shows its items and runs the chosen action; phone contacts are read for scripts. */
@RunWith(RobolectricTestRunner.class)
public class SpinnerMenuAndContactsTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	/** The address book for the test: one contact with one phone; no other rows. */
	public static class Book extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String sel, String[] args, String o) {
			String path = uri.getPath();
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.PHOTO_ID });
				c.addRow(new Object[] { "7", 1, "Han Mei", 0 });
				return c;
			}
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.NUMBER });
				// The contact id arrives as the first selection argument; any other id gets no
				// phone rows.
				if ("7".equals(args[0]))
					c.addRow(new Object[] { ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "13700000003" });
				return c;
			}
			// Other data queries get no rows, so PhoneContacts finds no additional details.
			return new MatrixCursor(new String[] { "data1", "data2", "data4" });
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void contactsAreRead() throws Exception {
		NWWindowActivity act = window.show("");
		Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		JSONArray all = new PhoneContacts(new UMEventArgs(act)).getContactsSync();
		assertEquals(1, all.length());
		JSONObject c = all.getJSONObject(0);
		assertEquals("Han Mei", c.getString("name"));
		assertEquals("13700000003", c.getJSONArray("phones").getJSONObject(0).getString("phone"));

		// kept in the contacts database: a second read replaces the rows, it does not add to them
		// (UMDataBase's one shared connection may still be open on an earlier test's database)
		UMDataBase.close();
		for (int i = 0; i < 2; i++) {
			// With usedb the read runs in the background and only puts "dbname" into the args when
			// it is done; the poll waits up to 500 × 10 ms = 5 s.
			UMEventArgs db = new UMEventArgs(act, "usedb", "true");
			new PhoneContacts(db).getContacts();
			for (int w = 0; w < 500 && !db.containkey("dbname"); w++)
				Thread.sleep(10);
			assertEquals("contactform", db.getString("dbname"));
		}
		SQLiteDatabase sql = act.openOrCreateDatabase("contactdb.db", 0, null);
		Cursor rows = sql.rawQuery("select name from contactform", null);
		// One row after two reads: each store replaces the table rather than appending.
		assertEquals(1, rows.getCount());
		rows.close();
		sql.close();
	}

	@Test
	public void menuRunsTheChosenAction() throws Exception {
		NWWindowActivity act = window.show("<button id=\"more\" width=\"100px\" height=\"40px\" value=\"More\"/>");
		UMSpinnerMenu menu = new UMSpinnerMenu(act, new UMAttributeSet());
		menu.setProperty("width", "200px");
		menu.setProperty("height", "40px");
		menu.addAction(menu.new ActionItem("Open", "javascript:save()"));
		menu.show(act.getControl("more"));
		assertTrue(menu.isShowing());
		// The item list is the first child of the first child of the menu's content view.
		ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The click runs the item's action; argument 1 of the window's recorded script call is the
		// action string.
		assertEquals("javascript:save()", DynamicWindow.scriptCall(act).getString(1));
		// Choosing an item also dismisses the menu.
		assertTrue(!menu.isShowing());
	}
}
