/*
 * Holds what the flash window needs: the color cycle, the time per color in milliseconds, the
 * screen number (0 means the default screen) and whether to fade between colors. FlashKeyHandler
 * both edits an instance in place and swaps in new ones.
 */
package com.quabelix.discotheek;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Flash configuration. 
 */
public final class FlashConfig {
	private List colors;
	private int interval;
	private int screen;
	private boolean fade;

	public FlashConfig() {
		this.colors = new ArrayList();
		this.interval = 100;
		this.screen = 0;
		this.fade = false;
	}
	
	/**
	 * Returns the live list, so callers that add to it change this config.
	 */
	public final List getColors() {
		return colors;
	}
	
	public final void addColor(Color color) {
		colors.add(color);
	}
	
	/**
	 * Copies the elements, so later changes to the argument list don't reach this config; every
	 * element must be a Color.
	 */
	public final void setColors(List colors) {
		this.colors.clear();
		Iterator it = colors.iterator();
		while (it.hasNext()) {
			this.colors.add((Color) it.next());
		}
	}

	public final int getInterval() {
		return interval;
	}

	public final void setInterval(int interval) {
		this.interval = interval;
	}

	public final int getScreen() {
		return screen;
	}

	public final void setScreen(int screen) {
		this.screen = screen;
	}

	public final boolean isFade() {
		return fade;
	}

	public final void setFade(boolean fade) {
		this.fade = fade;
	}

	public static FlashConfig createDefault(int screen) {
		FlashConfig c = new FlashConfig();
		c.addColor(Color.RED);
		c.addColor(Color.GREEN);
		c.addColor(Color.BLUE);
		c.addColor(Color.MAGENTA);
		c.addColor(Color.YELLOW);
		c.interval = 100;
		c.screen = screen;
		return c;
	}
}
