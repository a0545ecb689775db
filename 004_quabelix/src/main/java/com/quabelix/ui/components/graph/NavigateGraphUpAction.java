/*
 * Moves a Graph one level up its bread-crumb path by dropping the last crumb and rebuilding the
 * graph from the shortened path.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.util.List;

public class NavigateGraphUpAction extends DefaultAction {

    private Graph graph;

    public NavigateGraphUpAction(Model model, Graph graph) {
        super(model, "NavigateGraphUp");
        this.graph = graph;
    }

    @Override
    protected boolean perform(ActionEvent ae) throws Exception {
        List<String> breadCrumbs = graph.getBreadCrumbs();
        // At the root, with one crumb or fewer, nothing changes and false is returned, so the root
        // crumb is never removed.
        if (breadCrumbs.size() <= 1) {
            return false;
        }
        // The list from getBreadCrumbs is the graph's own, so it is shortened in place and then
        // passed back so the graph rebuilds.
        breadCrumbs.remove(breadCrumbs.size() - 1);
        graph.setBreadCrumbs(breadCrumbs);
        return true;
    }
}
