// Stand-in for the icon theme of a jIconFont Swing version that no registry serves: the size and
// colour that an icon is drawn with. Only the members that the framework calls.
package jiconfont.swing;

import java.awt.Color;

public final class Theme {

    final float size;
    final Color color;

    private Theme(float size, Color color) {
        this.size = size;
        this.color = color;
    }

    public static Theme buildTheme(float size, Color color) {
        return new Theme(size, color);
    }
}
