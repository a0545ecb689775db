/*
 * Non-floating toolbar showing one label per supplier, with a toolbar separator between labels.
 * refreshContent pulls each supplier's text into the label at the same position.
 */
package com.quabelix.ui.components;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class StatusBar extends JToolBar {

    private final List<Supplier<String>> infoSuppliers;
    private final List<JLabel> infoLabels = new ArrayList<>();

    /**
     * The supplier list is kept by reference, and refreshContent looks labels up by supplier
     * position, so the list must not gain entries after construction.
     */
    public StatusBar(List<Supplier<String>> infoSuppliers) {
        this.infoSuppliers = infoSuppliers;
        invalidate();
        setOpaque(false);
        setFloatable(false);

        for (int i = 0; i < infoSuppliers.size(); i++) {
            if (i > 0) {
                add(ComponentFactory.createToolBarSeparator(this));
            }
            JLabel lbl = new JLabel();
            Border oldBorder = lbl.getBorder();
            EmptyBorder newBorder = new EmptyBorder(0, 5, 0, 10);
            // Keeps the label's own border and adds 5px of padding on the left and 10px on the
            // right.
            lbl.setBorder(new CompoundBorder(oldBorder, newBorder));
            infoLabels.add(lbl);
            add(lbl);
        }

        revalidate();
    }

    public void refreshContent() {
        for (int i = 0; i < infoSuppliers.size(); i++) {
            Supplier<String> sup = infoSuppliers.get(i);
            JLabel label = infoLabels.get(i);
            String newText = sup.get();
            // Text is set only when it has changed, so an unchanged value causes no relayout.
            if (!newText.equals(label.getText())) {
                label.setText(newText);
            }
        }
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        // A fixed minimum width of 20 lets layouts shrink the bar well below its content width,
        // while the normal minimum height is kept.
        return new Dimension(20, size.height);
    }
}
