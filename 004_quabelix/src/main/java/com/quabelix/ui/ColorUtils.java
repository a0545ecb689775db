package com.quabelix.ui;

import com.quabelix.ui.components.JGradientChooser;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTextField;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

public final class ColorUtils {

    /**
     * All components are zero, including alpha.
     */
    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    private ColorUtils() {
    }

    /** Creates a transparent version of the color
     * @param color The color to copy
     * @param transparency an alpha value between 0 and 255. (0 is invisible and 255 is totally visible)
     * @return A color with transparency set to the value provided
     */
    public static Color withTransparency(Color color, int transparency) {
        // Color rejects an alpha outside 0 to 255 with IllegalArgumentException.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), transparency);
    }

    /** Remove the transparency of a color (alpha is set to 255)
     * @param color the transparent color
     * @return a an opaque version of the color for rendering
     */
    public static Color removeTransparency(Color color) {
        // The three-argument constructor sets alpha to 255.
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    /** Get the color as a hexadecimal string
     * @param color A color
     * @return the color as a String with alpha in Hexadecimal
     */
    public static String colorToString(Color color) {
        // getRGB packs the color as ARGB. Opaque red 0xffff0000 becomes "#ff0000", and red with
        // alpha 0x80 becomes "#80ff0000".
        int colorValue = color.getRGB();
        String colorStr = toHex(colorValue);
        // Filter out alpha channel when fully opaque
        if (colorStr.startsWith("ff")) {
            colorStr = colorStr.substring(2);
        }
        return "#" + colorStr;
    }

    public static String toHex(int value) {
        // toHexString drops leading zeros, so a low alpha needs padding; transparent black gives
        // "0", padded to "00000000". Digits are lowercase.
        String colorStr = Integer.toHexString(value);
        while (colorStr.length() < 8) {
            colorStr = "0" + colorStr;
        }
        return colorStr;
    }

    public static List<Color> stringToColors(String... strings) {
        // Entries that cannot be parsed come out as null.
        return CollectionUtils.convert(ColorUtils::stringToColor, strings);
    }

    public static Color stringToColor(String colorStr) {
        return stringToColor(colorStr, true);
    }

    /**
     * Accepts "#rrggbb" or "#aarrggbb" and reads from the end, so only the last six hex digits
     * give the RGB. Alpha is read only for exactly nine characters with withAlpha set; otherwise
     * the color is opaque.
     */
    public static Color stringToColor(String colorStr, boolean withAlpha) {
        colorStr = colorStr.trim();
        // Short forms such as "#fff" yield null.
        if (!colorStr.startsWith("#") || colorStr.length() < 7) {
            return null;
        }
        int length = colorStr.length();
        try {
            int alpha = 255;
            if (length == 9 && withAlpha) {
                // For "#80ff0000" this reads "80", giving alpha 128.
                alpha = Integer.parseInt(colorStr.substring(length - 8, length - 6), 16);
            }
            int red = Integer.parseInt(colorStr.substring(length - 6, length - 4), 16);
            int green = Integer.parseInt(colorStr.substring(length - 4, length - 2), 16);
            int blue = Integer.parseInt(colorStr.substring(length - 2), 16);
            return new Color(red, green, blue, alpha);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** Check if a color is a Dark Color or Light color. The threshold is compared to its darkness.
     * @param color A color
     * @param threshold A threshold to determine if a color is dark or light (between 0 and 1)
     * @return true if the color is considered dark
     */
    public static boolean isDark(Color color, double threshold) {
        // Brightness is a weighted sum scaled to 0 to 1; alpha is ignored. Mid gray (128,128,128)
        // has brightness about 0.502 and darkness about 0.498, so with a threshold of 0.5 it is
        // not dark.
        double brightness = (color.getRed() * 0.299 + color.getGreen() * 0.587 + color.getBlue() * 0.114) / 255;
        boolean dark = (1 - brightness) >= threshold;
        return dark;
    }

    public static Paint stringToPaint(Dimension dim, String value) {
        // A value without commas is a color if it starts with "#", a texture if it names an
        // existing file, and otherwise goes through stringToColor. Checking "#" first keeps color
        // strings from being looked up as files.
        if (!value.contains(",")) {
            if (value.startsWith("#") || !new File(value).exists()) {
                return stringToColor(value);
            } else {// assume texture file
                return getTexturePaint(value);
            }
        }
        return stringToGradient(dim, value);
    }

    /**
     * An optional first token sets the layout: "C" or "XxY" gives a radial gradient, anything else
     * an angle. For example, "NE,#ff0000,#0000ff" is a 45 degree gradient. A value starting with
     * "#" has no such token and uses angle 0.
     */
    public static Paint stringToGradient(Dimension dim, String value) {
        String[] colors = value.trim().split(",");

        int angle = 0;
        if (colors.length > 1 && !value.trim().startsWith("#")) {
            String position = colors[0];
            colors = List.of(colors).subList(1, colors.length).toArray(String[]::new);
            if (position.equals("C") || position.contains("x")) {
                return getRadialGradient(position, dim, colors);
            } else {
                angle = getAngle(position);
            }
        }
        return stringToGradient(dim, angle, colors);
    }

    /**
     * Takes degrees, with or without a degree sign, or a compass name. Angles run counterclockwise
     * from east, so N is 90. Unknown names give 0.
     */
    public static int getAngle(String direction) {
        try {
            direction = direction.replace("°", "");
            return Integer.parseInt(direction);
        } catch (NumberFormatException ex) {
            switch (direction) {
                case "E":
                    return 0;
                case "NE":
                    return 45;
                case "N":
                    return 90;
                case "NW":
                    return 135;
                case "W":
                    return 180;
                case "SW":
                    return 225;
                case "S":
                    return 270;
                case "SE":
                    return 315;
            }
        }
        return 0;
    }

    public static Paint stringToGradient(Dimension dim, int angle, String... values) {
        return stringToGradient(dim, angle, 0, values);
    }

    /**
     * shiftPercentage moves both points along the gradient by that share of its length; values of
     * 0 or less are ignored. On 200x100 at angle 0 the line runs (0,0) to (200,0); a shift of 25
     * moves it to (50,0) to (250,0).
     */
    public static Paint stringToGradient(Dimension dim, int angle, int shiftPercentage, String... values) {
        if (values.length == 0) {
            return null;
        } else if (values.length == 1) {
            return stringToColor(values[0]);
        }
        // Define a direction based on angle (or value)
        Point start = getStartPoint(dim, angle);
        Point end = getEndPoint(dim, angle);
        if (shiftPercentage > 0) {
            int xShift = (end.x - start.x) * shiftPercentage / 100;
            int yShift = (end.y - start.y) * shiftPercentage / 100;
            start.move(start.x + xShift, start.y + yShift);
            end.move(end.x + xShift, end.y + yShift);
        }
        Color[] colors = new Color[values.length];
        float[] fractions = new float[values.length];
        // Stops are spaced evenly, so three colors give 0, 0.5 and 1. Float sums can drift past 1,
        // and LinearGradientPaint rejects fractions outside 0 to 1, so they are clamped.
        float offset = 1f / (fractions.length - 1);
        for (int i = 0; i < values.length; i++) {
            colors[i] = stringToColor(values[i]);
            fractions[i] = i == 0 ? 0 : fractions[i - 1] + offset;
            if (fractions[i] > 1) {
                fractions[i] = 1;
            }
        }
        // LinearGradientPaint rejects equal start and end points, which happens with a 0x0 size.
        if (colors.length == 1 || start.equals(end)) {
            return colors[0];
        }
        return new LinearGradientPaint(start, end, fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }

    /**
     * West directions start at the right edge and north directions at the bottom, matching the
     * angle version.
     */
    public static Point getStartPoint(Dimension dim, String direction) {
        Point start = new Point(0, 0);
        if (direction.endsWith("W")) {
            start.x = dim.width;
        }
        if (direction.startsWith("N")) {
            start.y = dim.height;
        }
        return start;
    }

    public static Point getEndPoint(Dimension dim, String direction) {
        Point end = new Point(dim.width, dim.height);
        if (direction.endsWith("W") || direction.equals("S") || direction.equals("N")) {
            end.x = 0;
        }
        if (direction.startsWith("N") || direction.equals("E") || direction.equals("W")) {
            end.y = 0;
        }
        return end;
    }

    /**
     * At 90 degrees the line runs from (0,height) to (0,0), upward like "N".
     */
    public static Point getStartPoint(Dimension dim, int angle) {
        Point start = new Point(0, 0);
        if (angle > 90 && angle < 270) {
            start.x = dim.width;
        }
        if (angle > 0 && angle < 180) {
            start.y = dim.height;
        }
        return start;
    }

    public static Point getEndPoint(Dimension dim, int angle) {
        Point end = new Point(dim.width, dim.height);
        if (angle >= 90 && angle <= 270) {
            end.x = 0;
        }
        if (angle >= 0 && angle <= 180) {
            end.y = 0;
        }
        return end;
    }

    public static Paint getRadialGradient(Dimension dim, String... values) {
        return getRadialGradient("C", dim, values);
    }

    public static Paint getRadialGradient(String position, Dimension dim, String... values) {
        final Point center;
        final double radius;
        // Centered gradients reach every corner with half the diagonal; for 200x100 that is about
        // 111.8.
        if (position.equals("C") || position.equals("50x50")) {
            center = new Point(dim.width / 2, dim.height / 2);
            radius = Math.sqrt(dim.width * dim.width + dim.height * dim.height) / 2;
        } else {
            // Each part is a percentage of the size, with or without "%". A non-integer part throws
            // NumberFormatException, which is not caught here.
            int centerX = Integer.parseInt(StringUtils.stringBefore(position, "x").replace("%", ""));
            int centerY = Integer.parseInt(StringUtils.stringAfter(position, "x").replace("%", ""));
            center = new Point(dim.width * centerX / 100, dim.height * centerY / 100);
            // Distance in pixels from the center to the farthest corner
            radius = Point2D.distance(center.x, center.y, centerX < 50 ? dim.width : 0, centerY < 50 ? dim.height : 0);
        }
        Color[] colors = new Color[values.length];
        float[] fractions = new float[values.length];
        float offset = 1f / (fractions.length - 1);
        for (int i = 0; i < colors.length; i++) {
            colors[i] = stringToColor(values[i]);
            fractions[i] = i == 0 ? 0 : fractions[i - 1] + offset;
            if (fractions[i] > 1) {
                fractions[i] = 1;
            }
        }
        // With a single value the offset is infinite but never used past the first stop.
        // RadialGradientPaint rejects a radius of 0, which a 0x0 size produces.
        if (colors.length == 1 || radius == 0) {
            return colors[0];
        }
        return new RadialGradientPaint(center, (float) radius, fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }

    public static Paint getTexturePaint(String filePath) {
        try {
            // ImageIO.read returns null for unsupported formats; that and any read failure give
            // black. The tile is the image at its own size, anchored at the origin.
            BufferedImage image = ImageIO.read(new File(filePath));
            Rectangle rect = new Rectangle(0, 0, image.getWidth(), image.getHeight());
            return new TexturePaint(image, rect);
        } catch (Exception ex) {
            return Color.BLACK;
        }
    }

    /**
     * Colors, fractions and cycle method are kept. The radial focus moves with the center, so
     * their offset is preserved. Paints that are not gradients are returned unchanged.
     */
    public static Paint translateGradient(Paint paint, int xShift, int yShift) {
        if (paint == null) {
            return null;
        }
        if (paint instanceof LinearGradientPaint) {
            LinearGradientPaint grad = (LinearGradientPaint) paint;
            Point2D start = grad.getStartPoint();
            Point2D end = grad.getEndPoint();
            Point2D startShift = new Point2D.Double(start.getX() + xShift, start.getY() + yShift);
            Point2D endShift = new Point2D.Double(end.getX() + xShift, end.getY() + yShift);
            return new LinearGradientPaint(startShift, endShift, grad.getFractions(), grad.getColors(), grad.getCycleMethod());
        }
        if (paint instanceof RadialGradientPaint) {
            RadialGradientPaint grad = (RadialGradientPaint) paint;
            Point2D center = grad.getCenterPoint();
            Point2D focus = grad.getFocusPoint();
            Point2D centerShift = new Point2D.Double(center.getX() + xShift, center.getY() + yShift);
            Point2D focusShift = new Point2D.Double(focus.getX() + xShift, focus.getY() + yShift);
            return new RadialGradientPaint(centerShift, grad.getRadius(), focusShift, grad.getFractions(), grad.getColors(), grad.getCycleMethod());
        }
        return paint;
    }

    /**
     * Create a JButton that when clicked will allow to choose a color. It is
     * used in an action.
     *
     * @param jtfColor The text field used for showing the color
     * @param showTransparency If a color chooser is displayed with transparency
     * for the value
     * @return the button for choosing a color
     */
    public static JButton createColorChooserButton(JTextField jtfColor, boolean showTransparency) {
        JButton colorButton = IconFontSwing.buildButton(GoogleMaterialDesignIcons.COLOR_LENS);
        colorButton.addActionListener(evt -> {
            // Unparsable text gives no initial color. A cancelled dialog returns null and leaves
            // the field as it was.
            Color color = JColorChooser.showDialog(colorButton, "Choose color", stringToColor(jtfColor.getText()), showTransparency);
            if (color != null) {
                jtfColor.setBackground(color);
                jtfColor.setText(colorToString(color));
            }
        });
        return colorButton;
    }

    /**
     * Create a JButton that when clicked will allow to choose a gradient. It is
     * used in an action.
     *
     * @param jtfColor The text field used for showing the gradient
     * @return the button for choosing a gradient
     */
    public static JButton createGradientChooserButton(JTextField jtfColor) {
        JButton gradientButton = IconFontSwing.buildButton(GoogleMaterialDesignIcons.GRADIENT);
        gradientButton.addActionListener(evt -> {
            JGradientChooser gradChooser = new JGradientChooser(jtfColor.getText());
            gradChooser.putClientProperty("Window.RelativeComponent", gradientButton);
            WindowUtils.showOkCancelDialog(gradientButton, gradChooser);
            // The field changes only when the dialog is approved.
            if (WindowUtils.isApproved(gradChooser)) {
                jtfColor.setText(gradChooser.getGradient());
            }
        });
        return gradientButton;
    }

    /**
     * Get a color in between two colors given a percentage degree
     *
     * @param color1 the first color
     * @param color2 the second color
     * @param color2Percentage The percentage to define the RGB range between
     * the two colors
     * @return The color in between with percentage applied
     */
    public static Color getInBetween(Color color1, Color color2, double color2Percentage) {
        // 0 gives color1 and 1 gives color2. Components are truncated, so black to white at 0.5
        // gives 127. Values outside 0 to 1 can push a component outside 0 to 255, which Color
        // rejects.
        return new Color((int) (color1.getRed() * (1 - color2Percentage) + color2.getRed() * color2Percentage),
                (int) (color1.getGreen() * (1 - color2Percentage) + color2.getGreen() * color2Percentage),
                (int) (color1.getBlue() * (1 - color2Percentage) + color2.getBlue() * color2Percentage),
                (int) (color1.getAlpha() * (1 - color2Percentage) + color2.getAlpha() * color2Percentage));
    }

    /**
     * Get the difference of RGB and transparency between two colors
     * @param color1 the first color
     * @param color2 the second color
     * @return the sum of the difference between each component (R, G, B, and
     * Transparency)
     */
    public static int diff(Color color1, Color color2) {
        return Math.abs(color1.getRed() - color2.getRed())
                + Math.abs(color1.getGreen() - color2.getGreen())
                + Math.abs(color1.getBlue() - color2.getBlue())
                + Math.abs(color1.getTransparency() - color2.getTransparency());
    }

    /**
     * Darken a color
     *
     * @param color the color
     * @param fraction the percentage to remove from 0 to 1
     * @return a darker color
     */
    public static Color darken(Color color, double fraction) {
        // The amount subtracted is a share of 255, not of the current value: 0.2 removes 51 from
        // each channel, and a red of 40 becomes 0. Alpha is kept.
        int red = (int) Math.round(Math.max(0, color.getRed() - (fraction * 255)));
        int green = (int) Math.round(Math.max(0, color.getGreen() - (fraction * 255)));
        int blue = (int) Math.round(Math.max(0, color.getBlue() - (fraction * 255)));
        int alpha = color.getAlpha();
        return new Color(red, green, blue, alpha);
    }

    /**
     * Check if a paint value is or contains a transparent color
     * @param paintAsStr the string definition of a color or gradient
     * @return true if transparent color found
     */
    public static boolean isTransparent(String paintAsStr) {
        if (StringUtils.isBlank(paintAsStr)) {
            return false;
        }
        // Commas split gradients into single colors. Position tokens and file paths parse to null
        // and are skipped.
        List<Color> colors = stringToColors(paintAsStr.split(","));
        for (Color color : colors) {
            // Any alpha below 255 counts, including fully transparent.
            if (color != null && color.getTransparency() != Transparency.OPAQUE) {
                return true;
            }
        }
        return false;
    }

}
