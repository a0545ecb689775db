/*
 * Label that paints a diagonal gradient behind its text, from brighter to darker shades of its
 * background colour.
 */
package com.quabelix.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JLabel;

final class GradientLabel extends JLabel {

	GradientLabel(String text) {
		super(text);
	}

	public final void paintComponent(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;
		Color col = getBackground();
		Paint oldPaint = g2.getPaint();
		// The gradient and fill span the parent's width, not the label's, and the 0.1 offsets keep
		// the end point off the start.
		g2.setPaint(new GradientPaint(0, 0, col.brighter(), getParent().getWidth() + 0.1f, getHeight() + 0.1f, col.darker()));
		g2.fill(new Rectangle(getParent().getWidth(), getHeight()));
		g2.setPaint(oldPaint);
		super.paintComponent(graphics);
	}

}
