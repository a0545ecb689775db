/*
 * Switches a Graph to one ChartType and stores the choice as a model parameter under paramKey. The
 * action's resource key is "Graph" followed by the camel-cased type name. The action is marked as
 * the active dropdown entry when the stored parameter already names its type.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.event.ActionEvent;

public class ChangeGraphTypeAction extends DefaultAction {

    private ChartType chartType;
    private String paramKey;
    private Graph graph;


    public ChangeGraphTypeAction(Model model, Graph graph, String paramKey, ChartType chartType) {
        super(model, "Graph" + StringUtils.toCamelCase(chartType.name(), true));
        this.graph = graph;
        this.chartType = chartType;
        this.paramKey = paramKey;

        // The parameter must already hold a value here, since equals is called on it.
        if (getModel().getParam(paramKey).equals(chartType.name())) {
            putValue("DropdownActive", Boolean.TRUE);
        }
    }

    @Override
    protected boolean perform(ActionEvent ae) throws Exception {
        graph.setType(chartType);
        // Storing the name lets an action built later for the same type start out marked
        // "DropdownActive".
        getModel().setParam(paramKey, chartType.name());
        return true;
    }
}
