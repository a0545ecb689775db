/*
 * JButton restyled as a text link: no border, fill or focus ring, a hand cursor and the label text
 * color. Hovering gives a solid underline, keyboard focus a low dotted one, and leaving either
 * state clears it. The constructors chain to the three-argument form, taking name and tooltip from
 * the Action. main opens a small window that compares a stripped button, a LinkButton and a normal
 * button.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.LookAndFeelManager;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Displays an Action as a link (without border and underline)
 */
public class LinkButton extends JButton {

    public LinkButton(Action action) {
        // The action must be non-null here because NAME is read from it directly; the two-argument
        // form accepts null.
        this((String) action.getValue(Action.NAME), action);
    }

    public LinkButton(String name, Action action) {
        this(name, action == null ? null : (String) action.getValue(Action.SHORT_DESCRIPTION), action);
    }

    public LinkButton(String name, String tooltip, Action action) {
        super(name);
        // The action is added only as an ActionListener, not through setAction, so later changes
        // to its name or enabled state do not update the button.
        addActionListener(action);
        // A null or empty tooltip leaves the tooltip unset.
        if (tooltip != null && !tooltip.isEmpty()) {
            setToolTipText(tooltip);
        }
        initUI();
    }

    protected void initUI() {
        setOpaque(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);

        setHorizontalAlignment(SwingConstants.LEADING);
        setMargin(new Insets(1, 0, 2, 1));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setBorder(BorderFactory.createEmptyBorder());

        // always the same foreground color, the default
        setForeground(UIManager.getColor("Label.foreground"));

        // remove frame radius (to look like a link) and keep the original text color
        if (LookAndFeelManager.hasSubstanceClass()) {
            putClientProperty("substancelaf.internal.buttonShaper", NoBorderShaper.getNoBorderShaper());
        }

        // hover effect
        addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseEntered(MouseEvent me) {
                setUnderlined(TextAttribute.UNDERLINE_ON);
            }

            @Override
            public final void mouseExited(MouseEvent me) {
                setUnderlined(null);
            }
        });

        // focus effect
        addFocusListener(new FocusListener() {
            @Override
            public final void focusGained(FocusEvent me) {
                setUnderlined(TextAttribute.UNDERLINE_LOW_DOTTED);
            }

            @Override
            public final void focusLost(FocusEvent me) {
                setUnderlined(null);
            }
        });
    }

    /**
     * Each call derives from the current font and changes only UNDERLINE, so other attributes
     * stay; null removes the underline.
     */
    public void setUnderlined(Integer on) {
        final Map attributes = new HashMap();
        attributes.put(TextAttribute.UNDERLINE, on);
        setFont(getFont().deriveFont(attributes));
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            JButton defaultButton = new JButton("1");
            defaultButton.setHorizontalAlignment(SwingConstants.LEADING);
            defaultButton.setBorderPainted(false);
            defaultButton.setContentAreaFilled(false);
            defaultButton.setMargin(new Insets(1,0,2,0));
            defaultButton.setBorder(BorderFactory.createEmptyBorder());
            panel.add(defaultButton);
            // A null action passes through the two-argument constructor, which skips the tooltip
            // lookup.
            panel.add(new LinkButton("2", null));
            panel.add(new JButton("Normal", null));
            JFrame frame = new JFrame("Test Substance L&F");
            frame.add(panel);
            frame.pack();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
        });
    }
}
