package com.quabelix.discotheek;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * color utils
 */
public final class ColorUtils {
	
	/**
	 * Parse semi-colon separated colors
	 * @param colorsStr the colors separated with ";"
	 * @return a list with the parsed colors
	 */
	public static List parseColors(String colorsStr) {
		List colors = new ArrayList();
        
        // store current colors
        String[] split = colorsStr.split(";");
        for (int i = 0; i < split.length; i++) {
        	// Color.decode throws on bad hex and this is not caught, so one bad entry aborts the
        	// whole parse.
        	if (split[i].startsWith("#")) { // decode RGB values
        		colors.add(Color.decode(split[i]));
        	} else { // try to use as color name
            	try {
					// Other entries are upper-cased and read as static Color fields, e.g. "red"
					// gives Color.RED. Unknown names are printed and skipped.
					Color color = (Color) Color.class.getDeclaredField(split[i].toUpperCase()).get(null);
					colors.add(color);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
        	}
		}
		
		return colors;
	}

    /**
     * Convert RGB integer value to hexadecimal (String) without the alpha value. RGB value is xxRRGGBB
     *
     * @param rgb the RGB value
     * @param alpha not used, the alpha value is never included
     * @return String
     */
    public static String toHexRgb(int rgb, boolean alpha) {
        String hex = Integer.toHexString(rgb);
        // Padding to 8 digits makes substring(2) always drop exactly the alpha byte. For example,
        // 0x00123456 gives "123456" and is padded to "00123456".
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return hex.substring(2);
	}

}
