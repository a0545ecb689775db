/*
 * Starts the spot light as an Application. Named values such as colors, time, screen and
 * fadeColors override rainbow defaults before the control panel is built, and updateSettings
 * writes the panel's current values back under the same names. Colors are written as #rrggbb codes
 * joined by semicolons, which is the form ColorCodec.parse reads back. When startNow is true,
 * initRootPane starts the flash right away.
 */
package com.quabelix.discotheek;

import java.awt.Color;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import com.quabelix.ui.Application;

/**
 * Color spot light application.
 */
public class Discotheek extends Application {
	private ControlPanel panel;
	
	public final JPanel createContentPanel() {
		// Defaults come first, and each value given overrides only its own field. A non-numeric
		// time or screen makes parseInt throw NumberFormatException.
		final FlashSettings config = FlashSettings.rainbow(0);
		String strColors = getValue("colors");
		if (strColors != null) {
			config.setColors(ColorCodec.parse(strColors));
		}
		String strTime = getValue("time");
		if (strTime != null) {
			config.setInterval(Integer.parseInt(strTime));
		}
		String strScreen = getValue("screen");
		if (strScreen != null) {
			config.setScreen(Integer.parseInt(strScreen));
		}
		String strFade = getValue("fadeColors");
		if (strFade != null) {
			// Any text other than true, in any case, turns fading off.
			config.setFade("true".equalsIgnoreCase(strFade));
		}

        // add the menu bar
        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(getActionManager().createFileMenu());
        menuBar.add(getActionManager().createHelpMenu());
        setJMenuBar(menuBar);

		panel = new ControlPanel(config); 
		return panel;
	}
	
	public final JRootPane initRootPane(){
		final JRootPane root = super.initRootPane();
        // Needs panel to have been set by createContentPanel.
        if ("true".equals(getValue("startNow"))) {
            panel.startFlash(); 
        }
        return root;
	}
	
	/**
	 * Puts the panel's values into the settings, before they are saved on exit or by Save
	 * preferences.
	 */
	protected void updateSettings() {
		if (panel != null) {
			FlashSettings config = panel.readConfig();
			List colors = config.getColors();
			StringBuffer strColors = new StringBuffer();
			for (int i = 0; i < colors.size(); i++) {
				Color c = (Color) colors.get(i);
				// Example: Color.RED has getRGB 0xFFFF0000, and format drops the two alpha digits,
				// giving #ff0000.
				strColors.append("#"+ ColorCodec.format(c.getRGB(), false));
				// No separator follows the last color, so three colors give a;b;c.
				if (i < colors.size() - 1) {
					strColors.append(";");
				}
			}
			setValue("colors", strColors.toString());
			setValue("time", config.getInterval() +"");
			setValue("screen", config.getScreen() +"");
			setValue("fadeColors", config.isFade() +"");			
		}
	}

	/**
	 * The options that an applet's page may give, the ones that -help prints.
	 */
	public String[][] getParameterInfo() {
		return new String[][] {
			{"colors", "colors", "Colors separated with semi-colon. e.g. red;#5511aa;blue"},
			{"time", "int", "Milliseconds between two flashes. e.g: 60"},
			{"screen", "int", "Screen device to display the flash. e.g: 1"},
			{"fadeColors", "true|false", "Fade from one color to the next"},
			{"startNow", "true", "Start the spot light directly"}};
	}
	
	public static void main(String[] args) {
		// Deal with help option
		if ((args.length == 1) && (args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("/help"))) {
			// Printed only when the single argument is -help or /help in any case, after which the
			// program exits.
			System.out.println("java -jar Discotheek.jar colors:[colors] time:[time] screen:[screen] fadeColors:[true|false] [startNow]");
			System.out.println("");
			System.out.println("Colors should be separated with semi-colon. e.g. red;#5511aa;blue");
			System.out.println("Time is milliseconds between two flashes. e.g: 60");
			System.out.println("Screen device to display the flash. e.g: 1");
			System.out.println("startNow to start the spot light directly.");
			System.exit(0);
		}
		// Start the application
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		Discotheek disco = new Discotheek();
		// Arguments are handled before initRootPane, which reads startNow.
		disco.parseArguments(args);
		disco.initRootPane();
	}
}
