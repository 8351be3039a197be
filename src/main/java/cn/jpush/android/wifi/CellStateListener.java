/*
 * Forwards telephony callbacks to a CellCollector: a cell move clears its checked flag, and a
 * strength change stores the raw ASU value.
 */
package cn.jpush.android.wifi;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

final class CellStateListener extends PhoneStateListener {
	final CellCollector collector;
	
	CellStateListener(CellCollector collector) {
		this.collector = collector;
	}
	
	@Override
	public final void onCellLocationChanged(CellLocation cellLocation) {
		// Only clears the flag; the re-read happens in the collector's next getter.
		collector.checked = false;
	}

	@Override
	public final void onSignalStrengthChanged(int asu) {
		collector.signalStrength = asu;
	}
}
