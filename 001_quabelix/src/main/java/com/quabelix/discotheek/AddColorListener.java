/*
 * Handles the Add button: it opens a color chooser that starts at black and appends the picked
 * color to the panel's list model. Cancelling the dialog returns null, so nothing is added.
 */
package com.quabelix.discotheek;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JColorChooser;

/**
 * Listener for color adding action. 
 */
final class AddColorListener implements ActionListener {
    private final ControlPanel panel;
    
    AddColorListener(ControlPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed (ActionEvent ae) {
        Color color = JColorChooser.showDialog(panel, "Select the color", Color.BLACK);
        if (color != null) {
        	((DefaultListModel) ControlPanel.getColorList(panel).getModel()).addElement(color);
        }        
    }  
}
