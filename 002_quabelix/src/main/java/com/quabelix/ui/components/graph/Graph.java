package com.quabelix.ui.components.graph;

import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.FontUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Chart panel to display various type of charts like pie, disc or bars
 */
public class Graph extends JPanel {

    private ChartType chartType;
    private boolean twoLevel;
    private List<String> breadCrumbs;
    private Node<Double> data;
    private ChartPanel chart;
    private Map<String, Double> graphValues;
    private Map<String, Map<String, Double>> twoLevelValues;
    private JLabel breadCrumbLabel, valueLabel, footerLabel;
    private JPanel legendPanel;

    /**
     * Create a composite graph with various bread crumbs
     *
     * @param breadCrumbs context of the graph
     * @param data the structure of the data
     * @param twoLevel show 2nd level information
     * @param type the type of graph to display
     */
    public Graph(List<String> breadCrumbs, Node<Double> data, boolean twoLevel, ChartType type) {
        super(new MigLayout());
        this.breadCrumbs = breadCrumbs;
        this.data = data;
        this.twoLevel = twoLevel;
        this.chartType = type;
        // getNode returns null when a single breadcrumb does not match the root name, and the two
        // calls below iterate the node's elements, so the breadcrumbs must resolve to a node.
        Node<Double> displayedData = getNode();
        graphValues = getGraphValues(displayedData);
        twoLevelValues = getTwoLevelGraphValues(displayedData);
        // Set the header labels
        String context = breadCrumbs.stream().collect(Collectors.joining(" > "));
        breadCrumbLabel = new JLabel(context);
        FontUtils.makeBold(breadCrumbLabel);
        FontUtils.resizeFont(breadCrumbLabel, 2.0f);
        valueLabel = new JLabel(getValueLabel());
        FontUtils.resizeFont(valueLabel, 1.5f);
        FontUtils.makeBold(valueLabel);
        // Set the legend panel
        legendPanel = new JPanel(new MigLayout());
        legendPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        // Configure the chart
        this.chart = new ChartPanel();
        // The legend reads graphValues or twoLevelValues, so it must be built after they are
        // computed. The theme it returns has assigned a color to every legend key, and the chart
        // uses the same theme.
        Theme theme = buildLegend();

        chart.setValues(graphValues, twoLevelValues);
        chart.setChartType(chartType, twoLevel);
        chart.setTheme(theme);
        chart.addClickListener(this::shapeClicked);

        String fullName = Model.FIRST_MODEL.getRscString("Application.FullName");
        String website = Model.FIRST_MODEL.getRscString("Application.Website");
        footerLabel = new JLabel("Created by " + fullName + ": " + website);
        // Build the panel
        add(breadCrumbLabel, "alignx 50%, wrap");
        add(valueLabel, "alignx 50%, wrap");
        add(legendPanel, "wrap");
        add(chart, "grow, push, wrap");
        add(footerLabel, "trailing, wrap");
    }

    /**
     * Set the graph footer
     *
     * @param footer the text of the footer
     */
    public void setFooter(String footer) {
        footerLabel.setText(footer);
    }

    /**
     * Maps each sub-node name to that sub-node's own getGraphValues result, giving group -> (child
     * -> sum). Double elements at this level add nothing. LinkedHashMap keeps element order, and
     * the outer disc and inner ring both rely on that order.
     */
    protected Map<String, Map<String, Double>> getTwoLevelGraphValues(Node<Double> chartData) {
        Map<String,  Map<String, Double>> values = new LinkedHashMap<>();
        for (Object object : chartData.getElements()) {
            if (object instanceof Double) {
                // A value at this level adds nothing
            } else {
                Node<Double> subData = (Node<Double>) object;
                Map<String, Double> value = getGraphValues(subData);
                values.put(subData.getName(), value);
            }
        }
        return values;
    }

    /**
     * Each sub-node becomes one entry holding the sum of its sub-elements, e.g. sub-elements 2.0
     * and 3.5 give 5.5. Double elements directly under chartData are skipped. Two sub-nodes with
     * the same name keep only the later sum.
     */
    protected Map<String, Double> getGraphValues(Node<Double> chartData) {
        Map<String, Double> values = new LinkedHashMap<>();
        for (Object object : chartData.getElements()) {
            if (object instanceof Double) {
                // A value at this level adds nothing
            } else {
                Node<Double> subData = (Node<Double>) object;
                double value = subData.getSubElements().stream()
                        .mapToDouble(Double::doubleValue)
                        .sum();
                values.put(subData.getName(), value);
            }
        }
        return values;
    }

    private Theme buildLegend() {
        Set<String> keys;
        if (twoLevel) {
            // In two-level mode the legend lists every second-level key once, in first-seen order,
            // because colors go to sub-values there.
            keys = twoLevelValues.values().stream()
                    .flatMap(values -> values.keySet().stream())
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        } else {
            keys = graphValues.keySet();
        }
        Theme theme = new Theme();
        int nb = 0;
        for (String key : keys) {
            JLabel label = new JLabel(key);
            Color color = theme.getColor(key);
            label.setIcon(new ColorIcon(color));
            // The 5th, 10th, 15th... label ends a row, so the legend holds five entries per row.
            boolean newLine = (++nb % 5 == 0);
            legendPanel.add(label, newLine ? "wrap" : "");
        }
        return theme;
    }

    /**
     * Sets the chart type
     *
     * @param chartType the new chart type to apply
     */
    public void setType(ChartType chartType) {
        // Only the chart is switched. The two-level flag given at construction is kept.
        chart.setChartType(chartType, twoLevel);
        chart.repaint();
    }

    /**
     * Get the list of context
     *
     * @return the context which is composed of bread crumbs
     */
    public List<String> getBreadCrumbs() {
        return breadCrumbs;
    }

    /**
     * Set the breadcrumbs context of the graph
     *
     * @param breadCrumbs list of context
     */
    public void setBreadCrumbs(List<String> breadCrumbs) {
        this.breadCrumbs = breadCrumbs;
        // Set the header labels
        String context = breadCrumbs.stream().collect(Collectors.joining(" > "));
        breadCrumbLabel.setText(context);
        valueLabel.setText(getValueLabel());
        Node<Double> displayedData = getNode();
        graphValues = getGraphValues(displayedData);
        twoLevelValues = getTwoLevelGraphValues(displayedData);
        // Configure the chart
        chart.setValues(graphValues, twoLevelValues);
        // The old labels are removed before the new ones are added, or entries would pile up on
        // each drill-down. revalidate then lays out the new set.
        legendPanel.invalidate();
        legendPanel.removeAll();
        Theme theme = buildLegend();
        chart.setTheme(theme);
        legendPanel.revalidate();
        repaint();
    }

    /**
     * Set new data into the graph
     *
     * @param data the structure of data for generating the graph
     */
    public void setData(Node<Double> data) {
        this.data = data;
        // The value label depends only on data and breadcrumbs, so it is refreshed before the
        // displayed node is looked up.
        valueLabel.setText(getValueLabel());
        // The values, the chart and the legend are rebuilt for the same breadcrumbs.
        setBreadCrumbs(breadCrumbs);
    }

    /**
     * A single breadcrumb must equal the root's name. With more crumbs, the first is treated as
     * the root and the rest is the path, e.g. ["Root","A","B"] looks up ["A","B"].
     */
    protected Node<Double> getNode() {
        if (breadCrumbs.size() == 1) {
            if (!breadCrumbs.get(0).equals(data.getName())) {
                return null;
            }
            return data;
        }
        return data.findSubNode(breadCrumbs.subList(1, breadCrumbs.size())).orElse(null);
    }

    /**
     * Empty when the joined breadcrumbs equal the root name. Otherwise this is the name of the
     * node findNode returns among those holding a Double directly, or empty if there is none.
     */
    protected String getValueLabel() {
        if (data.getName().equals(breadCrumbs.stream().collect(Collectors.joining(" > ")))) {
            return "";
        }
        return data.findNode(n -> n.getElements().stream().anyMatch(Double.class::isInstance))
                .map(Node::getName)
                .orElse("");
    }

    protected void shapeClicked(String key) {
        // This appends to the caller's list, which getBreadCrumbs also exposes. An unmodifiable
        // list makes add throw UnsupportedOperationException.
        breadCrumbs.add(key);
        setBreadCrumbs(breadCrumbs);
    }

    /**
     * Icon for the legend with the fill color
     */
    final class ColorIcon implements Icon {

        private final Color borderColor = ColorUtils.withTransparency(Color.LIGHT_GRAY, 128);
        private final int size = 16;
        private Paint paint;

        ColorIcon(Paint paint) {
            this.paint = paint;
        }

        @Override
        public final int getIconWidth() {
            return size;
        }

        @Override
        public final int getIconHeight() {
            return size;
        }

        @Override
        public final void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(paint);
            g2.fillRect(x, y, getIconWidth(), getIconHeight());
            g2.setColor(borderColor);
            g2.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }
    }
}
