package com.quabelix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Color and paint utilities
 */
public class ColorUtils {

    /**
     * Static utility class; the private constructor prevents instances.
     */
    private ColorUtils() {}

    /**
     * Converts a color with given transparency
     * @param color
     * @param transparency from 0 (fully transparent) to 255 (fully opaque)
     * @return
     */
    public static Color withTransparency(Color color, int transparency) {
        // Keeps the RGB of the given color and replaces only its alpha; e.g. (51,204,255) with 128
        // gives a half transparent (51,204,255).
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), transparency);
    }

    /**
     * Converts back a color to opaque, same as {@code withTransparency(color, 255)}.
     * @param color
     * @return
     */
    public static Color removeTransparency(Color color) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Returns a string describing this Color, including the values of each component.
     * The following format is used:
     * #rrggbb for opaque colors or #aarrggbb otherwise
     * Examples: #33ccff #8033ccff
     * @param color
     * @return the string representation of this color
     */
    public static String colorToString(Color color) {
        // getRGB packs alpha in the top byte and toHexString drops leading zeros, so a fully
        // transparent 0x0033ccff prints as "33ccff". Padding to 8 digits restores "0033ccff".
        String rgb = Integer.toHexString(color.getRGB());
        while (rgb.length() < 8) {
            rgb = "0" + rgb;
        }
        // Only a fully opaque alpha is dropped, so 0xff33ccff becomes "#33ccff" while "#8033ccff"
        // keeps its alpha.
        if (rgb.startsWith("ff")) {
            rgb = rgb.substring(2);
        }
        return "#" + rgb;
    }

    /**
     * Returns a Color from a String in HTML format.
     * The String must follow the format of: #AARRGGBB or  #RRGGBB. Color names are not supported.
     * @param s string in HTML format to parse
     * @return the Color represented by the String or null if it cannot be parsed.
     */
    public static Color stringToColor(String s) {
        return stringToColor(s, true);
    }

    /**
     * Returns a Color from a String in HTML format.
     * The String must follow the format of: #AARRGGBB or  #RRGGBB. Color names are not supported.
     * @param s string in HTML format to parse
     * @param transparent to allow transparent colors or not
     * @return the Color represented by the String or null if it cannot be parsed.
     */
    public static Color stringToColor(String s, boolean transparent) {
        // A null string throws here rather than returning null. Components are read from the end
        // of the string, so with any length other than 9 the characters between '#' and the last
        // six are ignored.
        if (!s.startsWith("#") || s.length() < 7) return null; // invalid hex color
        int length = s.length();
        int alpha = 0xFF;
        try {
            // Alpha is read only for the 9 character form. With transparent false, "#8033ccff" is
            // read as the opaque #33ccff.
            if (length == 9 && transparent) {
                // For "#8033ccff" this reads "80", giving alpha 128.
                alpha = Integer.parseInt(s.substring(length - 8, length - 6), 16);
            }
            int red = Integer.parseInt(s.substring(length - 6, length - 4), 16);
            int green = Integer.parseInt(s.substring(length - 4, length - 2), 16);
            int blue = Integer.parseInt(s.substring(length - 2), 16);
            return new Color(red, green, blue, alpha);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Check if the color is a dark color, based on the luminance of the color.
     * @param darkness the threshold from which the color is considered dark, lower value means more colors will be considered dark
     * @return true if the color is considered "dark" based on the threshold
     */
    public static boolean isDark(Color c, double darkness){
        // This is inverted luminance, 0 for white and 1 for black, since the weights sum to 1. Mid
        // grey (128,128,128) gives about 0.498, so it counts as dark only when darkness is at or
        // below that.
        double luminance = 1 - (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue()) / 255;
        if (luminance >= darkness) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create a paint for a dimension from a string.
     * The string can be:
     * <ul><li>A color: #AARRGGBB or #RRGGBB</li>
     * <li>A linear gradient: angle,cssColor1,cssColor2,... where the angle can be a number or a basic direction like N, NE or W</li>
     * <li>A radial gradient: C,cssColor1,cssColor2,...</li>
     * <li>An image file to create a texture paint</li>
     * </ul>
     * @param dimension the dimension to use for linear and radial gradient
     * @param paintProperty specific to the paint type
     * @return the paint to use
     */
    public static Paint stringToPaint(Dimension dimension, String paintProperty) {
        // The order matters: any comma means a gradient, even in a file name. Strings starting
        // with '#' or naming no existing file are parsed as a color, which may give null. Only an
        // existing path becomes a texture.
        if (paintProperty.contains(",")) {
            return stringToGradient(dimension, paintProperty);
        } else if (paintProperty.startsWith("#") || !new File (paintProperty).exists()) {
            return stringToColor(paintProperty);
        } else {
            return getTexturePaint(paintProperty);
        }
    }

    /**
     * Create a gradient for a dimension from a string.
     * The string must be in the following format: angle,cssColor1,cssColor2,...
     * @param d the dimension to use for the gradient
     * @param gradient in format: angle,cssColor1,cssColor2,...
     * @return the gradient
     */
    public static Paint stringToGradient(Dimension d, String gradient) {
        String[] colors = gradient.split(",");
        int angle = 0;
        // A list starting with '#' holds only colors and keeps angle 0, which is east. Otherwise
        // the first entry is "C" for radial or an angle or direction.
        if (colors.length > 1 && !gradient.startsWith("#")) { // first value is the gradient parameter
            String gradientParam = colors[0];
            colors = Arrays.asList(colors).subList(1, colors.length).toArray(new String[0]);
            if (gradientParam.equals("C")) {
                return getRadialGradient(d, colors);
            } else {
                angle = getAngle(gradientParam);
            }
        }
        return stringToGradient(d, angle, colors);
    }

    /**
     * Converts a direction (N, S,...) to an angle (0 East, 90 North,...)
     * @param angleOrCoordinate angle or coordinate, e.g. 0, 90,  NE or W
     * @return the angle in degrees
     */
    public static int getAngle(String angleOrCoordinate) {
        try {
            // A number takes priority over a direction. An unknown direction falls back to 0,
            // east, the same as "E".
            return Integer.parseInt(angleOrCoordinate);
        } catch (NumberFormatException ex) {
            switch (angleOrCoordinate) {
                case "E": return 0;
                case "NE": return 45;
                case "N": return 90;
                case "NW": return 135;
                case "W": return 180;
                case "SW": return 225;
                case "S": return 270;
                case "SE": return 315;
                default: return 0;
            }
        }
    }

    /**
     * Create a linear gradient with evenly spread colors
     * @param d the dimension to use for the gradient
     * @param angle the angle with E being 0 degree
     * @param colors the colors of the gradient
     * @return the gradient, the color if there is only one color or null if there is no color
     */
    public static Paint stringToGradient(Dimension d, int angle, String... colors) {
        if (colors.length == 0) return null;
        if (colors.length == 1) return stringToColor(colors[0]);
        Point start = getStartPoint(d, angle);
        Point end = getEndPoint(d, angle);
        Color[] colorCodes = new Color[colors.length];
        float[] midPoints = new float[colors.length];
        // Stops are spread evenly from 0 to 1; e.g. 3 colors give 0, 0.5 and 1.
        float midPointsParts = 1f / (midPoints.length - 1);
        for (int i = 0; i < colors.length; i++) {
            colorCodes[i] = stringToColor(colors[i]);
            midPoints[i] = (i == 0) ? 0.0f : Math.min(1f, midPoints[i-1] + midPointsParts);
        }
        if (colorCodes.length == 1) {
            return colorCodes[0]; // cannot create 1 color gradient
        }
        return new LinearGradientPaint(start, end, midPoints, colorCodes);
    }

    /**
     * Get the start point based on dim and angle.
     * @param d dimension to get corners
     * @param angle the angle with E being 0 degree
     * @return the point based on the angle and corners of the dimension
     */
    public static Point getStartPoint(Dimension d, int angle) {
        Point p0 = new Point(0, 0);
        // Screen y grows downward, so a northward angle starts at the bottom edge. Any angle
        // between compass points uses opposite corners, so 30 behaves like 45: (0,h) to (w,0).
        if (angle > 90 && angle < 270) {
            p0.x = d.width;
        }
        if (angle > 0 && angle < 180) {
            p0.y = d.height;
        }
        return p0;
    }

    /**
     * Get the end point based on dim and angle.
     * @param d dimension to get corners
     * @param angle the angle with E being 0 degree
     * @return the point based on the angle and corners of the dimension
     */
    public static Point getEndPoint(Dimension d, int angle) {
        Point p1 = new Point(d.width, d.height);
         // Bounds here are inclusive while the start point uses exclusive ones, so exact compass
         // angles give straight lines. 90 gives (0,h) to (0,0), and 180 gives (w,0) to (0,0).
         if (angle >= 90 && angle <= 270) {
            p1.x = 0;
        }
        if (angle >= 0 && angle <= 180) {
            p1.y = 0;
        }
        return p1;
    }

    /**
     * Center is the middle of the dimension and the radius is half the diagonal, so the last color
     * reaches the corners; e.g. 300x400 gives center (150,200) and radius 250.
     */
    public static Paint getRadialGradient(Dimension d, String... colors) {
        Point center = new Point(d.width / 2, d.height / 2);
        double radius = Math.sqrt(d.width * d.width + d.height * d.height) / 2;
        Color[] colorCodes = new Color[colors.length];
        float[] midPoints = new float[colors.length];
        // With one color this is infinite but never used, because only index 0 is written and it
        // is returned below.
        float f = 1f / (midPoints.length - 1);
        for (int i = 0; i < colors.length; i++) {
            colorCodes[i] = stringToColor(colors[i]);
            midPoints[i] = (i == 0) ? 0.0f : midPoints[i-1] + f;
        }
        if (colorCodes.length == 1) {
            return colorCodes[0]; // cannot create 1 color gradient
        }
        return new RadialGradientPaint(center, (float) radius, midPoints, colorCodes);
    }

    /**
     * Create a texture paint
     * @param filename name of the image to use for the texture
     * @return a texture, or black if the file could not be read
     */
    public static Paint getTexturePaint(String filename) {
        try {
            // Any failure, including a file ImageIO cannot decode, ends in the catch and yields
            // black.
            BufferedImage img = ImageIO.read(new File(filename));
            // The anchor has the image's own size at the origin, so the image tiles at its natural
            // size from the top-left corner.
            Rectangle rect = new Rectangle(0, 0, img.getWidth(), img.getHeight());
            return new TexturePaint(img, rect); // repeat to fill the area
        } catch (Exception ex) {
            return Color.BLACK;
        }
    }

}
