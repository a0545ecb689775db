// Stand-in for an icon factory of a jIconFont Swing version that no registry serves: builds a font
// icon from its name as written in the resource bundles, a constant of one of the icon enums below.
package jiconfont.swing;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import jiconfont.IconCode;
import jiconfont.icons.dialog.DialogIcons;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;

public final class IconFactory {

    private static final Class<?>[] ICON_ENUMS = { FontAwesomeSolid5.class, FontAwesome5.class,
            GoogleMaterialDesignIcons.class, FontAwesome.class, DialogIcons.class };

    private IconFactory() {
    }

    /**
     * @return the icon, or null when the name is no icon of the fonts
     */
    public static ImageIcon buildFontIcon(String name, int size) {
        return buildFontIcon(name, (float) size);
    }

    public static ImageIcon buildFontIcon(String name, float size) {
        IconCode code = findIconCode(name.trim());
        if (code == null) {
            return null;
        }
        Color color = UIManager.getColor("Label.foreground");
        return IconFontSwing.buildIcon(code, Theme.buildTheme(size, color == null ? Color.BLACK : color));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static IconCode findIconCode(String name) {
        for (Class<?> icons : ICON_ENUMS) {
            try {
                return (IconCode) Enum.valueOf((Class) icons, name);
            } catch (IllegalArgumentException notThere) {
                // try the next font
            }
        }
        return null;
    }
}
