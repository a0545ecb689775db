package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Action that zooms the fonts of all components. The zoom starts at 0
 * (default).
 */
@SuppressWarnings("serial")
public class ZoomFontsAction extends DefaultAction {

	// Original sizes for all components
	private static final Map<Object, Float> originalSizes = new HashMap<>();
	/**
	 * 0 means reset; otherwise the size change applied per call.
	 */
	private int zoomStep;

	/**
	 * Create the actions to zoom the font.
	 * 
	 * @param model root model
	 * @param defaultName the default name of the action
	 * @param increase the increase (or decrease) of the font size
	 */
	public ZoomFontsAction(Model model, String defaultName, int increase) {
		super(model, defaultName);
		this.zoomStep = increase;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		if (zoomStep == 0) {
			// Reset the zoom
			resetZoom();
			return true;
		}
		// ZoomFonts holds the total of all steps applied so far.
		int zoom = getModel().getIntParam("ZoomFonts", 0);
		// Only zoom within the allowed range
		if (zoom + zoomStep > 17 || zoom + zoomStep < -7) {
			// Refuse to change the font
			return false;
		}
		zoom = zoom + zoomStep;
		// Landing on 0 restores the recorded sizes rather than applying the step.
		if (zoom == 0) {
			// Reset the zoom
			resetZoom();
			return true;
		}
		getModel().setParam("ZoomFonts", "" + zoom);

		// Only the step is applied, since zoomFonts adds to the current sizes.
		zoomFonts(zoomStep);
		getModel().getApp().refreshUI();
		return true;
	}

	private void resetZoom() throws Exception {
		// Null clears the parameter, so the zoom reads as 0 again.
		getModel().setParam("ZoomFonts", null);
		UIDefaults defaults = UIManager.getDefaults();
		for (Object key : defaults.keySet()) {
			Font font = defaults.getFont(key);
			if (font != null) {
				Float size = originalSizes.get(key);
				// Keys without a recorded original size keep their current font.
				if (size != null) {
					defaults.put(key, font.deriveFont(size));
				}
			}
		}
		getModel().getApp().refreshUI();
	}

	/**
	 * Increase (or decrease) all fonts by the given size.
	 */
	public static void zoomFonts(int increase) {
		UIDefaults defaults = UIManager.getDefaults();
		// A copy of the keys: each key is zoomed once, even when it stands in several tables.
		for (Object key : defaults.keySet()) {
			Font font = UIManager.getFont(key);
			if (font != null) {
				float size = font.getSize2D();
				// Remember the original size to be able to reset the zoom
				if (!originalSizes.containsKey(key)) {
					originalSizes.put(key, size);
				}
				// For example, 12 pt with increase 1 becomes 13 pt.
				defaults.put(key, font.deriveFont(size + increase));
			}
		}
	}

	/**
	 * Listen to the changes of the look & feel and font zoom to change the
	 * size of the toolbar icons.
	 * 
	 * @param model root model
	 */
	public static void listenToUIChanges(Model model) {
		model.getChangeListener().addPropertyChangeListener(e -> {
			String property = e.getPropertyName();
			if (property.equals("ZoomFonts") || property.equals("LookAndFeel")) {
				int zoom = model.getIntParam("ZoomFonts", 0);
				ActionMap actionMap = model.getActionContext().getActionMap();
				for (Object key : actionMap.allKeys()) {
					// Icon size follows the zoom, e.g. zoom 2 gives 18 px icons.
					ImageIcon icon = model.getRscIcon("Action." + key + ".icon", 16 + zoom);
					if (icon != null) {
						Action action = actionMap.get(key);
						action.putValue(SMALL_ICON, icon);
					}
				}
			}
		});
	}

}
