// Stand-in for the Font Awesome 5 (regular) icons of a jIconFont version that no registry serves:
// the names the framework uses, drawn with the matching glyphs of the served Font Awesome 4.7 font.
package jiconfont.icons.font_awesome;

import java.io.InputStream;

import jiconfont.IconCode;
import jiconfont.IconFont;

public enum FontAwesome5 implements IconCode {
    FOLDER_OPEN(FontAwesome.FOLDER_OPEN),
    SAVE(FontAwesome.FLOPPY_O),
    WINDOW_RESTORE(FontAwesome.WINDOW_RESTORE);

    private final char unicode;

    FontAwesome5(IconCode glyph) {
        unicode = glyph.getUnicode();
    }

    @Override
    public char getUnicode() {
        return unicode;
    }

    @Override
    public String getFontFamily() {
        return "FontAwesome5";
    }

    public static IconFont getIconFont() {
        return new IconFont() {
            @Override
            public String getFontFamily() {
                return "FontAwesome5";
            }

            @Override
            public InputStream getFontInputStream() {
                return FontAwesome.getIconFont().getFontInputStream();
            }
        };
    }
}
