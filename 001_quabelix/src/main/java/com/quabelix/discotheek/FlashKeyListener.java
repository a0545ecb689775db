package com.quabelix.discotheek;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keyboard key listener for pressed keys. Depending on the key pressed, an action will be executed in the related
 * flash window.
 */
public final class FlashKeyListener extends KeyAdapter {

    /**
     * The flash window (parent)
     */
    private SpotLight window;

    /**
     * Current settings for pause
     */
    private FlashSettings settings;

    /**
     * Create a new FlashKeyListener for a given window
     * @param window the flash window
     */
    public FlashKeyListener(SpotLight window) {
    	this.window = window;
    }

    /**
     * Define actions for the pressed key
     * @param event the key pressed event
     */
    public void keyPressed(KeyEvent event) {
    	// The settings are read from the window on every key, so tweaks apply to whatever settings
    	// are current after a preset swap or a pause.
    	FlashSettings currentSettings = this.window.getSettings();
    	int interval = currentSettings.getInterval();
        // Escape and F1/F2 return at once; every other key goes through the second switch.
        switch (event.getKeyCode()) {
            case KeyEvent.VK_ESCAPE :
                this.window.stop();
                return;
            case KeyEvent.VK_F2 :
            case KeyEvent.VK_F1 :
                this.window.showHideControls();
                return;
        }
		switch (event.getKeyCode()) {
	        case KeyEvent.VK_PAGE_UP : // fast acceleration
	        	// The interval is in ms: Page up adds 50 and Up adds 5.
	        	currentSettings.setInterval(interval + 50);
	        	break;
	        case KeyEvent.VK_PAGE_DOWN : // fast deceleration
	        	// The interval is clamped at 0 rather than going negative: 30 becomes 0, not -20.
	        	if (interval < 50) {
	        		currentSettings.setInterval(0);
	        	} else {
	        		currentSettings.setInterval(interval - 50);
	        	}
	        	break;
	        case KeyEvent.VK_UP : // slow acceleration
	        	currentSettings.setInterval(interval + 5);
	        	break;
	        case KeyEvent.VK_DOWN : // slow deceleration
	        	if (interval < 5) {
	        		currentSettings.setInterval(0);
	        	} else {
	        		currentSettings.setInterval(interval - 5);
	        	}
	        	break;
	        case KeyEvent.VK_F : // fade
	        	currentSettings.setFade(!currentSettings.isFade());
	        	break;
	        case KeyEvent.VK_SPACE : // pause
	        	// A null settings field means not paused. Pausing stores the current settings and
	        	// shows light gray on the same screen; the next Space restores the stored object
	        	// with its tweaks.
	        	if (this.settings == null) {
		        	this.settings = currentSettings;
		        	int screen = currentSettings.getScreen();
		        	FlashSettings pause = new FlashSettings();
		        	pause.addColor(Color.LIGHT_GRAY);
		        	pause.setInterval(1000);
		        	pause.setScreen(screen);
					this.window.setSettings(pause);
	        	} else {
					this.window.setSettings(this.settings);
					this.settings = null;
	        	}
	        	break;
	        case KeyEvent.VK_S : // stroboscope
	        	// Preset keys keep the current screen. If one is pressed while paused, the next
	        	// Space still restores the settings saved at pause.
				this.window.setSettings(FlashSettings.strobe(currentSettings.getScreen()));
	        	break;
	        case KeyEvent.VK_C : // rainbow
				this.window.setSettings(FlashSettings.rainbow(currentSettings.getScreen()));
	        	break;
	        case KeyEvent.VK_V : // lava lamp
				this.window.setSettings(FlashSettings.lavaLamp(currentSettings.getScreen()));
	        	break;
	        case KeyEvent.VK_L : // light
				this.window.setSettings(FlashSettings.light(currentSettings.getScreen()));
	        	break;
	        case KeyEvent.VK_D : // dark
				this.window.setSettings(FlashSettings.dark(currentSettings.getScreen()));
	        	break;
	}
	}
}
