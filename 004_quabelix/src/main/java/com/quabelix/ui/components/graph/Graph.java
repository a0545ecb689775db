/*
 * Shows a drill-down chart of a Node tree of Double values. The bread-crumb path picks a node
 * inside data. Its child nodes become category totals, and for two-level charts each child also
 * becomes a map of totals. These maps feed both the ChartPanel and a legend of coloured labels.
 * The Theme built while filling the legend fixes each key's colour and is then handed to the
 * chart, so the legend and the shapes share colours. Clicking a shape appends its category to the
 * path and rebuilds everything through setBreadCrumbs, while setData swaps the tree but keeps the
 * path, legend and theme.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.text.NumberFormat;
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

public class Graph extends JPanel {

    private ChartType chartType;
    private boolean twoLevel;
    /**
     * Path from the root's name down to the shown node; shapeClicked changes this list in place,
     * and callers get the same list from getBreadCrumbs.
     */
    private List<String> breadCrumbs;
    private Node<Double> data;

    private ChartPanel chart;
    private Map<String, Double> graphValues;
    private Map<String, Map<String, Double>> twoLevelGraphValues;
    protected JLabel jlCategory;
    protected JLabel jlNumberColumn;
    protected JPanel jpKeys;
    protected JLabel jlCreatedBy;


    public Graph(List<String> breadCrumbs, Node<Double> data, boolean twoLevel, ChartType chartType) {
        super(new MigLayout());
        this.breadCrumbs = breadCrumbs;
        this.data = data;
        this.twoLevel = twoLevel;
        this.chartType = chartType;

        // getNode reads breadCrumbs and data, so both have to be assigned before this line.
        Node<Double> node = getNode();
        graphValues = getGraphValues(node);
        twoLevelGraphValues = getTwoLevelGraphValues(node);

        // For example, ["Root", "A"] becomes "Root > A".
        String category = breadCrumbs.stream().collect(Collectors.joining(" > "));
        jlCategory = new JLabel(category);
        FontUtils.makeBold(jlCategory);
        FontUtils.resizeFont(jlCategory, 2);

        jlNumberColumn = new JLabel(getValueLabel());
        FontUtils.resizeFont(jlNumberColumn, 1.5f);
        FontUtils.makeBold(jlNumberColumn);

        jpKeys = new JPanel(new MigLayout());
        jpKeys.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        chart = new ChartPanel();
        // createTheme reads graphValues or twoLevelGraphValues for the legend keys, so it must run
        // after they are computed.
        Theme theme = createTheme();

        chart.setGraphValues(graphValues, twoLevelGraphValues);
        chart.setChartType(chartType, twoLevel);
        chart.setTheme(theme);
        chart.setShapeClickListener(this::shapeClicked);

        // The product name and website come from the static Model.FIRST_MODEL, because no model is
        // passed to this constructor.
        String productName = Model.FIRST_MODEL.getRscString("Application.FullName");
        String modelSite = Model.FIRST_MODEL.getRscString("Application.Website");
        jlCreatedBy = new JLabel("Created by " + productName + ": " + modelSite);

        add(jlCategory, "alignx 50%, wrap");
        add(jlNumberColumn, "alignx 50%, wrap");
        add(jpKeys, "wrap");
        add(chart, "grow, push, wrap");
        add(jlCreatedBy, "trailing, wrap");
    }

    public void setFooter(String footer) {
        // A blank footer hides the footer label and resizes the number label; any other text shows
        // the label and sets the number label back to a default JLabel's font size.
        if (StringUtils.isBlank(footer)) {
            jlCreatedBy.setText("");
            jlCreatedBy.setVisible(false);
            FontUtils.setFontSize(jlNumberColumn, 2);
        } else {
            jlCreatedBy.setVisible(true);
            jlCreatedBy.setText(footer);
            FontUtils.setFontSize(jlNumberColumn, new JLabel().getFont().getSize2D());
        }
    }

    /**
     * Maps each child node's name to that child's own category totals, built with getGraphValues.
     * Direct Double values at this level are ignored, and insertion order follows the node's
     * elements.
     */
    protected Map<String, Map<String, Double>> getTwoLevelGraphValues(Node<Double> node) {
        Map<String, Map<String, Double>> graphValues = new LinkedHashMap<>();
        for (Object subNode : node.getElements()) {
            if (subNode instanceof Double) {
                // A value at this level adds nothing
            } else {
                Node<Double> secondLevelNode = (Node<Double>) subNode;
                Map<String, Double> values = getGraphValues(secondLevelNode);
                graphValues.put(secondLevelNode.getName(), values);
            }
        }
        return graphValues;
    }

    /**
     * Sums the doubles from each child node's getSubElements under that child's name, skipping
     * direct Double values. For example, children A with values 2 and 3 and B with 4, beside a
     * loose 7, give {A=5.0, B=4.0}. The LinkedHashMap keeps element order, and that order becomes
     * the order of the legend and of the colours.
     */
    protected Map<String, Double> getGraphValues(Node<Double> node) {
        Map<String, Double> graphValues = new LinkedHashMap<>();
        for (Object subNode : node.getElements()) {
            if (subNode instanceof Double) {
                // A value at this level adds nothing
            } else {
                Node<Double> n = (Node<Double>) subNode;
                double v = n.getSubElements().stream().mapToDouble(Double::doubleValue).sum();
                graphValues.put(n.getName(), v);
            }
        }
        return graphValues;
    }

    private Theme createTheme() {
        Set<String> keys;
        if (twoLevel) {
            // For two-level charts, the legend lists every second-level key once, in first-seen
            // order across all groups.
            keys = twoLevelGraphValues.values().stream().flatMap(map -> map.keySet().stream()).collect(Collectors.toCollection(LinkedHashSet::new));
        } else {
            keys = graphValues.keySet();
        }
        Theme theme = new Theme();
        int i = 0;
        for (String key : keys) {
            JLabel legendLabel = new JLabel(key);
            // Calling getColor in legend order is what assigns the colours, so the first key gets
            // the first palette colour.
            legendLabel.setIcon(new PaintIcon(theme.getColor(key)));
            // A new legend row starts after every fifth label; for i = 4, (4 + 1) % 5 == 0.
            boolean wrap = (i + 1) % 5 == 0;
            jpKeys.add(legendLabel, wrap ? "wrap" : "");
            if (!twoLevel) {
                String formattedValue = NumberFormat.getInstance().format(graphValues.get(key));
                jpKeys.setToolTipText(formattedValue);
            }
            i++;
        }
        return theme;
    }

    public void setType(ChartType chartType) {
        chart.setChartType(chartType, twoLevel);
        chart.repaint();
    }

    public List<String> getBreadCrumbs() {
        return breadCrumbs;
    }

    public void setBreadCrumbs(List<String> breadCrumbs) {
        // Everything that depends on the path is rebuilt: the title, the value label, both value
        // maps, the legend and a fresh Theme, so the colours restart from the first palette entry.
        this.breadCrumbs = breadCrumbs;
        String category = breadCrumbs.stream().collect(Collectors.joining(" > "));
        jlCategory.setText(category);
        jlNumberColumn.setText(getValueLabel());
        Node<Double> node = getNode();
        graphValues = getGraphValues(node);
        twoLevelGraphValues = getTwoLevelGraphValues(node);
        chart.setGraphValues(graphValues, twoLevelGraphValues);
        jpKeys.invalidate();
        // The old legend labels are removed before createTheme adds the new ones; revalidate
        // afterwards lays out the refilled panel.
        jpKeys.removeAll();
        Theme theme = createTheme();
        chart.setTheme(theme);
        jpKeys.revalidate();
        repaint();
    }

    public void setData(Node<Double> data) {
        // Only the values and the value label are refreshed; the path, legend and theme stay as
        // they were.
        this.data = data;
        jlNumberColumn.setText(getValueLabel());
        Node<Double> node = getNode();
        graphValues = getGraphValues(node);
        twoLevelGraphValues = getTwoLevelGraphValues(node);
        chart.setGraphValues(graphValues, twoLevelGraphValues);
        repaint();
    }

    /**
     * With one crumb, that crumb must equal the root's name, or the result is null. Longer paths
     * skip the first crumb, which names the root, so ["Root", "A", "B"] looks up ["A", "B"] with
     * findSubNode, and a path that is not found gives null.
     */
    protected Node<Double> getNode() {
        if (breadCrumbs.size() == 1) {
            if (breadCrumbs.get(0).equals(data.getName())) {
                return data;
            }
            return null;
        }
        return data.findSubNode(breadCrumbs.subList(1, breadCrumbs.size())).orElse(null);
    }

    protected String getValueLabel() {
        // At the root, with a path equal to the root name, the label stays empty. Otherwise it is
        // the name of the node that findNode returns for the test "holds a Double element
        // directly", or empty if none is found.
        if (data.getName().equals(breadCrumbs.stream().collect(Collectors.joining(" > ")))) {
            return "";
        }
        return data.findNode(node -> node.getElements().stream().anyMatch(Double.class::isInstance)).map(Node::getName).orElse("");
    }

    protected void shapeClicked(String category) {
        // The clicked category is appended to the shared path list itself before the graph is
        // rebuilt from it.
        breadCrumbs.add(category);
        setBreadCrumbs(breadCrumbs);
    }

    /**
     * A 16 by 16 legend swatch filled with a key's colour.
     */
    final class PaintIcon implements Icon {

        private final Color borderColor = ColorUtils.withTransparency(Color.LIGHT_GRAY, 128);
        private Paint paint;

        PaintIcon(Paint paint) {
            this.paint = paint;
        }

        @Override
        public final int getIconWidth() {
            return 16;
        }

        @Override
        public final int getIconHeight() {
            return 16;
        }

        @Override
        public final void paintIcon(Component c, Graphics g, int x, int y) {
            // Fills the full 16x16 square at the icon's place, then outlines it with half-transparent
            // grey.
            Graphics2D g2d = (Graphics2D) g;
            g2d.setPaint(paint);
            g2d.fillRect(x, y, 16, 16);
            g2d.setColor(borderColor);
            // drawRect covers width + 1 pixels, so 15 keeps the outline inside the 16 pixel
            // square.
            g2d.drawRect(x, y, 15, 15);
        }
    }
}
