/*
 * Holds one Wi-Fi scan entry, its BSSID, SSID and signal level, built either from raw values or
 * from an Android ScanResult. Instances sort by signal strength, strongest first, are equal only
 * when both BSSID and signal level match, and turn into a JSON object holding the BSSID, the level
 * and a third field fixed at 0. The JSON keys come from a table decoded once in the static block.
 */
package cn.jpush.android.wifi;

import android.net.wifi.ScanResult;

import cn.jpush.android.util.Log2;

import org.json.JSONObject;

public final class AccessPoint implements Comparable
{
	 public final String bssid;
	 
	    public final String ssid;
	    
	    public final int rssi;

	    final WifiScanner scanner;
	    private static final String[] STRINGS;

	    // 解码混淆的字符串表
	    static {
	        // Same scheme as the service's table: the key is chosen by position mod 5 (48, 110,
	        // 47, 26, 30), and step fills slots 0, 1 and 2 in order before publishing the array.
	        String[] decoded = new String[3];
	        String encoded = "";
	        int step = -1;
	        int index = 0;
	        outer: while (true) {
	            char[] chars = encoded.toCharArray();
	            int length = chars.length;
	            int pos;
	            int decodeNow;
	            if (length <= 1) {
	                pos = 0;
	                decodeNow = 1;
	            } else {
	                pos = 0;
	                decodeNow = 0;
	            }
	            while (true) {
	                if (decodeNow != 0) {
	                    int cursor = pos;
	                    while (true) {
	                        char ch = chars[pos];
	                        int key;
	                        switch (cursor % 5) {
	                            case 0:
	                                key = 48;
	                                break;
	                            case 1:
	                                key = 110;
	                                break;
	                            case 2:
	                                key = 47;
	                                break;
	                            case 3:
	                                key = 26;
	                                break;
	                            default:
	                                key = 30;
	                                break;
	                        }
	                        chars[pos] = (char) (ch ^ key);
	                        cursor++;
	                        if (length != 0) {
	                            break;
	                        }
	                        pos = length;
	                    }
	                    pos = cursor;
	                    decodeNow = 0;
	                    continue;
	                }
	                if (length <= pos) {
	                    String value = new String(chars).intern();
	                    switch (step) {
	                        case 0:
	                            decoded[index] = value;
	                            index = 2;
	                            encoded = "";
	                            step = 1;
	                            continue outer;
	                        case 1:
	                            decoded[index] = value;
	                            STRINGS = decoded;
	                            break outer;
	                        default:
	                            decoded[index] = value;
	                            encoded = "";
	                            step = 0;
	                            index = 1;
	                            continue outer;
	                    }
	                }
	                decodeNow = 1;
	            }
	        }
	    }
	    
	    public AccessPoint(WifiScanner wifiScanner, String wifiBssid, int wifiRssi , String wifiSsid)
	    {
	        scanner = wifiScanner;
	        bssid = wifiBssid;
	        rssi = wifiRssi;
	        ssid = wifiSsid;
	    }
	    
	    public AccessPoint( WifiScanner wifiscanner, ScanResult scanresult ) 
	    {
	        scanner = wifiscanner;
	        bssid = scanresult.BSSID;
	        // ScanResult.level is the signal level in dBm, so values are usually negative.
	        rssi = scanresult.level;
	        ssid = scanresult.SSID;
	    }


	    public final JSONObject toJson(){
	    	JSONObject jsonobject  = new JSONObject();
		      // A failed put is only logged, and the object holding whatever was added so far is
		      // still returned.
		      try{
			        jsonobject.put(STRINGS[1], bssid);
			        jsonobject.put(STRINGS[0], rssi);
			        jsonobject.put(STRINGS[2], 0);
			        
		      }
		      catch(Exception localException){
		    	  Log2.logError();
		      }
		      return jsonobject;
	    }
	    
	    /**
	     * Reversed subtraction orders by descending rssi. Example: rssi -40 against -70 gives -70
	     * - (-40) = -30, so the -40 entry sorts first.
	     */
	    public final int compareTo( Object obj ) 
	    {
	        return ((AccessPoint)obj).rssi - rssi;
	    }

	    public final boolean equals( Object obj ) 
	    {
	        if( obj == this )
	            return true;
	        if( !(obj instanceof AccessPoint) )
	            return false;
	        // Both fields must match, so the same BSSID seen at two signal levels counts as two
	        // different entries.
	        return ((AccessPoint) (obj) ).rssi == rssi && ( (AccessPoint) (obj) ).bssid.equals(bssid);
	    }

	    public final int hashCode()
	    {
	        // Hash is built from the same two fields as equals, so equal points always share a
	        // hash.
	        return rssi ^ bssid.hashCode();
	    }


}
