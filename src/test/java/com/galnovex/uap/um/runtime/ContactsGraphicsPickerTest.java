/*
 * Covers four runtime services inside a real window. A test content provider registered at the
 * contacts authority records every data row UMContactUtil writes for an employee.
 * UMGraphics.watermark draws images or text onto a bitmap, and the files are decoded again so
 * their pixels can be checked; NATIVE graphics mode makes these bitmaps hold real pixels.
 * UMView.openPicker shows a dialog whose OK stores the choices in the context and runs the OK
 * action. XFileSelector lists a directory through a filter and returns the chosen path as its
 * result.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.last;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.galnovex.uap.um.activity.XFileSelector;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.util.UMContactUtil;
import com.galnovex.uap.um.util.UMEmployee;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Contacts saved from an employee record, a watermark on an image, a picker, the file selector. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsGraphicsPickerTest {

	/** The address book's provider for the test: records what is inserted; a raw contact id of 0 when refusing. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so the test can read it after the resolver has gone through the provider
		 * instance. It is shared across tests and cleared at the start of the contact test.
		 */
		static final List<ContentValues> DATA = new ArrayList<ContentValues>();
		/**
		 * When set, the raw-contact insert returns id 0, which UMContactUtil treats as having no
		 * permission.
		 */
		static boolean refuse;
		/**
		 * Raw-contact ids count up from 1.
		 */
		private long next = 1;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Raw-contact inserts are not recorded. Only data rows go into DATA, and each gets the
			// current row count as its id.
			if (uri.equals(ContactsContract.RawContacts.CONTENT_URI))
				return ContentUris.withAppendedId(uri, refuse ? 0 : next++);
			DATA.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, DATA.size());
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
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

	@Rule
	public DynamicWindow window = new DynamicWindow();

	private NWWindowActivity open() throws Exception {
		return window.show("");
	}

	/**
	 * Writes a w×h PNG filled with a single colour, so any later pixel change comes only from the
	 * watermark.
	 */
	private static File png(File f, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Test
	public void employeeBecomesAContact() throws Exception {
		NWWindowActivity act = open();
		// Registers the provider at the contacts authority so the resolver's inserts reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.DATA.clear();
		UMEmployee e = new UMEmployee();
		e.setEmployeeName("Li Lei");
		// The two mobile numbers are separated by a slash.
		e.setMobile("13800000001/13900000002");
		e.setOfficeEmail("li@corp.example");
		UMEventArgs args = new UMEventArgs(act);
		args.put("callback", "javascript:save()");
		args.put("error", "javascript:fail()");
		UMContactUtil.saveContactInfo(act, e, args);

		// Four data rows are written. The given name is first, the first mobile number is at index
		// 2, and index 3 is typed as a work mobile.
		assertEquals(4, Contacts.DATA.size());
		assertEquals("Li Lei", Contacts.DATA.get(0).getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
		assertEquals("13800000001", Contacts.DATA.get(2).getAsString(Phone.NUMBER));
		assertEquals(Phone.TYPE_WORK_MOBILE, (int) Contacts.DATA.get(3).getAsInteger(Phone.TYPE));
		// The callback script reaches the window as the second argument of its last script call.
		assertEquals("javascript:save()", DynamicWindow.scriptCall(act).getString(1));
		assertEquals("已保存联系人", ShadowToast.getTextOfLatestToast());

		// no raw contact: told there is no permission, the error action runs, nothing more is written
		Contacts.refuse = true;
		try {
			UMContactUtil.saveContactInfo(act, e, new UMEventArgs(act, "error", "javascript:save()"));
		} finally {
			Contacts.refuse = false;
		}
		// Still four rows: nothing was written after the raw contact was refused.
		assertEquals(4, Contacts.DATA.size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有写联系人的权限"));
	}

	@Test
	public void watermarkTextAndImage() throws Exception {
		NWWindowActivity act = open();
		File src = png(new File(act.getFilesDir(), "photo.png"), 200, 100, Color.BLACK);
		File icon = png(new File(act.getFilesDir(), "logo.png"), 20, 20, Color.RED);
		File out = new File(act.getFilesDir(), "marked.jpg");
		// A 20×20 red icon goes 10px from the right and bottom of a 200×100 black photo. The extra
		// "from" field is passed on to the callback, where last("save") reads it.
		String r = ServiceInvoker.run(act, "UMGraphics.watermark", "{\"src\":\"" + src + "\",\"target\":\"" + out
				+ "\",\"compressionRatio\":\"1\",\"imgGroup\":[{\"img\":\"" + icon
				+ "\",\"style\":{\"right\":\"10px\",\"bottom\":\"10px\",\"opacity\":\"1\"}}],\"callback\":\"javascript:save()\",\"from\":\"mark\"}");
		assertEquals("SUCCESS", r);
		assertEquals("mark", last("save").getString("from"));
		Bitmap m = BitmapFactory.decodeFile(out.getPath());
		assertEquals(200, m.getWidth());
		// The icon covers x 170–189 and y 70–89, so (180, 80) is inside it. (20, 20) is far away
		// and stays black. Thresholds are used instead of exact values because the output is a
		// JPEG.
		int inside = m.getPixel(200 - 10 - 10, 100 - 10 - 10);
		assertTrue(Color.red(inside) > 200 && Color.green(inside) < 60);
		assertTrue(Color.red(m.getPixel(20, 20)) < 40);

		File out2 = new File(act.getFilesDir(), "text.jpg");
		UMEventArgs tx = new UMEventArgs(act);
		tx.loadParameterFromJSONObject(new JSONObject("{\"src\":\"" + src + "\",\"target\":\"" + out2
				+ "\",\"compressionRatio\":\"1\",\"textGroup\":[{\"text\":\"WWW\",\"style\":{\"left\":\"5px\",\"bottom\":\"5px\",\"font-size\":\"40\",\"color\":\"#ffffff\",\"opacity\":\"1\"}}]}"));
		// Draws white "WWW" at size 40, 5px from the left and bottom. On the black photo, any
		// pixel with green above 200 must come from the text, and more than 50 such pixels must
		// fall in the lower-left area.
		UMGraphics.watermark(tx);
		Bitmap t = BitmapFactory.decodeFile(out2.getPath());
		int bright = 0;
		for (int x = 0; x < 100; x++)
			for (int y = 50; y < 100; y++)
				if (Color.green(t.getPixel(x, y)) > 200)
					bright++;
		assertTrue(bright > 50);

		// nothing to mark: said so, no file written
		UMEventArgs none = new UMEventArgs(act);
		none.put("src", src.getPath());
		none.put("target", new File(act.getFilesDir(), "none.jpg").getPath());
		UMGraphics.watermark(none);
		assertEquals("没有发现水印数据", none.getString("msg"));
		assertFalse(new File(act.getFilesDir(), "none.jpg").exists());
	}

	@Test
	public void pickerStoresTheChoiceAndRunsOk() throws Exception {
		NWWindowActivity act = open();
		// Two columns: the first has Shanghai marked as selected, the second has a single item.
		String ds = "{\"picker\":[{\"select\":[{\"value\":\"bj\",\"content\":\"Beijing\"},{\"value\":\"sh\",\"content\":\"Shanghai\",\"selected\":\"true\"}]},"
				+ "{\"select\":[{\"value\":\"1\",\"content\":\"One\"}]}]}";
		// pickercount sets how many columns are used, and picker1binder and picker2binder name the
		// context keys that receive each column's choice.
		JSONObject a = new JSONObject().put("pickercount", "2").put("datasource", ds).put("picker1binder", "city")
				.put("picker2binder", "num").put("okaction", "javascript:save()").put("from", "picker");
		ServiceInvoker.run(act, "UMView.openPicker", a.toString());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the OK click runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// Each binder key holds the chosen item as JSON. With no other choice made, the item
		// marked as selected is the one stored.
		assertEquals("sh", new JSONObject(act.getUMContext().getString("city")).getString("value"));
		assertEquals("One", new JSONObject(act.getUMContext().getString("num")).getString("content"));
		assertEquals("picker", last("save").getString("from"));

		// more than three pickers is refused
		String err = ServiceInvoker.run(act, "UMView.openPicker", a.put("pickercount", "4").toString());
		assertTrue(err, err.contains("UMView.openPicker"));
	}

	@Test
	public void fileSelectorReturnsTheChosenFile() throws Exception {
		// The directory holds a subfolder, a .txt file and a .jpg file. The "txt" filter hides the
		// .jpg.
		File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "pick");
		new File(dir, "sub").mkdirs();
		new File(dir, "a.txt").createNewFile();
		new File(dir, "b.jpg").createNewFile();
		Intent i = new Intent().putExtra("filter", "txt").putExtra("path", dir.getPath());
		ActivityController<XFileSelector> c = Robolectric.buildActivity(XFileSelector.class, i).setup();
		XFileSelector sel = c.get();
		ListView list = (ListView) ((android.view.ViewGroup) sel.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, list.getAdapter().getCount()); // .., sub/, a.txt
		assertEquals("sub/", list.getAdapter().getItem(1));
		// Position 2 is a.txt. Choosing it sets result code 1792, returns its absolute path in the
		// "file" extra, and finishes the selector.
		shadowOf(list).performItemClick(2);
		assertEquals(1792, shadowOf(sel).getResultCode());
		assertEquals(new File(dir, "a.txt").getAbsolutePath(), shadowOf(sel).getResultIntent().getStringExtra("file"));
		assertTrue(sel.isFinishing());
	}
}
