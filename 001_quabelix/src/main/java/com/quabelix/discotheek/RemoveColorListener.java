package com.quabelix.discotheek;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

/**
 * Listener for remove action.
 */
final class RemoveColorListener implements ActionListener {
    private final ControlPanel panel;
    
    /**
     * The panel is kept only to reach its color list.
     */
    RemoveColorListener(ControlPanel panel) {
        this.panel = panel;
    }

    /**
     * Removes every selected color. With no selection the index array is empty and nothing
     * changes.
     */
    public final void actionPerformed (ActionEvent ae) {
    	int[] selectedIndices = ControlPanel.getColorList(panel).getSelectedIndices();
    	// Remove from the end so the remaining indices stay valid
    	for (int i = selectedIndices.length - 1; i >= 0; i--) {
    		((DefaultListModel) ControlPanel.getColorList(panel).getModel()).removeElementAt(selectedIndices[i]);	
    	}
    }  
}
