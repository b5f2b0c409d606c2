package com.raldatro.notes;

import java.util.Calendar;
import java.util.Random;

/**
 * Static helpers and app-wide settings. The static fields are shared by every screen and the
 * service, so a change made in one place is seen everywhere.
 */
public class C {

	/** 
	 * In app billing key
	*/
	public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/** 
	 * IDs for in app billing auto subscription and upgrades
	*/
	public static String[] products = new String[]{
		"notes_subscription",
		"notes_upgrade1",
	};
	
	public static Long autoBackup = 72000l;
	
	/**
	 ** Auto cleanup period of 30 days,
	 ** duration is in seconds
	 */
	public static Integer autoCleanup = 30*24*60*60;
	
	/**
	 ** text lines count
	 */
	public static Integer textLines = 0;
	public static Integer textLinesPrev = 0;
	public static Integer topOffset = 0;
	public static float line_height = 0;
	
	/**
	 * predefined color palette
	 */
	public static Integer[] colors = new Integer[]{
        -16764058, -16751104, -3407872, -6724045, -4718408, -16729974, -6053120, -26368,
        -13619152, -14280171, -12110016, -14930621, -10132220, -11110856, -8561015, -6530731, -5359360, -4325283,
        -13168603, -15135423, -15515341, -8388608, -8372224, -8355840, -12550144, -16744448, -16744384, -16744320,
        -16760704, -16777088, -12582784, -8388480, -8388544, -65536, -32768, -256, -8323328, -16711936, -16711808,
        -16711681, -16744193, -16776961, -8388353, -65281, -65408, -39322, -13210, -154, -3342490, -10027162,
        -10027060, -10027009, -10040065, -10066177, -3381505, -39169, -36913, -859165, -1186857, -1184299, -1904935,
        -1838625, -1773077, -1838863, -2037520, -1908239, -1317645, -990735, -1056535, -1, -16777216, -16764007,
        -3394816, -16737997, -10079488
    };
	
	/**
	 * colors, backgroundColors and textColors hold 75 entries each, indexed by a note's color
	 * (data2). ImageAdapter reads colors and backgroundColors at the same grid position, so their
	 * entries stay paired and the arrays must keep the same length. Values are packed ARGB ints as
	 * Android views take them, so opaque colors are negative.
	 */
	public static Integer[] backgroundColors = new Integer[]{
        -1314829, -1313813, -267285, -659221, -527377, -1640205, -1312267, -2069, -1118482,
        -1447704, -1316374, -1512724, -986906, -1117717, -856077, -659730, -529434, -465169, -1447958, -1513492,
        -1577490, -859165, -1186857, -1184299, -1904935, -1838625, -1773077, -1838863, -2037520, -1908239, -1317645,
        -990735, -1056535, -334364, -134686, -13158903, -14861823, -16766208, -16763621, -16762053, -1772802,
        -1514242, -924418, -399873, -334605, -201234, -12635623, -12500710, -13616104, -14924260, -15254993,
        -15122882, -984066, -987138, -397569, -266497, -200197, -8388608, -8372224, -8355840, -12550144, -16744448,
        -16744384, -16744320, -16760704, -16777088, -12582784, -8388480, -8388544, -16777216, -1, -1, -1, -1, -1
    };
	
	
	public static Integer[] textColors = new Integer[]{
        -16770509, -16764160, -10092544, -11783398, -10747812, -16753595, -11382272,
        -8369152, -15198184, -14805743, -14740454, -15656152, -13487614, -13944036, -12701884, -11654102, -11068416,
        -10551250, -12639169, -15989216, -16113638, -9437184, -8372224, -8355840, -12550144, -16744448, -16744384,
        -16744320, -16760704, -16777088, -12582784, -8388480, -8388544, -65536, -32768, -256, -8323328, -16711936,
        -16711808, -16711681, -16744193, -16776961, -8388353, -65281, -65408, -39322, -13210, -154, -3342490,
        -10027162, -10027060, -10027009, -10040065, -10066177, -3381505, -39169, -36913, -859165, -1186857,
        -1184299, -1904935, -1838625, -1773077, -1838863, -2037520, -1908239, -1317645, -990735, -1056535, -1,
        -16777216, -16764007, -3394816, -16737997, -10079488
    };
	
	/**
	 * The body is empty, so every C.log call does nothing, although its argument string is still
	 * built.
	 */
	public static void log(String str)
	{
	}
	
	public static String genString(int length) {
	    // These are 36 symbols, A to Z and 0 to 9 once each, so each character is drawn uniformly
	    // from them.
	    char[] chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
	    StringBuilder sb = new StringBuilder();
	    Random random = new Random();
	    // A length of 0 or less yields an empty string. genString(5) returns five characters,
	    // such as "K3Q9A".
	    for (int i = 0; i < length; i++) {
	        char c = chars[random.nextInt(chars.length)];
	        sb.append(c);
	    }
	    return sb.toString();
	}
	
	/**
	 * keep only the digits of a string, "24" when there are none
	*/
	public static String onlyNumbers(String str)
	{
		String tmp = "";
		// Every run of non-digits is removed, so "a1-b23" gives "123". Leading zeros stay, so
		// "007" stays "007". A null str throws NullPointerException.
		tmp = str.replaceAll("\\D+","");
		
		if(tmp.length() == 0)
			tmp = "24";
		
		return tmp;
	}
		
	/**
	 * UNIX timestamp in seconds, shifted by the zone and DST offsets
	 */
	public static Long now()
	{   
		Calendar now = Calendar.getInstance();
        // This is the zone's raw offset plus the daylight offset in effect at this instant, in
        // milliseconds.
        int offset = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
        // For example, at UTC+2 without DST the offset is 7,200,000 ms, so the result is 7200
        // seconds below the true epoch second. The division truncates.
        return ( now.getTimeInMillis() - offset ) / 1000;
	}

}
