/*
 * Shows list elements as a wrapping grid of fixed-size cells backed by a RefreshableListModel. An
 * inner renderer prepares one shared centred label per cell, then hands it, with the element, to a
 * caller-supplied function that sets the picture and text. The label paints its own rounded,
 * shaded background when its cell is selected.
 */
package com.quabelix.ui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.util.function.BiFunction;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

/**
 * List shown as a gallery of thumbnail pictures
 */
public class ThumbnailList<E> extends AdvancedList<E> {

	/**
	 * Create a gallery for the list of elements
	 */
	public ThumbnailList(int size, BiFunction<JLabel, E, JLabel> renderer) {
		this(size, size, renderer);
	}

	/**
	 * Create a gallery for the list of elements
	 */
	public ThumbnailList(int width, int height, BiFunction<JLabel, E, JLabel> renderer) {
		setModel(new RefreshableListModel<>());
		setLayoutOrientation(HORIZONTAL_WRAP);
		// With horizontal wrap, a visible row count of -1 lets cells flow into as many rows as the
		// available width needs.
		setVisibleRowCount(-1);
		setCellRenderer(new ThumbnailCellRenderer(renderer));
		// Cells get a margin over the picture size: a 100 by 100 thumbnail gives 120 by 130 cells,
		// and the extra height leaves room for the text under the picture.
		setFixedCellWidth(width + 20);
		setFixedCellHeight(height + 30);
	}

	private final class ThumbnailCellRenderer extends DefaultListCellRenderer {
		private final BiFunction<JLabel, E, JLabel> renderer;

		ThumbnailCellRenderer(BiFunction<JLabel, E, JLabel> renderer) {
			this.renderer = renderer;
		}

		@Override
		public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			setHorizontalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			// The selection flag is kept as a string client property because paintComponent runs
			// later and has no other access to isSelected.
			putClientProperty("Selected", String.valueOf(isSelected));
			return renderer.apply(this, (E) value);
		}

		@Override
		protected final void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			Color backgroundColor = getBackground();
			boolean selected = "true".equals(getClientProperty("Selected"));
			if (selected) {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				Paint oldPaint = g2.getPaint();
				Color finalColor = backgroundColor.brighter();
				// Dark backgrounds get a darker end colour instead; for example red, green and
				// blue of 40 each sum to 120, which is under 150.
				if (backgroundColor.getRed() + backgroundColor.getBlue() + backgroundColor.getGreen() < 150) {
					finalColor = backgroundColor.darker();
				}
				GradientPaint gp = new GradientPaint(0.0f, 0.0f, backgroundColor, 0.0f, getHeight() + 0.1f, finalColor);
				g2.setPaint(gp);
				g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 25, 30));
				g2.setPaint(oldPaint);
			}
			// Not opaque, so the superclass does not fill the whole rectangle over the rounded
			// gradient just drawn.
			setOpaque(false);
			super.paintComponent(g);
		}

	}

}
