/*
 * A static font catalog filled once by the static initializer when the class first loads. Key 0 is
 * the Default entry with no file. Keys 1 to 38 name font files that FontAdapter loads from the
 * app's assets with Typeface.createFromAsset and previews next to the matching display name.
 * getFonts returns a separate map field that is not linked to files or names.
 */
package com.raldatro.notes;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * Two parallel maps keyed by list position: files holds asset file names and names the names
 * shown to the user. Every key needs an entry in both. Keys must run from 0 without gaps, because
 * FontAdapter looks them up by row position and a missing key makes files.get return null. A new
 * font takes the next key, 39.
 */
public class Fonts {
	
	/**
	 * A map separate from files and names. getFonts hands out this same object, so changes a
	 * caller makes appear in later calls.
	 */
	private static HashMap<String, String> fonts = new HashMap<String, String>();
	
    /**
     * SparseArray maps int keys to values without boxing, and get returns null for a key it does
     * not hold.
     */
    public static SparseArray<String> files = new SparseArray<String>();
    
    public static SparseArray<String> names = new SparseArray<String>();
    
    static {
    	// Key 0 has no file name, which FontAdapter's length test treats as the default typeface.
    	files.put(0, "");
        names.put(0, "Default");
        // Each file name must match an asset file exactly, including case and extension, or
        // Typeface.createFromAsset fails when that row is shown.
        files.put(1, "MarckScriptRegular.ttf");
        // Display names are shown in the chooser. They need not match the file name, as with key
        // 9, whose file is 4vOKbazo.ttf and whose label is Bazo.
        names.put(1, "Marck Script");
        files.put(2, "KellySlabRegular.ttf");
        names.put(2, "Kelly Slab");
        
        files.put(3, "Metro.otf");
        names.put(3, "Metro");
        files.put(4, "JuraRegular.otf");
        names.put(4, "Jura");
        files.put(5, "Resagokr.otf");
        names.put(5, "Resagokr");
        files.put(6, "ZnikomitNo24.otf");
        names.put(6, "Znikomit No 24");
        
        files.put(7, "OldStandardBold.ttf");
        names.put(7, "Old Standard");
        files.put(8, "GothicRus_Medium.ttf");
        names.put(8, "Gothic");
        files.put(9, "4vOKbazo.ttf");
        names.put(9, "Bazo");
        files.put(10, "9Cofnjvv.ttf");
        names.put(10, "9Cof");
        
        files.put(11, "AAHaymaker.ttf");
        names.put(11, "Haymaker");
        files.put(12, "Antract.ttf");
        names.put(12, "Antract");
        files.put(13, "Taurus.ttf");
        names.put(13, "Taurus");
        files.put(14, "Russia.ttf");
        names.put(14, "Russian");
        files.put(15, "1sFJil8h.ttf");
        names.put(15, "1SF");
        
        files.put(16, "AnfisaGrotesk.ttf");
        names.put(16, "Anfisa Grotesk");
        files.put(17, "Ametist.ttf");
        names.put(17, "Ametist");
        files.put(18, "Antikvar.ttf");
        names.put(18, "Antikvar");
        
        files.put(19, "ArsenalRegular.otf");
        names.put(19, "Arsenal");
        files.put(20, "ArtVictorian.ttf");
        names.put(20, "Art Victorian");
        files.put(21, "ArthurGothic.ttf");
        names.put(21, "Arthur Gothic");
        
        files.put(22, "Bricks.otf");
        names.put(22, "Bricks");
        files.put(23, "Casanova.ttf");
        names.put(23, "Casanova");
        files.put(24, "Cleopatra.ttf");
        names.put(24, "Cleopatra");
        
        files.put(25, "gnyrwn971.ttf");
        names.put(25, "Gnyrwn971");
        files.put(26, "Kamelia.ttf");
        names.put(26, "Kamelia");
        files.put(27, "KonstruktoDeco.ttf");
        names.put(27, "Konstrukto Deco");
        
        files.put(28, "KVADRO.otf");
        names.put(28, "KVADRO");
        files.put(29, "LeandroRibeiroCogtanShadow.otf");
        names.put(29, "Cogtan Shadow");
        files.put(30, "Matilda.ttf");
        names.put(30, "Matilda");
        
        files.put(31, "TheaterAfisha.ttf");
        names.put(31, "Theater Afisha");
        files.put(32, "HandWriting.otf");
        names.put(32, "HandWriting");
        files.put(33, "Auction.ttf");
        names.put(33, "Auction");
        
        files.put(34, "BankirRetro.ttf");
        names.put(34, "Bankir Retro");
        files.put(35, "AndrijType1.otf");
        names.put(35, "Andrij Type");
        files.put(36, "DA5aR1AN.otf");
        names.put(36, "DA5aR1AN");
        files.put(37, "ChristmasScriptC.ttf");
        names.put(37, "Christmas");
        // Key 38 is the last one. A list with 40 items would ask for key 39 and get null from both
        // arrays.
        files.put(38, "d1Pkrtie.ttf");
        names.put(38, "Pkrtie");
    }
	
	
	
	/**
	 * Returns the shared map itself, not a copy.
	 */
	public HashMap<String, String> getFonts() {
			
		return fonts;

	}
}
