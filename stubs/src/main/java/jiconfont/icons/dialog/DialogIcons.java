// Stand-in for the dialog icons of a jIconFont version that no registry serves: the name the
// framework uses, drawn with the matching glyph of the served Google Material Design font.
package jiconfont.icons.dialog;

import java.io.InputStream;

import jiconfont.IconCode;
import jiconfont.IconFont;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;

public enum DialogIcons implements IconCode {
    VECTOR_OR_CROSS_PRODUCT(GoogleMaterialDesignIcons.CLOSE);

    private final char unicode;

    DialogIcons(IconCode glyph) {
        unicode = glyph.getUnicode();
    }

    @Override
    public char getUnicode() {
        return unicode;
    }

    @Override
    public String getFontFamily() {
        return "DialogIcons";
    }

    public static IconFont getIconFont() {
        return new IconFont() {
            @Override
            public String getFontFamily() {
                return "DialogIcons";
            }

            @Override
            public InputStream getFontInputStream() {
                return GoogleMaterialDesignIcons.getIconFont().getFontInputStream();
            }
        };
    }
}
