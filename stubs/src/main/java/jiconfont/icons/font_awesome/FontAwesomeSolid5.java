// Stand-in for the Font Awesome 5 solid icons of a jIconFont version that no registry serves: the
// names the framework uses, drawn with the matching glyphs of the served Font Awesome 4.7 font.
package jiconfont.icons.font_awesome;

import java.io.InputStream;

import jiconfont.IconCode;
import jiconfont.IconFont;

public enum FontAwesomeSolid5 implements IconCode {
    DOWNLOAD(FontAwesome.DOWNLOAD),
    PLUS(FontAwesome.PLUS),
    PENCIL_ALT(FontAwesome.PENCIL),
    MINUS(FontAwesome.MINUS),
    ARROW_UP(FontAwesome.ARROW_UP),
    ARROW_DOWN(FontAwesome.ARROW_DOWN),
    TOGGLE_ON(FontAwesome.TOGGLE_ON),
    TOGGLE_OFF(FontAwesome.TOGGLE_OFF),
    CARET_DOWN(FontAwesome.CARET_DOWN),
    CHEVRON_UP(FontAwesome.CHEVRON_UP),
    CHEVRON_DOWN(FontAwesome.CHEVRON_DOWN);

    private final char unicode;

    FontAwesomeSolid5(IconCode glyph) {
        unicode = glyph.getUnicode();
    }

    @Override
    public char getUnicode() {
        return unicode;
    }

    @Override
    public String getFontFamily() {
        return "FontAwesomeSolid5";
    }

    public static IconFont getIconFont() {
        return new IconFont() {
            @Override
            public String getFontFamily() {
                return "FontAwesomeSolid5";
            }

            @Override
            public InputStream getFontInputStream() {
                return FontAwesome.getIconFont().getFontInputStream();
            }
        };
    }
}
