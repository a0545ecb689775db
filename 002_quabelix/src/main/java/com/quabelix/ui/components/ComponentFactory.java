/*
 * Static helpers that build styled Swing pieces: gradient header labels, read-only text that looks
 * like labels, separators, an on/off toggle, a split button with a popup of actions, compact icon
 * buttons, list renderers with alternating rows or color swatches, a tiled image viewport and a
 * banner that can be closed. The only shared state is the pair of toggle icons. They are built
 * once from the first toggle's font and colors and then reused by every later toggle.
 * createSmallButton and createBiColorListCellRenderer ask LookAndFeelManager about Substance, so
 * their results depend on the active look and feel. The private constructor prevents instances.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.LookAndFeelManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jiconfont.icons.dialog.DialogIcons;
import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.IconFontSwing;
import jiconfont.swing.Theme;

import net.miginfocom.swing.MigLayout;

import org.pushingpixels.substance.api.renderer.SubstanceDefaultListCellRenderer;

/**
 * Central class to create specific components based on application
 */
public class ComponentFactory {

    /**
     * Set on the first createOnOffButton call and reused afterwards, so font or theme changes made
     * after that call do not reach later toggles.
     */
    private static Icon toggleOnIcon;
    private static Icon toggleOffIcon;

    private ComponentFactory() {
    }

    /**
     * A one-cell GridLayout panel wraps the label so it fills the panel's width. The label paints
     * its gradient across the parent's width. fontIncrease is added to the current point size: 12
     * plus 10 gives 22.
     */
    public static JComponent createGradientLabel(String text, int fontIncrease) {
        JPanel gradientPanel = new JPanel(new GridLayout(1, 1));
        JLabel label = new JLabel(text) {
            @Override
            public final void paintComponent(Graphics graphics) {
                Graphics2D g2 = (Graphics2D) graphics;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                Color bgColor = getBackground();
                Paint oldPaint = g2.getPaint();
                // The gradient runs diagonally from a brighter to a darker background color. It
                // uses getParent(), so the label must have a parent when painted; this method
                // guarantees that by adding it to gradientPanel.
                g2.setPaint(new GradientPaint(0, 0, bgColor.brighter(), getParent().getWidth()+0.1f, getHeight()+0.1f, bgColor.darker()));
                g2.fill(new Rectangle(getParent().getWidth(), getHeight()));
                g2.setPaint(oldPaint);
                // super runs after the fill so the text is drawn over the gradient; the label is
                // not made opaque here, so super does not paint over it.
                super.paintComponent(graphics);
            }
        };
        label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() + fontIncrease));
        gradientPanel.add(label);
        return gradientPanel;
    }

    /**
     * Stacks a large title (font +10), an optional smaller message (font +4) and a horizontal
     * rule; a null message skips the middle line.
     */
    public static JPanel createHeader(String title, String message) {
        JPanel header = new JPanel();
        header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
        header.add(createGradientLabel(title, 10));
        if (message != null) {
            header.add(createGradientLabel(message, 4));
        }
        header.add(new JSeparator(JSeparator.HORIZONTAL));
        return header;
    }

    /**
     * Borderless, non-editable text field, so the text can be selected and copied. Gaining focus
     * selects all of it, and losing focus collapses the selection to position 0.
     */
    public static JComponent createSelectableLabel(String text) {
        JTextField field = new JTextField(text);
        field.setBorder(BorderFactory.createEmptyBorder());
        field.setEditable(false);
        field.addFocusListener(new FocusListener() {
            public final void focusGained(FocusEvent ev) {
                field.selectAll();
            }

            public final void focusLost(FocusEvent ev) {
                field.select(0, 0);
            }
        });
        return field;
    }

    public static JComponent createMultilineLabel(String message) {
        return createMultilineLabel(message, false);
    }

    /**
     * The size comes from the text: rows equal the number of "\n"-separated lines and columns
     * equal the longest line. For example, "ab\ncdef" gives 2 rows and 4 columns. split drops
     * trailing empty lines, so "a\n" counts as one row. A null message throws here.
     */
    public static JComponent createMultilineLabel(String message, boolean selectable) {
        String[] lines = message.split("\n");
        int nbLines = lines.length;
        int maxLineLength = Stream.of(lines).mapToInt(String::length).max().orElse(30);
        JTextArea textArea = new JTextArea(message);
        textArea.setEditable(false);
        textArea.setOpaque(false);
        textArea.setFocusable(selectable);
        textArea.setRows(nbLines);
        textArea.setColumns(maxLineLength);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // A fresh JLabel supplies the font and color so the text area matches ordinary labels
        // under the current look and feel.
        JLabel defaultLabel = new JLabel();
        textArea.setFont(defaultLabel.getFont());
        textArea.setForeground(defaultLabel.getForeground());

        // Shown in a borderless scroll pane with no vertical scroll bar, so it reads as a plain
        // label.
        JScrollPane textViewport = new JScrollPane(textArea);
        textViewport.setViewportBorder(null);
        textViewport.setBorder(BorderFactory.createEmptyBorder());
        textViewport.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        return textViewport;
    }

    /**
     * Creates a separator with a label for the specify String.
     *
     * @param text
     *            The text to set on the label.
     * @returns a separator with a label on it.
     */
    public static JComponent createSeparator(String text) {
        // Zero-gap MigLayout: the first column is fixed at the label's preferred width, and the
        // second grows and fills, so the rule takes the remaining width.
        JPanel separator = new JPanel(new MigLayout("", "0[pref!]0[grow,fill]", "0[min!]0[min!]0"));
        JLabel label = new JLabel(text) {
            @Override
            public final Dimension getPreferredSize() {
                Dimension dimension = super.getPreferredSize();
                // Adds 5 pixels to the preferred width, leaving a gap between the italic text and
                // the rule.
                return new Dimension(dimension.width + 5, dimension.height);
            }
        };
        label.setFont(label.getFont().deriveFont(Font.ITALIC));
        separator.add(label);
        separator.add(new JSeparator());
        return separator;
    }

    /**
     * Creates a new separator that fits into a toolbar. The orientation of the separator is perpendicular
     * to the orientation of the toolbar.
     *
     * @param toolbar The toolbar the separator is created for.
     * @return JSeparator the separator created for the specified tool bar.
     */
    public static JSeparator createToolBarSeparator(JToolBar toolbar) {
        // The separator runs across the toolbar, so a vertical toolbar gets a horizontal
        // separator. Its maximum thickness along the toolbar's axis is capped at 4 pixels so the
        // toolbar layout cannot stretch it.
        boolean vertical = toolbar.getOrientation() == JToolBar.VERTICAL;
        JSeparator separator = new JSeparator(vertical ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        Dimension max = separator.getMaximumSize();
        if (vertical) {
            max.height = 4;
        } else {
            max.width = 4;
        }
        separator.setMaximumSize(max);
        return separator;
    }

    /**
     * Borderless toggle that shows Font Awesome switch icons: ON in the textHighlight color when
     * selected, OFF in the button's foreground otherwise. The icon size is twice the font size, so
     * a 12pt font gives 24.
     */
    public static JToggleButton createOnOffButton() {
        JToggleButton onOffButton = new JToggleButton();

        // no circle around icon
        onOffButton.setBorderPainted(false);
        onOffButton.setOpaque(false);
        onOffButton.setContentAreaFilled(false);
        onOffButton.setMargin(new Insets(1, 3, 1, 3));
        onOffButton.setHorizontalAlignment(SwingConstants.CENTER);

        if (toggleOnIcon == null) {
            Theme onTheme = Theme.buildTheme(onOffButton.getFont().getSize2D() * 2, UIManager.getColor("textHighlight"));
            Theme offTheme = Theme.buildTheme(onOffButton.getFont().getSize2D() * 2, onOffButton.getForeground());
            toggleOnIcon = IconFontSwing.buildIcon(FontAwesomeSolid5.TOGGLE_ON, onTheme);
            toggleOffIcon = IconFontSwing.buildIcon(FontAwesomeSolid5.TOGGLE_OFF, offTheme);
        }

        onOffButton.setSelectedIcon(toggleOnIcon);
        onOffButton.setIcon(toggleOffIcon);
        return onOffButton;
    }

    /**
     * Create a button with a dropdown list containing the specified actions. The label of the button
     * uses the action and name of the first action in the list. The label of the button changes
     * to be the same as the last used action.
     *
     * @param actions List of all actions to add. Must not be null.
     * @return the created button
     */
    public static JComponent createButtonWithDropdown(List<Action> actions) {
        // This sets a global UIManager value, so it affects every popup menu. When true, the click
        // that closes an open popup is consumed, so clicking the arrow again closes the list
        // instead of reopening it.
        UIManager.put("PopupMenu.consumeEventOnClose", Boolean.TRUE);
        // The maximum size is pinned to the preferred size so box or toolbar layouts do not
        // stretch the split button.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0)) {
            @Override
            public final Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        // The first action starts as the main action; an empty list throws here. Its text is
        // hidden and its NAME becomes the tooltip.
        final JButton mainButton = new JButton(actions.get(0));
        mainButton.setHideActionText(true);
        mainButton.setToolTipText((String) actions.get(0).getValue(Action.NAME));
        // Reuses the top margin on all four sides to give even padding around the icon.
        int margin = mainButton.getMargin().top;
        mainButton.setMargin(new Insets(margin, margin, margin, margin));

        final Icon arrow = IconFontSwing.buildIcon(FontAwesomeSolid5.CARET_DOWN);
        JButton dropdownButton = new JButton(arrow) {
            @Override
            public final Dimension getPreferredSize() {
                // The arrow button is as tall as the main button and half as wide: a 24-pixel main
                // button gives 12x24.
                return new Dimension(mainButton.getPreferredSize().height / 2, mainButton.getPreferredSize().height);
            }
        };
        dropdownButton.setMargin(new Insets(0, 0, 0, 0));
        dropdownButton.setFocusPainted(false);

        final JPopupMenu listPopup = new JPopupMenu();
        for (final Action action : actions) {
            // The main button switches to whichever action fires a "performing" property change,
            // showing the last used one. AbstractAction does not fire this property by itself.
            action.addPropertyChangeListener(ev -> {
                if (ev.getPropertyName().equals("performing")) {
                    // last used action is marked as recent one
                    mainButton.setAction(action);
                    mainButton.setToolTipText((String) action.getValue(Action.NAME));
                }
            });
        }

        for (final Action action : actions) {
            listPopup.add(action);
        }

        dropdownButton.addActionListener(ev -> {
            // The popup opens directly under the main button, aligned to its left edge.
            listPopup.show(mainButton, 0, mainButton.getHeight());
        });

        panel.add(mainButton);
        panel.add(dropdownButton);
        return panel;
    }

    /**
     * The action's text moves to the tooltip so only the icon shows. Margins and border are
     * removed, and under Substance NoBorderShaper flattens the button outline.
     */
    public static JButton createSmallButton(Action action) {
        JButton smallButton = new JButton(action);
        String text = smallButton.getText();
        smallButton.setText(null);
        smallButton.setToolTipText(text);
        smallButton.setMargin(new Insets(0, 0, 0, 0));
        smallButton.setOpaque(false);
        smallButton.setHorizontalAlignment(SwingConstants.LEADING);
        smallButton.setBorderPainted(false);
        smallButton.setBorder(BorderFactory.createEmptyBorder());
        smallButton.setRolloverEnabled(true);
        if (LookAndFeelManager.hasSubstanceClass()) {
            smallButton.putClientProperty("substancelaf.internal.buttonShaper", NoBorderShaper.getNoBorderShaper());
        }
        return smallButton;
    }

    /**
     * Uses the look and feel's Table.alternateRowColor when defined. Otherwise it lowers green by
     * 6 and blue by 15 from Table.background, with abs keeping values non-negative: white
     * (255,255,255) gives (255,249,240), and (0,3,10) gives (0,3,5). This fallback needs
     * Table.background to be set.
     */
    public static Color getAlternateBackground() {
        Color tableColor = UIManager.getColor("Table.background");
        Color background = UIManager.getColor("Table.alternateRowColor") != null ?
                UIManager.getColor("Table.alternateRowColor") :
                new Color(tableColor.getRed(), Math.abs(tableColor.getGreen() - 6), Math.abs(tableColor.getBlue() - 15));
        return background;
    }

    public static ListCellRenderer createBiColorListCellRenderer() {
        // Picks the Substance base renderer when that look and feel is active and the plain Swing
        // one otherwise. Both delegate to the superclass, then recolor the background.
        if (LookAndFeelManager.isSubstanceLnF()) {
            return new SubstanceDefaultListCellRenderer() {
                @Override
                public final Component getListCellRendererComponent(
                        JList list,
                        Object value,
                        int index,
                        boolean isSelected,
                        boolean cellHasFocus) {
                    Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    styleListCellBackground(comp, index, isSelected);
                    return comp;
                }
            };
        } else {
            return new DefaultListCellRenderer() {
                @Override
                public final Component getListCellRendererComponent(
                        JList<?> list,
                        Object value,
                        int index,
                        boolean isSelected,
                        boolean cellHasFocus) {
                    Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    styleListCellBackground(comp, index, isSelected);
                    return comp;
                }
            };
        }
    }

    /**
     * Selected cells are left alone so the selection highlight stays. Among unselected cells, odd
     * indices that render as a JLabel get the alternate color, and all others get List.background:
     * index 0 is plain and index 1 is alternate.
     */
    private static void styleListCellBackground(Component comp, int index, boolean isSelected) {
        if (!isSelected) {
            if ((comp instanceof JLabel) && (index % 2 == 1)) {
                comp.setBackground(getAlternateBackground());
            } else {
                comp.setBackground(UIManager.getColor("List.background"));
            }
        }
    }

    /**
     * Color values render as a swatch panel; any other value keeps the default label. The cast
     * holds because DefaultListCellRenderer is itself a JLabel.
     */
    public static ListCellRenderer createColorListCellRenderer() {
        return new DefaultListCellRenderer() {
            @Override
            public final Component getListCellRendererComponent(
                    JList<?> list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {
                Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Color) {
                    Color color = (Color) value;
                    comp = ComponentFactory.createColorSwatchPanel((JLabel) comp, color);
                }
                return comp;
            }
        };
    }

    /**
     * The panel and text copy the default label's background and foreground, so selection coloring
     * from the superclass still shows.
     */
    private static JComponent createColorSwatchPanel(JLabel defaultLabel, Color color) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 7, 2));
        panel.setBackground(defaultLabel.getBackground());

        // Eight spaces give the swatch its width. setOpaque is required for the background color
        // to be painted.
        JLabel swatch = new JLabel("        ");
        swatch.setOpaque(true);
        swatch.setBackground(color);
        JLabel colorLabel = new JLabel(ColorUtils.colorToString(color));
        colorLabel.setBackground(defaultLabel.getBackground());
        colorLabel.setForeground(defaultLabel.getForeground());

        panel.add(swatch);
        panel.add(colorLabel);

        return panel;
    }

    /**
     * After the normal background paints, the icon is tiled from the top-left, stepping by its
     * width and height. For example, a 100x40 viewport with a 50x20 icon draws a 2x2 grid.
     */
    public static JViewport createImageViewport(final ImageIcon image) {
        return new JViewport() {
            @Override
            public final void paintComponent(Graphics gc) {
                super.paintComponent(gc);
                Dimension d = getSize();
                for (int v = 0; v < d.height; v += image.getIconHeight()) {
                    for (int h = 0; h < d.width; h += image.getIconWidth()) {
                        image.paintIcon(this, gc, h, v);
                    }
                }
            }
        };
    }

    /**
     * MigLayout puts the message, then the optional link, then a push gap, so the close button
     * sits at the right edge.
     */
    public static JComponent createMessageBanner(String message, LinkButton link) {
        final JPanel messagePanel = new JPanel(new MigLayout("","[][]push[]", "[]"));
        messagePanel.setOpaque(false);
        JLabel warnLabel = new JLabel(message);
        messagePanel.add(warnLabel);
        if (link != null) {
            messagePanel.add(link);
        }
        JButton close = IconFontSwing.buildButton(DialogIcons.VECTOR_OR_CROSS_PRODUCT);
        // The click removes the banner from its current parent, then revalidates and repaints it.
        // The banner must still have a parent when the click happens.
        close.addActionListener(e -> {
            // consume event by removing component
            Container parent = messagePanel.getParent();
            parent.remove(messagePanel);
            parent.revalidate();
            parent.repaint();
        });
        messagePanel.add(close);
        return messagePanel;
    }

    /**
     * Puts the buttons in one group, so that selecting one unselects the others.
     */
    public static ButtonGroup createButtonGroup(AbstractButton... buttons) {
        // Buttons join the group in argument order. Calling with no arguments returns an empty
        // group, and the caller keeps the group returned.
        ButtonGroup group = new ButtonGroup();
        for (AbstractButton button : buttons) {
            group.add(button);
        }
        return group;
    }
}
