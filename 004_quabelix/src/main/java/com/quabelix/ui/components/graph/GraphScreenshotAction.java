/*
 * Copies the Graph panel to the clipboard through TransferableUtils. It then confirms the copy
 * with a tooltip, read from the "GraphScreenshot.text" resource, on the component that fired the
 * action.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.actions.DefaultAction;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class GraphScreenshotAction extends DefaultAction {

    private Graph graph;

    public GraphScreenshotAction(Model model, Graph graph) {
        super(model, "GraphScreenshot");
        this.graph = graph;
    }

    @Override
    protected boolean perform(ActionEvent ae) throws Exception {
        TransferableUtils.copyToClipboard(graph);
        // The event source must be a JComponent, or this cast throws.
        UIUtils.showToolTip((JComponent) ae.getSource(), getModel().getRscString("GraphScreenshot.text"));
        return true;
    }
}
