/*
 * Maps keys pressed in the flash window to changes of its FlashConfig. The speed keys and F edit
 * the window's current config in place, and the running color loop reads the change on its next
 * pass. The preset keys build a new config on the same screen and install it with setConfig. Space
 * toggles a pause by remembering the config in savedConfig.
 */
package com.quabelix.discotheek;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keyboard events handler.
 */
public final class FlashKeyHandler extends KeyAdapter {
	private FlashWindow window;
	/**
	 * Non-null only while paused, and holds the config to restore on the next Space.
	 */
	private FlashConfig savedConfig;
	
	public FlashKeyHandler(FlashWindow window) {
		this.window = window;
	}
	
	public final void keyPressed(KeyEvent evt) {
		FlashConfig config = window.getConfig();
		int time = config.getInterval();
		switch (evt.getKeyCode()) {
		   case KeyEvent.VK_ESCAPE : window.stop();
		   							 break;
		   case KeyEvent.VK_F2		 :
		   case KeyEvent.VK_F1		 : window.toggleHelp();
		   							 break;
		   // Adds 5 ms to the time per color.
		   case KeyEvent.VK_UP		 : config.setInterval(time + 5);
		   							 break;
		   // Clamped at 0: with 3 ms the result is 0 rather than -2.
		   case KeyEvent.VK_DOWN	 : if (time < 5) { 
		   								config.setInterval(0);
			   						 } else {
		   								config.setInterval(time - 5);
		   							 }
		   							 break;
		   case KeyEvent.VK_PAGE_UP	 : config.setInterval(time + 50);
		   							 break;						 
		   // Same clamp with a step of 50, so 30 ms becomes 0.
		   case KeyEvent.VK_PAGE_DOWN: if (time < 50) { 
		   								 config.setInterval(0);
	   								 } else {
	   									 config.setInterval(time - 50);
	   								 }
	   								 break;
		   // Stroboscope: nine black entries and then one white, 15 ms each, so white shows for
		   // one slot in ten, about every 150 ms.
		   case KeyEvent.VK_S 		: int screen = config.getScreen();
		   							  config = new FlashConfig();
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.BLACK);
		   							  config.addColor(Color.WHITE);
		   							  config.setInterval(15);
		   							  config.setScreen(screen);
		   							  window.setConfig(config);
		   							  break;
		   // Flips fading on the live config, so the running loop picks it up.
		   case KeyEvent.VK_F      	 : config.setFade(!config.isFade());
		   							   break;
		   // The screen variable is the one declared in the S case, reused here because all cases
		   // share the switch scope.
		   case KeyEvent.VK_L      	 : screen = window.getConfig().getScreen();
		   							   config = new FlashConfig();
		   							   config.addColor(Color.WHITE);
		   							   config.setInterval(1000);
		   							   config.setScreen(screen);
		   							   window.setConfig(config);
		   							   break;
		   case KeyEvent.VK_C		 : screen = window.getConfig().getScreen();
		   							   window.setConfig(FlashConfig.createDefault(screen));
		   		   					   break;
		   case KeyEvent.VK_V		 : screen = window.getConfig().getScreen();
		   							   config = new FlashConfig();
		   							   config.addColor(Color.RED);
		   							   config.addColor(Color.GREEN);
		   							   config.addColor(Color.BLUE);
		   							   config.addColor(Color.MAGENTA);
		   							   config.addColor(Color.YELLOW);
		   							   config.setInterval(2000);
		   							   config.setFade(true);
		   							   config.setScreen(screen);
		   							   window.setConfig(config);
		   							   break;
		   case KeyEvent.VK_D		 : screen = window.getConfig().getScreen();
		   							   config = new FlashConfig();
		   							   config.addColor(Color.BLACK);
		   							   config.setInterval(1000);
		   							   config.setScreen(screen);
		   							   window.setConfig(config);
		   							   break;
		   // The first press pauses. The second press restores savedConfig even if another preset
		   // was chosen in between.
		   case KeyEvent.VK_SPACE	 : if (savedConfig == null) {
		   								   // Pause: keep the current config and show a steady light
		   								   savedConfig = config;
		   								   screen = config.getScreen();
		   								   config = new FlashConfig();
		   								   config.addColor(Color.LIGHT_GRAY);
		   								   config.setInterval(1000);
		   								   config.setScreen(screen);
		   								   window.setConfig(config);
		   							   } else {
		   								   window.setConfig(savedConfig);
		   								   savedConfig = null;
		   							   }
		   							   break;
		}
        
	}
}
