package com.quabelix.ui.components.graph;

/**
 * Told the key of the chart shape that was clicked.
 */
@FunctionalInterface
public interface ChartClickListener {

    void chartClicked(String key);
}
