/*
 * Main application window built from a Model. On construction it loads the icons listed in a
 * comma-separated resource value, hands the first one to the taskbar where supported, and makes
 * closing the window exit the application. showApplication applies stored window properties,
 * computes a title if none was set, then shows the frame.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;
import com.quabelix.ui.components.DesktopUtils;

import java.awt.Image;
import java.awt.Taskbar;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

public class MainFrame extends JFrame {
	private final Model model;

	public MainFrame(Model model) {
		this.model = model;
		initFrame();
	}

	protected void initFrame() {
		// An empty value means no icons. Empty entries, such as in "a.png,,b.png", are skipped,
		// and names not found as resources are dropped.
		String icons = model.getRscString("Application.Icons");
		final List<Image> images;
		if (icons.isEmpty()) {
			images = Collections.emptyList();
		} else {
			List<Image> iconList = new ArrayList<>();
			for (String icon : icons.split(",")) {
				if (icon.isEmpty()) {
					continue;
				}
				// Resolved relative to the application class's package, under a resources folder.
				URL iconUrl = model.getApp().getClass().getResource("resources/" + icon);
				if (iconUrl != null) {
					iconList.add(new ImageIcon(iconUrl).getImage());
				}
			}
			images = iconList;
		}
		if (!images.isEmpty()) {
			setIconImages(images);
		}
		if (Taskbar.isTaskbarSupported()) {
			Taskbar taskbar = Taskbar.getTaskbar();
			if (taskbar.isSupported(Taskbar.Feature.ICON_IMAGE) && !images.isEmpty()) {
				// The first loaded icon stands for the application on the taskbar.
				taskbar.setIconImage(images.get(0));
			}
			if (taskbar.isSupported(Taskbar.Feature.ICON_BADGE_TEXT)) {
				taskbar.setIconBadge(model.getRscString("Application.FullName"));
			}
		}
		getAccessibleContext().setAccessibleDescription("Main window of " + model.getRscString("Application.FullName") + " application.");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	private String computeTitle() {
		String appTitle = model.getRscString("Application.Title");
		if (appTitle.isEmpty()) {
			appTitle = model.getRscString("Application.FullName"); 
		}
		if (appTitle.isEmpty()) {
			appTitle = model.getApp().getName(); 
		}
		File settingFile = model.getDefaultSettingFile();
		if (settingFile != null) {
			// With model name "calc", a file named "calc.ini" adds nothing, while "work.ini" gives
			// "Title [work.ini]". The parameter defaults to true.
			if (model.getBoolParam("Application.ShowSettingInTitle", true) && !settingFile.getName().equals(model.getName() + ".ini")) {
				appTitle += " [" + settingFile.getName() + "]";
			}
		}
		return appTitle;
	}
	
	public void showApplication() {
		WindowUtils.applyWindowProperties(model, this, "");
		// The window properties applied just above may already set a title, so the computed one is
		// only a fallback.
		if (getTitle() == null || getTitle().isEmpty()) {
			setTitle(computeTitle());
		}
		setVisible(true);
	}
	
	@Override
	public void setJMenuBar(JMenuBar menuBar) {
		// Fall back to the frame's own menu bar when the desktop does not take it
		boolean menuInDesktop = DesktopUtils.setMenuBar(menuBar);
		if (!menuInDesktop) {
			super.setJMenuBar(menuBar);
		}
	}
	
	public void refreshTitle() {
		setTitle(computeTitle());
	}
	
	public Model getModel() {
		return model;
	}
}
