// Stand-in for jIconFont Swing's IconFontSwing, in the form the framework calls it (no published
// version has buildButton, buildIcon(code), buildIcon(code, Theme) or decorateButton). It draws the
// glyph of an icon code with the font registered for the code's font family.
package jiconfont.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import jiconfont.IconCode;
import jiconfont.IconFont;

public final class IconFontSwing {

    /** Size of the icons built without a theme. */
    private static final float DEFAULT_SIZE = 16f;

    private static final Map<String, Font> FONTS = new HashMap<>();

    private IconFontSwing() {
    }

    /**
     * Loads the font of an icon font once; icons of its family can be built from then on.
     */
    public static synchronized void register(IconFont iconFont) {
        if (FONTS.containsKey(iconFont.getFontFamily())) {
            return;
        }
        try (InputStream in = iconFont.getFontInputStream()) {
            FONTS.put(iconFont.getFontFamily(), Font.createFont(Font.TRUETYPE_FONT, in));
        } catch (IOException | FontFormatException e) {
            throw new IllegalArgumentException("Unreadable icon font " + iconFont.getFontFamily(), e);
        }
    }

    public static synchronized Font buildFont(String fontFamily) {
        Font font = FONTS.get(fontFamily);
        if (font == null) {
            throw new IllegalStateException("Icon font not registered: " + fontFamily);
        }
        return font;
    }

    public static ImageIcon buildIcon(IconCode iconCode) {
        Color color = UIManager.getColor("Label.foreground");
        return buildIcon(iconCode, Theme.buildTheme(DEFAULT_SIZE, color == null ? Color.BLACK : color));
    }

    public static ImageIcon buildIcon(IconCode iconCode, Theme theme) {
        Font font = buildFont(iconCode.getFontFamily()).deriveFont(theme.size);
        String glyph = String.valueOf(iconCode.getUnicode());
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        int width = Math.max(1, metrics.stringWidth(glyph));
        int height = Math.max(1, metrics.getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(theme.color);
        g.drawString(glyph, 0, metrics.getAscent());
        g.dispose();
        return new ImageIcon(image, iconCode.name());
    }

    public static JButton buildButton(IconCode iconCode) {
        return new JButton(buildIcon(iconCode));
    }

    public static void decorateButton(JToggleButton button, IconCode iconCode) {
        button.setIcon(buildIcon(iconCode));
    }
}
