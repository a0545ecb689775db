/*
 * The kinds of chart a Graph's ChartPanel can draw.
 */
package com.quabelix.ui.components.graph;

public enum ChartType {
    DISC, HORIZONTAL_BAR, VERTICAL_BAR, VERTICAL_PERCENTAGE, VERTICAL_NEXT, SANKEY
}
