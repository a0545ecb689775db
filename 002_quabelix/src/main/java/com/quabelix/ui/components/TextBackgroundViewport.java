/*
 * Wraps a scroll pane's view in a painted backdrop: either a diagonal gradient or the view's own
 * background colour. Unless the view is a JList that holds items, it also draws a dashed rounded
 * border and centred, word-wrapped hint lines. setView makes the view non-opaque so the backdrop
 * shows through it.
 */
package com.quabelix.ui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A JViewport that can display a text when the view is empty.
 */
public class TextBackgroundViewport extends JViewport {

    private String[] backgroundText;
    private Color gradientColor;
    
    public void setBackgroundText(String... str) {
    	backgroundText = str;
    }
    
    public void setBackgroundGradientColor(Color color) {
    	gradientColor = color;
    }

    @Override
    public void paintComponent(Graphics g) {
    	super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        if (gradientColor != null) {
        	// The gradient runs from the top-left corner to the bottom-right, ending in the darker
        	// shade of the same colour.
        	g2d.setPaint(new GradientPaint(0f, 0f, gradientColor, getWidth()+.1f, getHeight()+.1f, gradientColor.darker()));
        } else {
        	g2d.setPaint(getView().getBackground());
        }
        g2d.fillRect(0, 0, getWidth(), getHeight());
        if (getView() instanceof JList jList && jList.getModel().getSize() > 0) {
			// Only the paint is restored on this early return, because the stroke has not been
			// changed yet.
			g2d.setPaint(oldPaint);
        	return;
        }
        g2d.setPaint(Color.GRAY);
		float[] pattern = new float[] { 10.0f, 10.0f };
		g2d.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, pattern, 0));
		g2d.drawRoundRect(5, 5, getWidth()-10, getHeight()-10, 10, 10);
		g2d.setStroke(oldStroke);
        drawWrappedText(g2d, backgroundText);
        g2d.setPaint(oldPaint);
    }
    
    /**
     * Keeps splitting any line wider than the viewport and then rescans from the first line, so
     * each resulting piece is checked again.
     */
    private void drawWrappedText(Graphics2D g2d, String[] text) {
		for (int i = 0; i < text.length; i++) {
			String line = text[i];
			Rectangle2D rect = g2d.getFontMetrics().getStringBounds(line, g2d);
			if (rect.getWidth() > getWidth()) {
				String[] newText = new String[text.length+1];
				if (i > 0) {
					System.arraycopy(text, 0, newText, 0, i);
				}
				// Splits at the first space at or after the midpoint: "open a file now" has length
				// 15, so the search starts at index 7, finds the space at 11, and gives "open a
				// file" and "now". A line with no such space stays unsplit.
				int index = line.indexOf(' ', line.length()/2);
				if (index != -1) {
					newText[i] = line.substring(0, index);
					newText[i+1] = line.substring(index+1);
					if (i < text.length-1) {
						System.arraycopy(text, i+1, newText, i+2, text.length-i-1);
					}
					text = newText;
					// The loop's increment brings i back to 0 for the rescan.
					i = -1;
				}
			}
		}
		int textHeight = g2d.getFontMetrics().getHeight();
		int beginY = getHeight()/2 + textHeight/2;
		for (int i = 0; i < text.length; i++) {
			String line = text[i];
			Rectangle2D rect = g2d.getFontMetrics().getStringBounds(line, g2d);
			// Centres the block vertically; with 3 lines the offsets are -1, 0 and +1 line heights
			// around beginY.
			int textY = beginY + (i-text.length/2)*textHeight;
			// Clamped so that text wider than the viewport starts 10 pixels from the left edge.
			g2d.drawString(line, (int)Math.max(10, getWidth()/2-rect.getWidth()/2), textY);
		}
    }
    
    public JScrollPane createScrollPane(Component view) {
    	JScrollPane scrollPane = new JScrollPane();
        setView(view);
        scrollPane.setViewport(this);
    	return scrollPane;
    }
    
    @Override
    public void setView(Component view) {
    	((JComponent) view).setOpaque(false);
    	super.setView(view);
    }
}
