package com.quabelix.discotheek;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Flash settings
 */
public final class FlashSettings {
	
	private List colors;

    private int interval;
    
    private int screen;
    
    private boolean fade;

    public FlashSettings() {
        super();
        this.colors = new ArrayList();
        // The interval is in milliseconds between color changes.
        this.interval = 100;
        // 0 means the default screen device; 1 and up are 1-based indexes into the screen devices.
        this.screen = 0; // default screen
        this.fade = false;
	}

    /**
     * The list of colors
     * @return ArrayList<Color>
     */
	public final List getColors() {
		// This is the live list; changes made by callers change these settings, and FlashWindow
		// reads it on every cycle.
		return this.colors;
	}

	public final void addColor(Color color) {
		this.colors.add(color);
	}

	public final void setColors(List colors) {
		// The list is cleared before copying, so passing this object's own list leaves it empty.
		// Every element must be a Color.
		this.colors.clear();
		Iterator iterator = colors.iterator();
		while (iterator.hasNext()) {
			this.colors.add((Color) iterator.next());
		}
	}

    /**
     * The interval between two flashes
     * @return int
     */
	public final int getInterval() {
		return this.interval;
	}

	public final void setInterval(int interval) {
		this.interval = interval;
	}

    /**
     * The screen to show the flashes
     * @return int : screen number (from 1 = primary screen)
     */
	public final int getScreen() {
		return this.screen;
	}

	public final void setScreen(int screen) {
		this.screen = screen;
	}

	/**
	 * Should the color fade?
	 * @return boolean
	 */
	public final boolean isFade() {
		return this.fade;
	}

	public final void setFade(boolean fade) {
		this.fade = fade;
	}

    /**
     * Setup a preference stroboscope
     * @param screen screen number
     * @return settings
     */
    public static FlashSettings strobe(int screen) {
        FlashSettings settings = new FlashSettings();
        // Nine blacks then one white at 15 ms give a white flash every 10 steps, about every 150
        // ms.
        settings.addColor(Color.BLACK);
        settings.addColor(Color.BLACK);
        settings.addColor(Color.BLACK);
        settings.addColor(Color.BLACK);
        settings.addColor(Color.BLACK);
        settings.addColor(Color.BLACK);
        settings.addColor(Color.BLACK);
        settings.addColor(Color.BLACK);
        settings.addColor(Color.BLACK);
        settings.addColor(Color.WHITE);
        settings.setInterval(15);
        settings.setScreen(screen);
        return settings;
	}

    /**
     * Setup a preference rainbow
     * @param screen screen number
     * @return settings
     */
    public static FlashSettings rainbow(int screen) {
        FlashSettings settings = new FlashSettings();
        settings.addColor(Color.RED);
        settings.addColor(Color.GREEN);
        settings.addColor(Color.BLUE);
        settings.addColor(Color.MAGENTA);
        settings.addColor(Color.YELLOW);
        settings.setInterval(100);
        settings.setScreen(screen);
        return settings;
	}

    /**
     * Setup a preference lava lamp
     * @param screen screen number
     * @return settings
     */
    public static FlashSettings lavaLamp(int screen) {
        FlashSettings settings = new FlashSettings();
        settings.addColor(Color.RED);
        settings.addColor(Color.GREEN);
        settings.addColor(Color.BLUE);
        settings.addColor(Color.MAGENTA);
        settings.addColor(Color.YELLOW);
        // These are the rainbow colors at 2000 ms with fading, so each blend to the next color
        // takes about 2 s.
        settings.setInterval(2000);
        settings.setFade(true);
        settings.setScreen(screen);
        return settings;
	}

    /**
     * Setup a preference light mode
     * @param screen screen number
     * @return settings
     */
    public static FlashSettings light(int screen) {
        FlashSettings settings = new FlashSettings();
        // With a single color the window holds it constant; the interval only paces the loop.
        settings.addColor(Color.WHITE);
        settings.setInterval(1000);
        settings.setScreen(screen);
        return settings;
	}

    /**
     * Setup a preference dark mode
     * @param screen screen number
     * @return settings
     */
    public static FlashSettings dark(int screen) {
        FlashSettings settings = new FlashSettings();
        settings.addColor(Color.BLACK);
        settings.setInterval(1000);
        settings.setScreen(screen);
        return settings;
	}

}
