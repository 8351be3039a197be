package cn.jpush.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push parts' cell classes run; their string tables are hidden (not decoded), so what needs a
 * name from them finds none.
 */
@RunWith(RobolectricTestRunner.class)
public class CellFactsTest {

	@Test
	public void cellCollectorAndCellRecordRunWithoutTheirHiddenNames() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		shadowOf(tm).setNetworkOperator("46003");
		CdmaCellLocation cell = new CdmaCellLocation();
		cell.setCellLocationData(7, 360000, 1728000, 13824, 2);
		shadowOf(tm).setCellLocation(cell);

		// the permission it asks for is named in its hidden table: none matches, so it listens to nothing
		new CellCollector(app);
		assertNull(shadowOf(tm).getListener());

		// a record's text form is its hidden format, so the facts it holds give no JSON
		CellRecord record = new CellRecord();
		record.setBaseStationId(cell.getBaseStationId());
		record.setMcc(460);
		record.setNetworkId(cell.getNetworkId());
		record.setSystemId(cell.getSystemId());
		assertEquals("", record.toString());
		assertNull(record.toJsonArray());
	}

	@Test
	public void classesWhoseTablesCannotBeReadDoNotInitialise() throws Exception {
		for (String name : new String[] { "cn.jpush.android.service.PushReceiver",
				"cn.jpush.android.service.DownloadService", "cn.jpush.android.wifi.AccessPoint" }) {
			try {
				Class.forName(name, true, getClass().getClassLoader());
				fail(name);
			} catch (ExceptionInInitializerError expected) {
				assertTrue(expected.getCause() instanceof ArrayIndexOutOfBoundsException);
			}
		}
	}
}
