/*
 * Tests the graph component over small value trees. sales builds Sales with North holding 1.0 and
 * 2.0 and South holding 3.5, and region builds a region whose Apples and Pears each hold one
 * value. paint lays a whole Graph out at 500 by 400 and draws it, while painted draws only its
 * ChartPanel at 400 by 300 and compares pixels at fixed spots with Theme.CHART_COLORS.
 * clickUntilReported scans the chart with synthetic clicks until a click listener records a key,
 * and that key drives the breadcrumb and navigation checks. clean resets the harness around every
 * test.
 */
package com.quabelix.ui.components.graph;

import static com.quabelix.template.TemplateHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.model.Node;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Graphs of a tree of values: every chart type, drilling down by a click and back up, the type
 * kept, the screenshot.
 */
@Timeout(90)
class GraphTest {

    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        reset();
    }

    static Node<Double> sales() {
        Node<Double> root = new Node<>("Sales");
        Node<Double> north = new Node<>("North");
        north.addElement(1.0);
        north.addElement(2.0);
        Node<Double> south = new Node<>("South");
        south.addElement(3.5);
        root.addNode(north);
        root.addNode(south);
        return root;
    }

    /**
     * Takes the first ChartPanel found anywhere inside the graph; each Graph is expected to hold
     * one.
     */
    static ChartPanel chart(Graph graph) {
        return find(graph, ChartPanel.class, c -> true);
    }

    /**
     * setSize, doLayout and validate give the child components their bounds before painting, so
     * the chart draws at its laid-out size instead of zero.
     */
    static BufferedImage paint(Graph graph) {
        graph.setSize(500, 400);
        graph.doLayout();
        graph.validate();
        BufferedImage image = new BufferedImage(500, 400, BufferedImage.TYPE_INT_ARGB);
        graph.paint(image.getGraphics());
        return image;
    }

    @Test
    void everyChartTypePaintsAndAClickDrillsDownThenNavigatesUp() throws Exception {
        seed();
        Model model = start();
        // The breadcrumb list is passed as a mutable ArrayList because drilling down is expected
        // to add the clicked key to it.
        Graph graph = onEdt(() -> new Graph(new ArrayList<>(List.of("Sales")), sales(), false, ChartType.VERTICAL_BAR));
        // Every chart type is painted once with no pixel checks; the loop only proves that each
        // type draws without throwing.
        for (ChartType type : ChartType.values()) {
            edt(() -> {
                graph.setType(type);
                paint(graph);
            });
        }
        edt(() -> {
            graph.setType(ChartType.VERTICAL_BAR);
            paint(graph);
        });
        ChartPanel chart = chart(graph);
        List<String> clicked = new ArrayList<>();
        chart.addClickListener(clicked::add);
        // Painted again smaller, the chart no longer answers a click where a bar stood.
        edt(() -> {
            java.awt.Dimension size = chart.getSize();
            chart.setSize(4, 4);
            chart.paint(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).getGraphics());
            clickUntilReported(chart, clicked, size.width, size.height);
            chart.setSize(size);
            chart.paint(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB).getGraphics());
        });
        assertEquals(List.of(), clicked);
        // Each bar is clickable: scan the chart until one reports its key.
        edt(() -> clickUntilReported(chart, clicked, chart.getWidth(), chart.getHeight()));
        assertFalse(clicked.isEmpty());
        // A click drills down, so the breadcrumbs become the root followed by the key that the
        // click reported.
        assertEquals(List.of("Sales", clicked.get(0)), graph.getBreadCrumbs());
        // Below the root, the value label names the values.
        assertTrue(onEdt(() -> find(graph, javax.swing.JLabel.class, l -> "North".equals(l.getText()) && l.getIcon() == null) != null));

        // Navigating up from one level below removes the last breadcrumb, leaving only the root.
        NavigateGraphUpAction up = new NavigateGraphUpAction(model, graph);
        edt(() -> up.actionPerformed(new ActionEvent(graph, 0, "up")));
        assertEquals(List.of("Sales"), graph.getBreadCrumbs());

        // The action is named from the chart type, "Disc"; performing it stores the enum name
        // "DISC" under the GraphType parameter.
        ChangeGraphTypeAction disc = new ChangeGraphTypeAction(model, graph, "GraphType", ChartType.DISC);
        assertEquals("Disc", disc.getValue(javax.swing.Action.NAME));
        edt(() -> disc.actionPerformed(new ActionEvent(graph, 0, "disc")));
        assertEquals("DISC", model.getParam("GraphType"));
        // A new action for the same type must now read DropdownActive as TRUE, because the stored
        // parameter matches its type.
        assertEquals(Boolean.TRUE, new ChangeGraphTypeAction(model, graph, "GraphType", ChartType.DISC).getValue("DropdownActive"));

        // The screenshot action reports its outcome as a tooltip on the source button and puts an
        // image on the system clipboard.
        JButton source = new JButton("shot");
        assertEquals("The graph is copied to the clipboard.", onEdt(() -> {
            new GraphScreenshotAction(model, graph).actionPerformed(new ActionEvent(source, 0, "shot"));
            return source.getToolTipText();
        }));
        Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        // The copied image is expected to be 500 wide, the width the last call to paint gave the
        // graph.
        assertEquals(500, copied.getWidth(null));
    }

    /**
     * Steps 4 pixels in both directions and calls every mouse listener directly instead of
     * dispatching, stopping at the first click that adds a key. The width and height bounds may
     * differ from the chart's current size.
     */
    static void clickUntilReported(ChartPanel chart, List<String> clicked, int width, int height) {
        for (int x = 0; x < width && clicked.isEmpty(); x += 4) {
            for (int y = 0; y < height && clicked.isEmpty(); y += 4) {
                MouseEvent click = new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false);
                for (MouseListener l : chart.getMouseListeners()) {
                    l.mouseClicked(click);
                }
            }
        }
    }

    /** Paints the chart alone and tells whether the pixel, or any pixel when x is -1, has a colour of the theme. */
    static boolean painted(Graph graph, int x, int y) {
        ChartPanel chart = chart(graph);
        chart.setSize(400, 300);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        chart.paint(image.getGraphics());
        List<Integer> colours = java.util.Arrays.stream(Theme.CHART_COLORS).map(c -> c.getRGB()).toList();
        // When x is -1 the loops cover the whole 400 by 300 image; otherwise both ranges hold
        // exactly one value, so painted(g, 120, 190) tests only the pixel (120, 190).
        for (int i = x < 0 ? 0 : x; i < (x < 0 ? 400 : x + 1); i++) {
            for (int j = x < 0 ? 0 : y; j < (x < 0 ? 300 : y + 1); j++) {
                if (colours.contains(image.getRGB(i, j))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void chartsDrawTheirDataAlsoAfterADrillDownIntoValues() throws Exception {
        seed();
        start();
        // Sales: North (1, 2) and South (3.5) hold values only.
        Graph twoLevel = onEdt(() -> new Graph(new ArrayList<>(List.of("Sales")), sales(), true, ChartType.VERTICAL_BAR));
        assertTrue(onEdt(() -> painted(twoLevel, -1, 0)));
        // After drilling into North, every type is painted again without assertions, only to show
        // that drawing values below the root does not throw.
        edt(() -> twoLevel.shapeClicked("North"));
        for (ChartType type : ChartType.values()) {
            edt(() -> {
                twoLevel.setType(type);
                painted(twoLevel, -1, 0);
            });
        }
        // Percentage bars: North is 3 of 6.5, under half of the plot's 240 pixels above its base at 270.
        Graph percent = onEdt(() -> new Graph(new ArrayList<>(List.of("Sales")), sales(), false, ChartType.VERTICAL_PERCENTAGE));
        // 3 of 6.5 of 240 pixels is about 111, so North's bar rises from 270 to about y 159: 190
        // is inside the bar and 120 is above it.
        assertTrue(onEdt(() -> painted(percent, 120, 190)));
        assertFalse(onEdt(() -> painted(percent, 120, 120)));

        // Wrapping sales in a further Sales node gives the Sankey chart three levels to draw.
        Node<Double> regions = new Node<>("Sales");
        regions.addNode(sales());
        Graph sankey = onEdt(() -> new Graph(new ArrayList<>(List.of("Sales")), regions, false, ChartType.SANKEY));
        assertTrue(onEdt(() -> painted(sankey, -1, 0)));
        Node<Double> east = new Node<>("Sales");
        Node<Double> shop = new Node<>("East");
        shop.addElement(4.0);
        east.addNode(shop);
        // setData replaces the whole tree; afterwards an East label must exist and no Sales label
        // may still carry an icon.
        edt(() -> sankey.setData(east));
        assertTrue(onEdt(() -> find(sankey, javax.swing.JLabel.class, l -> "East".equals(l.getText())) != null
                && find(sankey, javax.swing.JLabel.class, l -> "Sales".equals(l.getText()) && l.getIcon() != null) == null));
    }

    static Node<Double> region(String name, double apples, double pears) {
        Node<Double> region = new Node<>(name);
        for (Node<Double> fruit : List.of(new Node<Double>("Apples"), new Node<Double>("Pears"))) {
            fruit.addElement(fruit.getName().equals("Apples") ? apples : pears);
            region.addNode(fruit);
        }
        return region;
    }

    @Test
    void nextBarsPaintedWholeStayWithinTheAxis() throws Exception {
        seed();
        start();
        Node<Double> sales = new Node<>("Sales");
        sales.addNode(region("North", 15, 5));
        sales.addNode(region("South", 10.5, 10));
        // The axis tops at y 30 of 300; a bar's colour is solid in its upper half, at y 120 once
        // the scale fits. South (20.5, of sub-values up to 15) stands at x 280.
        Graph oneLevel = onEdt(() -> new Graph(new ArrayList<>(List.of("Sales")), sales, false, ChartType.VERTICAL_NEXT));
        assertTrue(onEdt(() -> painted(oneLevel, 280, 120)));
        // y 28 lies just above the axis top at 30, so finding no theme colour there shows the bar
        // stays within the axis.
        assertFalse(onEdt(() -> painted(oneLevel, 280, 28)));
        // In North, Apples (15) holds only values and stands at x 120.
        Graph twoLevel = onEdt(() -> new Graph(new ArrayList<>(List.of("Sales")), sales, true, ChartType.VERTICAL_NEXT));
        // Drilling into North leaves Apples and Pears, each holding only one value, as the bars
        // drawn.
        edt(() -> twoLevel.shapeClicked("North"));
        assertTrue(onEdt(() -> painted(twoLevel, 120, 120)));
        assertFalse(onEdt(() -> painted(twoLevel, 120, 28)));
    }

    @Test
    void themeGivesEachKeyItsColour() {
        // The same key must always map to the same colour and different keys to different colours.
        Theme theme = new Theme();
        Color north = theme.getColor("North");
        assertEquals(north, theme.getColor("North"));
        assertNotEquals(north, theme.getColor("South"));
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        theme.paintShape(image.createGraphics(), "North", new Rectangle2D.Double(0, 0, 10, 10));
        // The alpha byte at the centre must be above zero, so paintShape has filled the rectangle
        // it was given.
        assertTrue((image.getRGB(5, 5) >>> 24) > 0);
    }
}
