/*
 * Paints bar, stacked bar, disc and Sankey charts from a map of first-level values and a map of
 * sub-values per key, and turns hovers and clicks on painted shapes into tooltips and key
 * notifications. setValues computes the summary statistics and the sorted sub-key list,
 * setChartType picks the drawing path, and setTheme supplies the colors. setValues and setTheme
 * must both run before the first paint, because painting reads the theme, the values and the
 * statistics. Each paint draws the axes and grid for bar types, then clears and refills the
 * tooltip and click maps with the shapes it just drew, so mouse lookups use the geometry of the
 * last paint.
 */
package com.quabelix.ui.components.graph;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Panel to display various charts
 */
final class ChartPanel extends JComponent {

    /**
     * Fraction of the component's width or height given to the plot area, which runs from 10 % to
     * 90 % of each dimension.
     */
    private static final double PERCENTAGE = 0.8d;
    private ChartType chartType;
    private boolean twoLevel;
    private Map<String, Double> values;
    private Map<String,  Map<String, Double>> twoLevelValues;
    /**
     * Statistics over the first-level values only; setValues rebuilds it, and it supplies the
     * maximum for the axis and the total for percentages and angles.
     */
    private DoubleSummaryStatistics stats = new DoubleSummaryStatistics();
    /**
     * Distinct sub-keys across all entries, sorted, so that VERTICAL_NEXT gives each sub-key the
     * same slot in every bar.
     */
    private List<String> subKeys;
    private Theme theme;
    /**
     * Shapes from the last paint mapped to their hover text; the lookup takes the first shape
     * containing the mouse point.
     */
    private Map<Shape, String> tooltips = new HashMap<>();
    /**
     * Only the shapes registered here are clickable, and each maps to a first-level key, never to
     * a sub-key.
     */
    private Map<Shape, String> shapeKeys = new HashMap<>();
    private List<ChartClickListener> clickListeners = new ArrayList<>();

    public ChartPanel() {
        setPreferredSize(new Dimension(200, 200));
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public final void mouseMoved(MouseEvent me) {
                // Mouse coordinates match the shapes because the shapes were built in this
                // component's pixel space during the last paint.
                updateTooltip(me.getX(), me.getY());
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent me) {
                notifyClick(me.getX(), me.getY());
            }
        });
    }

    /**
     * Neither map may be null, since both are iterated here. The old shapes are dropped so nothing
     * stale is hit before the next paint, which the caller has to trigger.
     */
    public final void setValues(Map<String, Double> values, Map<String,  Map<String, Double>> twoLevelValues) {
        this.values = values;
        this.twoLevelValues = twoLevelValues;
        stats = new DoubleSummaryStatistics();
        values.values().forEach(stats::accept);
        subKeys = twoLevelValues.values().stream()
                .flatMap(subValues -> subValues.keySet().stream())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
        tooltips.clear();
        shapeKeys.clear();
    }

    public final void setChartType(ChartType type, boolean twoLevel) {
        this.chartType = type;
        this.twoLevel = twoLevel;
        // Shapes from the previous type no longer match what will be drawn, so they are dropped
        // until the next paint.
        tooltips.clear();
        shapeKeys.clear();
    }

    public final void setTheme(Theme theme) {
        this.theme = theme;
    }

    public final void addClickListener(ChartClickListener listener) {
        clickListeners.add(listener);
    }

    @Override
    public final void paintComponent(Graphics g) {
        // Allow antialiasing
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // DO not display axis for disc or sankey
        if (chartType != ChartType.DISC && chartType != ChartType.SANKEY) {
            // Set the stroke and color for the lines of axis
            g2.setPaint(theme.getAxisColor());
            // Thick stroke for the two axis lines only; the loop below resets it to a thin stroke
            // for the grid.
            g2.setStroke(new BasicStroke(3));
            // Display the x and y axis in all cases
            double min = stats.getMin();
            // Percentage charts ignore the data maximum and always label their axis from 0 to 100.
            double max = niceMax();
            if (chartType == ChartType.VERTICAL_PERCENTAGE) {
                max = 100d;
            }
            // The horizontal axis runs along 90 % of the height from 10 % to 91 % of the width;
            // the vertical axis runs at 10 % of the width from 90 % up to 9 % of the height.
            g2.drawLine((int) (getWidth() * 0.1), (int) (getHeight() * 0.9), (int) (getWidth() * 0.91), (int) (getHeight() * 0.9));
            g2.drawLine((int) (getWidth() * 0.1), (int) (getHeight() * 0.9), (int) (getWidth() * 0.1), (int) (getHeight() * 0.09));
            // Number of intervals on the axis, taken from the first digit of the max
            int nbElements = max < 1 ? 5 : Double.toString(max).charAt(0) - '0';
            // A maximum such as 100 or 2000 would give a single step with only 0 and the maximum
            // labeled, so it is split in two.
            if (nbElements == 1) {
                nbElements = 2;
            }
            int interval;
            // Pixel spacing between grid lines, for example a height of 500 and 4 steps gives 500
            // * 0.8 / 4 = 100 px.
            interval = (int) ((chartType == ChartType.HORIZONTAL_BAR ? getWidth() : getHeight()) * PERCENTAGE / nbElements);
            // Display the values on axis
            BasicStroke dottedStroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[]{25f,
                25f}, 0f);
            // Runs nbElements + 1 times, so both the zero line and the maximum line get a label.
            for (int i = 0; i <= nbElements; i++) {
                // Reset on every pass because the dotted stroke set below would otherwise carry
                // over to the next solid line.
                g2.setStroke(new BasicStroke(1f));
                if (chartType == ChartType.HORIZONTAL_BAR) {
                    int x = (int) (getWidth() * 0.1) + i * interval;
                    g2.drawLine(x, (int) (getHeight() * 0.1), x, (int) (getHeight() * 0.9));
                    // Label value i * max / nbElements, centered under the line just below the
                    // axis.
                    drawLabel(g2, NumberFormat.getInstance().format(i * max / nbElements), new Point(x, (int) (getHeight() * 0.91)), false);
                    // With fewer than 6 steps a dotted half-step line is added after each tick
                    // except the last, which would fall outside the axis.
                    if (nbElements < 6 && i < nbElements) {
                        g2.setStroke(dottedStroke);
                        x += interval / 2;
                        g2.drawLine(x, (int) (getHeight() * 0.1), x, (int) (getHeight() * 0.9));
                    }
                } else { // Vertical bars or next
                    int y = (int) (getHeight() * 0.1) + i * interval;
                    g2.drawLine((int) (getWidth() * 0.1), y, (int) (getWidth() * 0.9), y);
                    // Counts down from the top, so with max 4000 and 4 steps the line at i = 0
                    // reads 4000 and the bottom line reads 0.
                    drawLabel(g2, NumberFormat.getInstance().format((nbElements - i) * max / nbElements), new Point((int) (getWidth() * 0.09), y), true);
                    if (nbElements < 6 && i < nbElements) {
                        g2.setStroke(dottedStroke);
                        y += interval / 2;
                        g2.drawLine((int) (getWidth() * 0.1), y, (int) (getWidth() * 0.9), y);
                    }
                }
            }
            // Display bars if necessary
        }
        // Emptied on each paint so the maps hold only the shapes drawn now, at the current size.
        tooltips.clear();
        shapeKeys.clear();
        if (chartType == ChartType.HORIZONTAL_BAR || chartType == ChartType.VERTICAL_BAR || chartType == ChartType.VERTICAL_PERCENTAGE
            || chartType == ChartType.VERTICAL_NEXT) {
            if (twoLevel) {
                paintStackedBars(g2);
            } else {
                paintSimpleBars(g2);
            }
        } else if (chartType == ChartType.DISC) {
            paintDisc(g2);
        } else if (chartType == ChartType.SANKEY) {
            paintSankey(g2);
        }
    }

    /**
     * Rounds up to the next multiple of the leading power of ten, e.g. 3450 -> 1000 * (3 + 1) =
     * 4000, and 1000 -> 2000. Below 1, 0.034 gives 0.1. VERTICAL_NEXT scales to the largest single
     * sub-value, because its sub-bars stand side by side, and a bar painted whole counts with its
     * own value.
     */
    private double niceMax() {
        double max = stats.getMax();
        if (chartType == ChartType.VERTICAL_NEXT) {
            // Takes the largest sub-value of each key that has sub-values and the key's own value
            // otherwise, and gives 0 when there are no keys, which the branch below turns into 1.
            max = values.keySet().stream().flatMapToDouble(key -> twoLevel && !twoLevelValues.get(key).isEmpty()
                    ? twoLevelValues.get(key).values().stream().mapToDouble(Double::doubleValue) : DoubleStream.of(values.get(key))).max()
                    .orElse(0d);
        }
        if (max >= 1) {
            int divisor = (int) Math.pow(10, (int) Math.log10(max));
            if (divisor == 0) {
                return 1;
            }
            // The cast applies to max before the division, so the quotient is truncated: for 999
            // the divisor is 100, the quotient 9 and the result 1000.
            int quotient = (int) max / divisor;
            return (quotient + 1) * divisor;
        } else {
            double divisor = 0.1;
            // No value (max is -Infinity) or none above 0 gives 1.
            while (max > 0 && max < divisor) {
                divisor /= 10;
            }
            return divisor * 10;
        }
    }

    private void paintSimpleBars(Graphics2D g2) {
        int i = 0;
        for (String key : values.keySet()) {
            double value = values.get(key);
            // The percentage in the tooltip is this value's share of the sum of all first-level
            // values.
            String tooltip = formatTooltip(key, value, stats.getSum());
            // Percentage bars are scaled on the total, like their 0-100 axis.
            Rectangle bound = barBounds(i, value, chartType == ChartType.VERTICAL_PERCENTAGE ? stats.getSum() : niceMax(), 0, 1);
            // The theme picks the color from the key, so a key keeps one color across charts that
            // share a theme.
            theme.paintShape(g2, key, bound);
            tooltips.put(bound, tooltip);
            shapeKeys.put(bound, key);
            i++;
        }
    }

    private void paintStackedBars(Graphics2D g2) {
        int i = 0;
        for (String key : values.keySet()) {
            double value = values.get(key);
            // Compute number pixels to get 100 % height
            double height = (chartType == ChartType.VERTICAL_PERCENTAGE) ? value : niceMax();
            // Bounds of the full bar, used for click detection
            Rectangle barBounds = barBounds(i, value, height, 0, 1);
            Map<String, Double> subValues = twoLevelValues.get(key);
            // A node that holds only values has no sub-slices, so its bar is painted whole.
            if (subValues.isEmpty()) {
                theme.paintShape(g2, key, barBounds);
                tooltips.put(barBounds, formatTooltip(key, value, stats.getSum()));
            }
            // Fraction of the bar already used by earlier slices, from 0 to 1.
            double sltop = 0;
            for (String subkey : subValues.keySet()) {
                double subvalue = subValues.get(subkey);
                // Display sub values on top of each others in 3rd dimension
                if (subvalue != 0) {
                    // Stacked slices take their share of the bar, so value 10 with sub-values 4
                    // and 6 gives slices [0, 0.4] and [0.4, 1]; VERTICAL_NEXT splits the bar width
                    // evenly over all sub-keys.
                    double width = (chartType == ChartType.VERTICAL_NEXT) ? (double) 1 / subKeys.size() : subvalue / value;
                    if (chartType == ChartType.VERTICAL_NEXT) {
                        // The slot comes from the sub-key's place in the sorted list, so a sub-key
                        // that a bar lacks leaves a gap instead of shifting the others.
                        sltop = subKeys.indexOf(subkey) * width;
                    }
                    // Side-by-side sub-bars are as tall as their own value; stacked slices start
                    // from the full bar height, and barBounds then cuts out their fraction.
                    double h = (chartType == ChartType.VERTICAL_NEXT) ? subvalue : value;
                    // The percentage here is the share of the parent value, not of the grand
                    // total.
                    String tooltip = formatTooltip(subkey, subvalue, value);
                    Rectangle b = barBounds(i, h, height, sltop, sltop + width);
                    sltop += width;
                    theme.paintShape(g2, subkey, b);
                    tooltips.put(b, tooltip);
                }
            }
            // The whole bar is the click area, so clicking any slice reports the first-level key.
            shapeKeys.put(barBounds, key);
            g2.setPaint(theme.getAxisColor());
            // Only stacked bars draw key labels: vertical charts center them under each bar,
            // horizontal charts right-align them at the left of the plot.
            if (chartType == ChartType.VERTICAL_BAR || chartType == ChartType.VERTICAL_PERCENTAGE || chartType == ChartType.VERTICAL_NEXT) {
                // Display key label below
                drawLabel(g2, key, new Point(barBounds.x + barBounds.width / 2, (int) (getHeight() * 0.91)), false);
            } else {
                // Display key label before the bar
                drawLabel(g2, key, new Point((int) (getWidth() * 0.09), barBounds.y + barBounds.height / 2), true);
            }
            i++;
        }
    }

    private Rectangle barBounds(int i, double value, double max, double sLeft, double sRight) {
        Rectangle bound;
        // Compute bar graph depending of orientation
        int interval = (int) (((chartType == ChartType.HORIZONTAL_BAR) ? getHeight() : getWidth()) * PERCENTAGE / values.size());
        if (chartType == ChartType.VERTICAL_BAR || chartType == ChartType.VERTICAL_PERCENTAGE || chartType == ChartType.VERTICAL_NEXT) {
            // The bar keeps the middle 80 % of its slot: with width 1000, i = 1 and a 200 px slot,
            // left is 320 and right is 480.
            int left = (int) (getWidth() * 0.1 + i * interval + interval * 0.1);
            int bottom = (int) (getHeight() * 0.9);
            int right = (int) (left + interval - interval * 0.2);
            // Height is value / max of the plot height, so at height 500, value 2000 and max 4000
            // the bar runs from 450 up to 250.
            int top = (int) (bottom - (value / max) * getHeight() * PERCENTAGE);
            int gWidth = right - left;
            int gHeight = bottom - top;
            // VERTICAL_NEXT cuts the bar across its width, so sub-bars stand side by side; other
            // vertical types cut the height from the bottom, so slices stack.
            if (sLeft > 0) {
                if (chartType == ChartType.VERTICAL_NEXT) {
                    left += (int) Math.round(sLeft * gWidth);
                } else {
                    bottom -= (int) Math.round(gHeight * sLeft);
                }
            }
            if (sRight < 1) {
                if (chartType == ChartType.VERTICAL_NEXT) {
                    right = right - gWidth + (int) Math.round(sRight * gWidth);
                } else {
                    // Continuing the example with a 200 px bar, the slice [0, 0.4] gets top 370
                    // and bottom 450, and the slice [0.4, 1] moves its bottom up to 370.
                    top = top + gHeight - (int) Math.round(gHeight * sRight);
                }
            }
            bound = new Rectangle(left, top, right - left, bottom - top);
        } else {
            // Compute number pixels to get 100 % width
            int left = (int) (getWidth() * 0.1);
            // Horizontal bars swap the axes: slots run down from 10 % of the height and length
            // grows to the right from the vertical axis.
            int top = (int) (getHeight() * 0.1 + i * interval + interval * 0.1);
            int right = (int) (left + (value / max) * getWidth() * PERCENTAGE);
            int bottom = (int) (top + interval - interval * 0.2);
            int gWidth = right - left;
            // Slice fractions cut the horizontal bar along its length, left to right.
            if (sLeft > 0) {
                left += (int) Math.round(gWidth * sLeft);
            }
            if (sRight < 1) {
                right = right - gWidth + (int) Math.round(gWidth * sRight);
            }
            bound = new Rectangle(left, top, right - left, bottom - top);
        }
        return bound;
    }

    private static void drawLabel(Graphics2D g2, String label, Point p, boolean alignRight) {
        Paint oldPaint = g2.getPaint();
        Point drawPos;
        // Draws in the look and feel's label color, then restores the caller's paint at the end.
        g2.setColor(UIManager.getColor("Label.foreground"));
        FontMetrics metrics = g2.getFontMetrics();
        Rectangle2D stringBounds = metrics.getStringBounds(label, g2);
        // When right-aligned the text ends at p.x and is centered on p.y; otherwise it is centered
        // on p.x and hangs below p.y.
        if (alignRight) {
            drawPos = new Point(p.x - (int) stringBounds.getWidth(), p.y + (int) (stringBounds.getHeight() / 2));
        } else {
            drawPos = new Point(p.x - ((int) stringBounds.getWidth()) / 2, p.y + (int) stringBounds.getHeight());
        }
        // drawString places the baseline, so lifting it by the descent makes the bottom of the
        // text box land on the computed position.
        g2.drawString(label, drawPos.x, drawPos.y - g2.getFontMetrics().getDescent());
        g2.setPaint(oldPaint);
    }

    private static String formatTooltip(String key, double value, double sum) {
        String tooltip = key + ": " + NumberFormat.getInstance().format(value);
        // The percentage is truncated, so value 1 of sum 3 shows 33 %. A sum of 0 makes the double
        // division give Infinity or NaN, which the cast turns into Integer.MAX_VALUE for a
        // positive value and 0 for a zero value.
        tooltip += " (" + (int) (value * 100 / sum) + " %)";
        return tooltip;
    }

    private void paintDisc(Graphics2D g2) {
        // Disc has 90% size of the container (white border) and is centered in it
        int size = (int) (Math.min(getWidth(), getHeight()) * 0.9);
        int x = getWidth() / 2 - size / 2;
        int y = getHeight() / 2 - size / 2;
        double total = stats.getSum();
        // 90 degrees is the top of the circle, and the negative extents below draw each slice
        // clockwise from there.
        double start = 90;
        for (String key : values.keySet()) {
            double value = values.get(key);
            // Compute percentage of total as degree relative to 360° for a final value
            double ratio = value * 360d / total;
            Shape shape = new Arc2D.Double(x, y, size, size, start, -ratio, Arc2D.PIE);
            // With sub-values shown, each outer slice becomes a ring segment by cutting out a pie
            // of the same angles, which leaves room for the inner disc.
            if (twoLevel) {
                Area area = new Area(shape);
                int holeSize = size * 80 / 100 - 2; // Make the circle 80 % of size and margin of 1 pixel for the border
                // Offsetting by a tenth of the size plus one pixel centers the hole inside the
                // outer disc.
                Shape hole = new Arc2D.Double(x + size / 10 + 1, y + size / 10 + 1, holeSize, holeSize, start, -ratio, Arc2D.PIE);
                area.subtract(new Area(hole));
                shape = area;
            }
            theme.paintShape(g2, key, shape);
            // Each slice starts where the previous one ended.
            start -= ratio;
            String tooltip = formatTooltip(key, value, total);
            tooltips.put(shape, tooltip);
            shapeKeys.put(shape, key);
        }
        // Inner slices follow the same clockwise order, with angles taken against the first-level
        // total, so they sit under their parent slice when a parent's sub-values add up to its
        // value. They get tooltips but are not clickable.
        if (twoLevel) {
            // Display smaller circle in the middle
            int maxSize = size;
            int minSize = size * 80 / 100;
            int minX = x + (maxSize - minSize) / 2;
            int minY = y + (maxSize - minSize) / 2;
            double startAngle = 90;
            for (String key : twoLevelValues.keySet()) {
                Map<String, Double> subValues = twoLevelValues.get(key);
                for (String subkey : subValues.keySet()) {
                    double subvalue = subValues.get(subkey);
                    double ratio = subvalue * 360d / total;
                    Shape arc = new Arc2D.Double(minX, minY, minSize, minSize, startAngle, -ratio, Arc2D.PIE);
                    theme.paintShape(g2, subkey, arc);
                    startAngle -= ratio;
                    String tooltip = formatTooltip(subkey, subvalue, total);
                    tooltips.put(arc, tooltip);
                }
            }
        }
    }

    private void paintSankey(Graphics2D g2) {
        // The first-level entries stand on the left and their sub-entries on the right, each as
        // tall as its value, joined by bands as wide as the sub-values. A 4 pixel gap parts the
        // entries. Only the left entries are clickable, like the outer disc slices.
        int barWidth = (int) (getWidth() * 0.05);
        int left = (int) (getWidth() * 0.1);
        // The right column is placed so its right edge lands at 90 % of the width.
        int right = (int) (getWidth() * 0.9) - barWidth;
        // Both control points of each band curve use this x, which gives the bands horizontal ends
        // and an S-shaped middle.
        double middle = (left + barWidth + right) / 2d;
        double total = stats.getSum();
        // Pixels per unit after reserving a 4 px gap per entry: height 500, 3 entries and total
        // 100 give (400 - 12) / 100 = 3.88 px.
        double scale = (getHeight() * PERCENTAGE - 4 * values.size()) / total;
        double leftY = getHeight() * 0.1;
        double rightY = leftY;
        for (String key : values.keySet()) {
            double value = values.get(key);
            Shape shape = new Rectangle2D.Double(left, leftY, barWidth, value * scale);
            theme.paintShape(g2, key, shape);
            tooltips.put(shape, formatTooltip(key, value, total));
            shapeKeys.put(shape, key);
            // Top of the next band on the left bar, moving down the parent's height as its
            // sub-entries are drawn.
            double bandY = leftY;
            for (Map.Entry<String, Double> sub : twoLevelValues.get(key).entrySet()) {
                double height = sub.getValue() * scale;
                String tooltip = formatTooltip(sub.getKey(), sub.getValue(), value);
                Path2D band = new Path2D.Double();
                band.moveTo(left + barWidth, bandY);
                band.curveTo(middle, bandY, middle, rightY, right, rightY);
                // The band runs down the right edge, then curves back along its lower side and
                // closes on the left bar.
                band.lineTo(right, rightY + height);
                band.curveTo(middle, rightY + height, middle, bandY + height, left + barWidth, bandY + height);
                band.closePath();
                theme.paintShape(g2, sub.getKey(), band);
                tooltips.put(band, tooltip);
                // Each sub-entry gets its own rectangle on the right, so a sub-key that appears
                // under several parents shows up once per parent.
                Shape target = new Rectangle2D.Double(right, rightY, barWidth, height);
                theme.paintShape(g2, sub.getKey(), target);
                tooltips.put(target, tooltip);
                bandY += height;
                rightY += height;
            }
            // The left column moves past the parent plus the gap, and the right column gets the
            // same gap, so the two columns stay aligned when sub-values add up to their parent.
            leftY += value * scale + 4;
            rightY += 4;
        }
    }

    private void updateTooltip(int x, int y) {
        String tooltip = tooltips.entrySet().stream()
                .filter(e -> e.getKey().contains(x, y))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse(null);
        // A null text clears the tooltip when the pointer is over no shape.
        setToolTipText(tooltip);
    }

    private void notifyClick(int x, int y) {
        String key = shapeKeys.entrySet().stream()
                .filter(e -> e.getKey().contains(x, y))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse(null);
        // A click outside every registered shape notifies no one; otherwise listeners run in the
        // order they were added.
        if (key != null) {
            clickListeners.forEach(c -> c.chartClicked(key));
        }
    }
}
