/*
 * Opens a custom control by class name from an activity through UMView.openPopControl, then walks
 * the shown popup's view tree using the ids CustomControlBase defines. It also checks that
 * DBHelper runs the onCreate callback it was given when the database is first opened for writing.
 * The database file is stored under the given name with a ".dat" suffix.
 */
package com.galnovex.uap.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.PopupWindow;

import com.galnovex.uap.db.DBHelper;
import com.galnovex.uap.ui.RptDownloadExtendActivity;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMButton;
import com.galnovex.uap.um.control.UMLabel;
import com.galnovex.uap.um.control.XVerticalLayout;
import com.galnovex.uap.um.runtime.UMView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom pop panel a window opens by class name, and the database helper with callbacks. */
@RunWith(RobolectricTestRunner.class)
public class CustomControlTest {

	@Test
	public void windowOpensTheCustomPanelWithItsLabelAndCloseButton() {
		RptDownloadExtendActivity act = Robolectric.buildActivity(RptDownloadExtendActivity.class).setup().get();
		UMEventArgs e = new UMEventArgs(act);
		// The control is named by its fully qualified class name, which openPopControl
		// instantiates.
		e.put("control", "com.galnovex.uap.control.CustomControl");
		UMView.openPopControl(e);

		// The activity keeps its popups as a list under the "pop-1" property, and the first entry
		// is the window just opened.
		PopupWindow win = (PopupWindow) ((List<?>) act.getProperty("pop-1")).get(0);
		assertTrue(win.isShowing());
		CustomControl panel = (CustomControl) win.getContentView();
		// The panel's first child is the root layout. Its first child holds the label and the
		// close button, each found by id.
		XVerticalLayout root = (XVerticalLayout) panel.getChildAt(0);
		assertEquals(CustomControlBase.ID_ROOT, root.getId());
		XVerticalLayout www = (XVerticalLayout) root.getChildAt(0);
		assertEquals(CustomControlBase.ID_WWW, www.getId());
		assertEquals("hello world", ((UMLabel) www.findViewById(CustomControlBase.ID_MESSAGE_LABEL)).getText().toString());
		assertEquals("close", ((UMButton) www.findViewById(CustomControlBase.ID_CLOSE)).getText().toString());
	}

	@Test
	public void dbHelperCreatesItsTableThroughItsCallback() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication(), "notes");
		// The callback must be set before getWritableDatabase, the call that creates the new file
		// and so runs it.
		helper.setOnCreate(new DBHelper.onDbCreate() {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table note (id integer primary key, text text)");
			}
		});
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into note (text) values (?)", new Object[] { "first" });
		Cursor c = db.rawQuery("select text from note", null);
		assertTrue(c.moveToFirst());
		assertEquals("first", c.getString(0));
		c.close();
		// The helper stores its file as the given name plus ".dat".
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("notes.dat").exists());
	}
}
