package com.quabelix.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import jiconfont.swing.IconFontSwing;

/**
 * Utilities for fonts such as resizing, manipulating components...
 *
 */
public final class FontUtils {

    private FontUtils() {
        
    }

    /**
     * Get the percentage of the label size taken by the text
     *
     * @param label
     */
    private static int getTextPercentage(JLabel label) {
        Dimension labelSize = label.getSize();
        Dimension textSize = FontUtils.getTextSize(label.getText(), label.getFont());
        // The larger of the width and height ratios wins, so the tighter dimension decides. A
        // 50x10 text in a 100x40 label gives max(50, 25) = 50. The cast truncates toward zero.
        int percent = (int) Math.max(100.0 * textSize.getWidth() / labelSize.getWidth(),
                100.0 * textSize.getHeight() / labelSize.getHeight());
        return percent;
    }
    
    /**
     * Get the size needed to fit the label to the desired percentage
     * @param label to fit
     * @param percent must be between 0 and 100
     * @return the font size
     */
    public static float getFontSize(JLabel label, int percent) {
        // An invalid label has no laid-out size to measure against, so the current size is
        // returned unchanged.
        if (!label.isValid() || label.getText().isEmpty()) {
            return label.getFont().getSize2D();
        }
        // The search starts from the whole-point size, so any fractional part of the current size
        // is dropped.
        float actualSize = label.getFont().getSize();
        int actualPercent = getTextPercentage(label);
        if (actualPercent == percent) {
            return actualSize;
        }
        // The search works in one-point steps and sets each size on the label. The label keeps
        // whatever size the search ends on. A percentage of 0 stops both loops.
        while (actualPercent > 0 && actualPercent < percent) {
            // Grow the font
            actualSize = actualSize + 1;
            label.setFont(label.getFont().deriveFont(actualSize));
            actualPercent = getTextPercentage(label);
        }
        // This loop also corrects an overshoot from the grow loop, so the result ends at or below
        // the requested percentage when it can.
        while (actualPercent > 0 && actualPercent > percent) {
            // Shrink the font
            actualSize = actualSize - 1;
            label.setFont(label.getFont().deriveFont(actualSize));
            actualPercent = getTextPercentage(label);
        }
        // The returned size is at least 1, even when the loops went lower.
        return Math.max(actualSize, 1F);
    }
    
    /**
     * Change the font size of the provided components by the relative factor
     * @param component the component with the font to change
     * @param fontSizeFactor the relative factor to change
     * @return the new font
     */
    public static Font resizeFont(JComponent component, float fontSizeFactor) {
        Font newFont = component.getFont().deriveFont(component.getFont().getSize2D() * fontSizeFactor);
        component.setFont(newFont);
        return newFont;
    }

    /**
     * Return the width and height of a String when rendered with a Font
     * 
     * @param text
     * @param font
     */
    public static Dimension getTextSize(String text, Font font) {
        // Antialiased text with fractional metrics is measured, so sizes can differ from plain
        // integer metrics.
        FontRenderContext fontRenderContext = new FontRenderContext(font.getTransform(), true, true);
        Rectangle2D rect = font.getStringBounds(text, fontRenderContext);
        // Truncation drops fractional pixels, so the measured size can be up to one pixel short in
        // each direction.
        int width = (int) rect.getWidth();
        int height = (int) rect.getHeight();
        return new Dimension(width, height);
    }
    
    /**
     * Resize a label to fit at a percentage in the space, the text of the label must already be set.
     * @param label the label to fit to the percentage
     * @param percent must be between 0 and 100
     */
    public static void resizePercentage(JLabel label, int percent) {
        float newSize = getFontSize(label, percent);
        // Sizes of 2 or less are not reapplied here. The label still holds the size that
        // getFontSize left on it.
        if (newSize > 2) {
            // Don't go lower than 2
            label.setFont(label.getFont().deriveFont(newSize));
        }
    }
    
    /**
     * Make the font bold if it is not already bold
     * @param c component to change
     */
    public static void makeBold(Component c) {
        // A bold italic font is already bold and keeps its italic.
        if (!c.getFont().isBold()) {
            c.setFont(c.getFont().deriveFont(Font.BOLD));
        }
    }
    
    /**
     * Make the font italic if it is not already italic
     * @param c component to change
     */
    public static void makeItalic(Component c) {
        if (c.getFont().getStyle() != Font.ITALIC) {
            c.setFont(c.getFont().deriveFont(Font.ITALIC));
        }
    }
    
    /**
     * Make the font underline
     * @param c component to change
     */
    public static void makeUnderline(Component c) {
        // The attributes are copied into a map typed to accept Object values, so UNDERLINE can be
        // put into it.
        Map<TextAttribute, Object> attributes = new HashMap<>(c.getFont().getAttributes());
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        c.setFont(c.getFont().deriveFont(attributes));
    }
    
    /**
     * Make the font plain if it is not already plain
     * @param c component to change
     */
    public static void makePlain(Component c) {
        if (c.getFont().getStyle() != Font.PLAIN) {
            c.setFont(c.getFont().deriveFont(Font.PLAIN));
        }
    }
    
    /**
     * Make the font size
     * @param c component to change
     * @param size
     */
    public static void makeSize(Component c, float size) {
        c.setFont(c.getFont().deriveFont(size));
    }

    /**
     * The encoded font is FontName-STYLE-size.
     * @param font to encode
     * @return a string representing the font
     */
    public static String encodeFont(Font font) {
        return encodeFont(font, true);
    }

    /**
     * The encoded font is FontName-STYLE-size.
     * @param font to encode
     * @param withSize true to add the size
     * @return a string representing the font
     */
    public static String encodeFont(Font font, boolean withSize) {
        String result = font.getFontName() +"-";
        if (font.isPlain()) {
            result += "PLAIN";
        } else if (font.isBold() && font.isItalic())
            result += "BOLDITALIC";
        else if (font.isItalic()) {
            result += "ITALIC";
        } else if (font.isBold()) {
            result += "BOLD";
        }
        if (withSize) {
            // For example, a 14 point bold font becomes its font name followed by "-BOLD-14".
            result += "-"+ font.getSize();
        }
        return result;
    }

    /**
     * Font chooser showing the font and not just the font name
     */
    public static JComboBox<Font> fontChooser() {
        GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // The icon fonts are registered before the family names are listed, so they appear in the
        // chooser.
        e.registerFont(IconFontSwing.buildFont("FontAwesome5"));
        e.registerFont(IconFontSwing.buildFont("FontAwesomeSolid5"));
        e.registerFont(IconFontSwing.buildFont("Material Icons"));
        String[] fontNames = e.getAvailableFontFamilyNames();
        Vector<Font> fontList = new Vector<>();
        // Font.decode with only a family name gives a plain font at the default size.
        Stream.of(fontNames).forEach(fontName -> fontList.add(Font.decode(fontName)));
        JComboBox<Font> fontCombo = new JComboBox<Font>() {
            @Override
            public final Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        fontCombo.setModel(new DefaultComboBoxModel<>(fontList));
        fontCombo.setRenderer(new FontCellRenderer());
        return fontCombo;
    }

    /**
     * Select a font by family in the provided font chooser
     *
     * @param fontChooser fontChooser to modify
     * @param font to select
     * @return true if the font exists in the fontChooser and was selected
     */
    public static boolean selectFont(JComboBox<Font> fontChooser, Font font) {
        return selectFont(fontChooser, font.getFamily());
    }

    /**
     * Select a font by family name in the provided font chooser
     *
     * @param fontChooser fontChooser to modify
     * @param fontName name of the font to select
     * @return true if a fonts corresponding to this name exists and was selected
     */
    public static boolean selectFont(JComboBox<Font> fontChooser, String fontName) {
        DefaultComboBoxModel<Font> fontListModel = (DefaultComboBoxModel) fontChooser.getModel();
        for (int i = 0; i < fontListModel.getSize(); i++) {
            Font font = fontListModel.getElementAt(i);
            if (font.getName().startsWith(fontName) && fontName.equals(font.getFamily())) {
                // This is copied into an effectively final local so the lambda below can use it.
                int index = i;
                // The first selection loads every font in the background before selecting. The
                // method returns true before that selection happens.
                if (Boolean.TRUE.equals(fontChooser.getClientProperty("FontsLoaded"))) {
                    // Fonts already loaded, select directly
                    fontChooser.setSelectedIndex(index);
                } else {
                    AsyncUIUtils.processInBackground(() -> {
                        for (int j = 0; j < fontListModel.getSize(); j++) {
                            Font fontData = fontListModel.getElementAt(j);
                            // canDisplay forces each font to load, so rendering the list later
                            // does not stall the UI thread.
                            fontData.canDisplay('a'); // Trigger font loading
                        }
                        return true;
                    }, loaded -> {
                        fontChooser.setSelectedIndex(index);
                        fontChooser.putClientProperty("FontsLoaded", true);
                    });
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Select a default font family in the provided font chooser
     *
     * @param fontChooser fontChooser to modify
     */
    public static void selectDefaultFont(JComboBox<Font> fontChooser) {
        // The first family found wins, in this order.
        boolean fontSet = selectFont(fontChooser, Font.DIALOG);
        if (!fontSet) {
            fontSet = selectFont(fontChooser, "Lucida Sans");
        }
        if (!fontSet) {
            fontSet = selectFont(fontChooser, "Lucida Sans Unicode");
        }
        if (!fontSet) {
            fontSet = selectFont(fontChooser, "Arial");
        }
        if (!fontSet) {
            selectFont(fontChooser, Font.DIALOG);
        }
    }

    /**
     * Font cell renderer
     *
     */
    final static class FontCellRenderer extends BasicComboBoxRenderer {

        private Dimension preferredSize;
        private Font labelFont;

        FontCellRenderer() {
            labelFont = UIManager.getFont("Label.font");
        }

        @Override
        public final Component getListCellRendererComponent(JList<?> list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            Component result = super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);
            if (value instanceof Font) {
                Font newFont = (Font) value;
                // Fonts that cannot display 'a', and the Material Icons family, are shown in the
                // label font so their names stay readable.
                if (newFont.canDisplay('a') && !"Material Icons".equals(newFont.getFamily())) {
                    // Show the font itself unless it can't display text or is an icon font
                    newFont = newFont.deriveFont(labelFont.getSize2D());
                    result.setFont(newFont);
                } else {
                    result.setFont(labelFont);
                }
                // This replaces the text set by super, which comes from the value's toString.
                setText(newFont.getName());
            }
            return result;
        }

        @Override
        public final Dimension getPreferredSize() {
            // The width comes from a fixed sample string, so it does not depend on any one font. A
            // 0x0 result is measured again.
            if (preferredSize == null || preferredSize.equals(new Dimension(0, 0))) {
                preferredSize = new JLabel("1234567890123456789123Mp").getPreferredSize();
            }
            return preferredSize;
        }

    }

}
