package com.quabelix.ui;

import com.quabelix.actions.QuickAction;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.components.ParamComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.TableModel;

public final class UIUtils {
	/**
	 * Menu shortcut modifier of the platform, for example Command on macOS and Ctrl elsewhere.
	 */
	public final static int CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

	/**
	 * True if OS is Windows family
	 */
	public static final boolean IS_WINDOWS = System.getProperty("os.name").contains("Windows");

	/**
	 * True if OS is Mac OS
	 */
	public static final boolean IS_MAC_OS = System.getProperty("os.name").startsWith("Mac OS");

	/**
	 * True if OS is Linux
	 */
	public static final boolean IS_LINUX = System.getProperty("os.name").startsWith("Linux");
	/**
	 * Filled on the first call to hasHiDpi and never refreshed, so screens added later are not
	 * seen.
	 */
	private static Boolean hiDpiCache = null;
	
	private UIUtils() {
		// Prevent the class to be instantiated and to be extended
	}

	/**
	 * Show a tooltip when hovering a component, it will be displayed
	 * immediately
	 *
	 * @param component the component to show the tool tip to
	 * @param text the text of the tool tip
	 */
	public static void showToolTip(JComponent component, String text) {
		// The synthetic mouse move at (0, 0) makes the manager show the tooltip with zero delay.
		// The original text and delay are restored on a later event-queue pass.
		String originalText = component.getToolTipText();
		component.setToolTipText(text);
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		int delay = ttm.getInitialDelay();
		ttm.setInitialDelay(0);
		MouseEvent me = new MouseEvent(component, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 0, 0, 0, false);
		ToolTipManager.sharedInstance().mouseMoved(me);
		SwingUtilities.invokeLater(() -> {
			component.setToolTipText(originalText);
			ttm.setInitialDelay(delay);
		});
	}

	/**
	 * @param component the component to fit within the container
	 * @param container the container to fit the component into
	 * @return a dimension where the component can be displayed keeping its
	 * proportions but fitting into the container
	 */
	public static Dimension getFitDimension(Dimension component, Dimension container) {
		// Compares the width/height ratios. A 400x200 component in a 300x300 container gives x=2,
		// y=1, s=0.5 and a result of 300x150, while 100x200 gives 150x300. Heights must be
		// non-zero.
		double x = (double) component.width / component.height;
		double y = (double) container.width / container.height;
		double s = y / x;
		int w = x < y ? (int) (container.width / s) : container.width;
		int h = x > y ? (int) (container.height * s) : container.height;
		return new Dimension(w, h);
	}

	/**
	 * Returns true when the license was already accepted or is accepted now. Declining exits the
	 * application, and any exception is logged and gives false.
	 */
	public static boolean showLicense(Model model) {
		boolean licenseShown = false;
		if (!model.getBoolParam("Application.LicenseAccepted", false)) {
			try {
				URL licenseURL = URLUtils.getURLResource("/license.txt", model.getApp().getClass());
				String text = URLUtils.readUrl(licenseURL);
				JTextArea licenseText = new JTextArea(15, 80);
				licenseText.setText(text);
				licenseText.setEditable(false);
				licenseText.setCaretPosition(0);
				JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
				mainPanel.add(new JLabel("Read and accept the user license agreement"), BorderLayout.NORTH);
				mainPanel.add(new JScrollPane(licenseText), BorderLayout.CENTER);
				if (!model.getApp().isPro()) {
					JPanel optionPanel = new JPanel(new GridLayout(2, 1));
					optionPanel.add(ParamComponentFactory.getYesNoComponent(model, "Settings.Connection.SendAnonymousData.text", "SendAnonymousData", (saveIt) -> {
					}, true));
					optionPanel.add(new JLabel(model.getRscString("Settings.Connection.SendAnonymousDataOptional.text")));
					mainPanel.add(optionPanel, BorderLayout.SOUTH);
				}
				JOptionPane optionPane = new JOptionPane(mainPanel, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, new String[]{"Accept", "Decline"});
				JDialog dialog = optionPane.createDialog(model.getApp().getMainFrame(), "License agreement");
				dialog.setVisible(true);
				// Any other value counts as a decline, including closing the dialog without
				// choosing.
				if ("Accept".equals(optionPane.getValue())) {
					model.setParam("Application.LicenseAccepted", "true");
					model.saveSettings();
					licenseShown = true;
				} else {
					JOptionPane.showMessageDialog(model.getApp().getMainFrame(), "You need to accept the license agreement to continue", "License agreement", JOptionPane.WARNING_MESSAGE);
					model.getApp().exit();
				}
			} catch (Exception ex) {
				LogManager.logError(ex);
			}
		} else {
			model.setParam("Application.LicenseAccepted", "true");
			licenseShown = true;
		}
		return licenseShown;
	}
	
	/** Export the table data in TSV format */
	public static String tableToString(TableModel model) {
        // Header row first, then one line per row, with a tab between cells and a newline after
        // the last. A null cell is written as "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < model.getColumnCount(); i++) {
            sb.append(model.getColumnName(i));
            if (i < model.getColumnCount() - 1) {
                sb.append("\t");
            } else {
                sb.append("\n");
            }
        }
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                sb.append(String.valueOf(model.getValueAt(i, j)));
                if (j < model.getColumnCount() - 1) {
                    sb.append("\t");
                } else {
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
	}
	
	public static Action addShortCut(JComponent component, int key, int modifier, String keyActionName, ActionListener methodName) {
		return addShortCut(component, JComponent.WHEN_FOCUSED, key, modifier, keyActionName, methodName);
	}

	/**
	 * keyActionName is the key in both the input map and the action map, so reusing a name
	 * replaces the earlier action.
	 */
	public static Action addShortCut(JComponent component, int focus, int key, int modifier, String keyActionName, ActionListener methodName) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(key, modifier);
		component.getInputMap(focus).put(keyStroke, keyActionName);
		Action action = new QuickAction(keyActionName, methodName);
		component.getActionMap().put(keyActionName, action);
		return action;
	}
	
	public static void removeKeyStroke(JComponent component, String keyStrokeName) {
		// Removes from the parent map when there is one, not from the component's own map. The
		// name uses the KeyStroke.getKeyStroke(String) format, e.g. "ctrl C".
		InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (inputMap.getParent() != null) {
			inputMap = inputMap.getParent();
		}
		inputMap.remove(KeyStroke.getKeyStroke(keyStrokeName));
	}
	
	/**
	 * The label must be laid out, or it has no size to fill, and its current size is returned. The
	 * label's font is changed as a side effect.
	 */
	public static float getFontSize(JLabel label, int percentFill) {
		if (!label.isValid()) {
			return label.getFont().getSize2D();
		}
		float fontSize = label.getFont().getSize();
		int fillPercent = getTextFillPercent(label);
		if (fillPercent == percentFill) {	
			return fontSize;
		}
		// Grows one point at a time up to the target, then shrinks until at or below it, so the
		// result may fill slightly less than percentFill.
		while (fillPercent > 0 && fillPercent < percentFill) {
			fontSize = fontSize + 1;
			label.setFont(label.getFont().deriveFont(fontSize));
			fillPercent = getTextFillPercent(label);
		}
		while (fillPercent > 0 && fillPercent > percentFill) {
			fontSize = fontSize - 1;
			label.setFont(label.getFont().deriveFont(fontSize));
			fillPercent = getTextFillPercent(label);
		}
		return fontSize;
	}

	private static int getTextFillPercent(JLabel label) {
		Dimension labelSize = label.getSize();
		Dimension textSize = getTextSize(label.getText(), label.getFont());
		// The larger of the two ratios wins, e.g. text 80x20 in a 100x40 label gives max(80, 50) =
		// 80.
		int percentFill = (int) Math.max(
				100D * textSize.getWidth() / labelSize.getWidth(), 
				100D * textSize.getHeight() / labelSize.getHeight());
		return percentFill;
	}
	
	public static Dimension getTextSize(String text, Font font) {
		// Uses antialiased, fractional metrics; the bounds are truncated to whole pixels.
		Rectangle2D bounds = font.getStringBounds(text, new FontRenderContext(font.getTransform(), true, true));
		int width = (int) bounds.getWidth();
		int height = (int) bounds.getHeight();
		Dimension dimensions = new Dimension(width, height);
		return dimensions;
	}
	
	/** Resize the font of the specified component by the specified factor
	 * @param component the JComponent to resize it font
	 * @param factor the factor applied to the font size
	 * @return the resized font
	 */
	public static Font resizeFont(JComponent component, float factor) {
		Font newFont = component.getFont().deriveFont(component.getFont().getSize2D() * factor);
		component.setFont(newFont);
		return newFont;
	}
	
	/** Create a default JLabel and change its font size by the specified factor
	 * @param factor the factor to resize the new JLabel
	 * @return the new JLabel font
	 */
	public static Font resizeFont(float factor) {
		return resizeFont(new JLabel(), factor);
	}

	public static JPopupMenu toPopupMenu(JMenuBar menuBar) {
		JPopupMenu popupMenu = new JPopupMenu("Menu");
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			JMenu menu = menuBar.getMenu(i);
			// Copies are added because a Swing component can have only one parent; adding the
			// originals would take them out of the menu bar.
			popupMenu.add((JMenu) deepCopy(menu));
		}
		return popupMenu;
	}

	/** Create a real copy of a menu or menuItem
	 * @param part the menu element to copy
	 * @return a real copy of the menu or menuItem
	 */
	public static MenuElement deepCopy(MenuElement part) {
		if (part instanceof JMenuItem) {
			JMenuItem menuItem = (JMenuItem) part;
			JMenuItem menuItemCopy;
			if (part instanceof JMenu) {
				menuItemCopy = new JMenu();
			} else if (part instanceof JCheckBoxMenuItem) {
				menuItemCopy = new JCheckBoxMenuItem();
			} else if (part instanceof JRadioButtonMenuItem) {
				menuItemCopy = new JRadioButtonMenuItem();
			} else {
				menuItemCopy = new JMenuItem();
			}
			// With an action, the text, icon and enabled state come from the action; without one
			// they are copied field by field.
			if (menuItem.getAction() != null) {
				menuItemCopy.setAction(menuItem.getAction());
			} else {
				menuItemCopy.setText(menuItem.getText());
				if (!(part instanceof JMenu)) { // Accelerator applies to items only not to menu
					menuItemCopy.setAccelerator(menuItem.getAccelerator());
				}
				menuItemCopy.setMnemonic(menuItem.getMnemonic());
				menuItemCopy.setIcon(menuItem.getIcon());
				menuItemCopy.setEnabled(menuItem.isEnabled());
				menuItemCopy.setArmed(menuItem.isArmed());
			}
			MenuElement[] elements = menuItem.getSubElements();
			// A JMenu's only sub-element is its popup menu, so its items are taken from the popup
			// and added to the new menu directly.
			if (elements.length == 1 && elements[0] instanceof JPopupMenu) {
				elements = elements[0].getSubElements();
			}
			for (MenuElement element : elements) {
				menuItemCopy.add((Component) deepCopy(element));
			}
			return menuItemCopy;			
		} else if (part instanceof JPopupMenu) {
			JPopupMenu popup = (JPopupMenu) part;
			JPopupMenu popupCopy = new JPopupMenu(popup.getLabel());
			for (MenuElement element : popup.getSubElements()) {
				popupCopy.add((Component) deepCopy(element));
			}
			return popupCopy;
		} else {
			return part; // Separator and others
		}
	}

	/** Call the consumer when a mouse press or release is a popup trigger */
	public static void onPopupTrigger(JComponent component, Consumer<MouseEvent> onClick) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public final void mousePressed(MouseEvent m) {
				// The popup trigger fires on press on some platforms and on release on others, so
				// both are checked.
				if (m.isPopupTrigger()) {
					onClick.accept(m);
				}
			}

			@Override
			public final void mouseReleased(MouseEvent m) {
				if (m.isPopupTrigger()) {
					onClick.accept(m);
				}
			}
		});
	}
	
	/** Check for double click and perform the action if it is the case */
	public static void onDoubleClick(JComponent component, Action action) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(MouseEvent m) {
				// Fires only on exactly two clicks; a third click in the same sequence does not
				// fire again.
				if (!m.isPopupTrigger() && m.getClickCount() == 2) {
					ActionEvent event = new ActionEvent(m.getSource(), m.getID() + 1, m.paramString());
					action.actionPerformed(event);
				}
			}
		});
	}
	
	/** Check if the screen is HiDPI screen. 
	 * @return true if HiDPI is enabled
	 */
	public static boolean hasHiDpi() {
		if (hiDpiCache == null) {
	        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
	        // One screen scaled above 1 is enough for the whole result to be true.
	        hiDpiCache = Stream.of(screens)
	                .map(screen -> screen.getDefaultConfiguration().getDefaultTransform().getScaleX())
	                .anyMatch(scale -> scale > 1);
		}
		return hiDpiCache;
	}
}
