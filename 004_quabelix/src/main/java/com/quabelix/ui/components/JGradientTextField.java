package com.quabelix.ui.components;

import com.quabelix.ui.ColorUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JTextField;

/**
 * A text field that displays the gradient if it is correct
 * Use format "angle°,color1,color2" or "AxB,color1,color2" for circular gradient
 */
public class JGradientTextField extends JTextField {

	private int maxHeight;

	public JGradientTextField(int columns) {
		super(columns);
		// Not opaque, so the text field's own painting does not cover the gradient filled first in
		// paintComponent.
		setOpaque(false);
		TextComponentUtils.link(this, e -> repaint());
	}

	public void useMaxSize(int height) {
		maxHeight = height;
	}

	@Override
	public Dimension getPreferredSize() {
		// Once set, the preferred height is always this value; the width stays the text field's
		// own.
		if (maxHeight > 0) {
			return new Dimension(super.getPreferredSize().width, maxHeight);
		}
		return super.getPreferredSize();
	}

	@Override
	protected void paintComponent(Graphics g) {
		try {
			Dimension size = getSize();
			Paint paint = ColorUtils.stringToPaint(size, getText());
			// Text that is not a gradient paints the plain background instead.
			if (paint == null) {
				paint = getBackground();
			}
			((Graphics2D)g).setPaint(paint);
			g.fillRect(0, 0, size.width, size.height);
		} catch (Exception e) {
			// Errors while painting the gradient are ignored
		}
		super.paintComponent(g);
	}

}
