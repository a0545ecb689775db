package com.quabelix.discotheek;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple codec to parse a color definition with:
 * - name of the colors defined in java.awt.Color
 * - hex RGB code starting with # such as #000000 for black
 * Multiple definitions can be set up with ; between them.
 */
public final class ColorCodec {
	/**
	 * Parse a color String into a list of colors.
	 * 
	 * @param str String to parse.
	 * 
	 * @return the list of Color colors.
	 */
	public static List parse(String str) {
		// Entries starting with "#" go through Color.decode, and bad hex throws
		// NumberFormatException. Other entries are looked up as a static Color field by
		// upper-cased name, e.g. "light_gray" maps to LIGHT_GRAY. Unknown names print a stack
		// trace and are skipped, so "" yields an empty list.
		List colors = new ArrayList();
		String[] strColors = str.split(";");
		
		for (int i = 0; i < strColors.length; i++) {
			if (strColors[i].startsWith("#")) {
				colors.add(Color.decode(strColors[i]));
			} else {
				try {
					colors.add((Color) Color.class.getDeclaredField(strColors[i].toUpperCase()).get(null));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return colors;
	}	
	
   /**
    * Converts a RGB code (int value) to a hex value.
    *
    * @param rgb with the Alpha with 2 digits and with the RGB values with
    *        2 digits each. Ex: 0x224488.
    * @param includeAlpha ignored, the alpha digits are always removed.
    *
    * @return the hex value.
    */
   public static final String format(int rgb, boolean includeAlpha) {
        // Pads to 8 hex digits, then drops the first two (alpha). For example, 0xFFFF0000 gives
        // "ffff0000" and then "ff0000", and 0x224488 gives "00224488" and then "224488".
        String hex = Integer.toHexString(rgb);
        int length = hex.length();
        for (int i = length; i < 8; i++) {
            hex = "0" + hex;
        }
        hex = hex.substring(2);
        return hex;
    }
}
