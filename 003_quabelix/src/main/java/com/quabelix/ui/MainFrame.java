package com.quabelix.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/*************************************************************************************
 * The main window for the application.                                              *
 *                                                                                   *
 * Property needed:                                                                  *
 *  . Application.icon                                                               *
 *  . Application.title                                                              *
 *  . Window.Size                                                                    *
 *  . Window.Location                                                                *
 *************************************************************************************/

public class MainFrame extends JFrame {

    /** Property to make the frame always on top. */
    public static final String ALWAYS_ON_TOP = "Window.AlwaysOnTop";

    /** Property to store the frame size. */
    public static final String WINDOW_SIZE = "Window.Size";

    /** Property to store the frame location. */
    public static final String WINDOW_LOCATION = "Window.Location";

    private Application app;

    /**
     * Create a new main frame. The frame has the icon, the default size and the location defined by the application preferences.
     *
     * @param app The application this main view is for.
     */
    public MainFrame(Application app) {
	this.app = app;
	// The icon is requested at 16x16; when none is found the frame keeps the platform default
	// icon.
	ImageIcon icon = app.getIcon("Application.icon", 16, 16);
	if (icon != null) setIconImage(icon.getImage());

	// In applet mode the frame only mirrors the applet's size; location, title and close operation
	// are left untouched.
	if (app.isApplet()) {
	    setSize(app.getSize());
	} else {
	    String location = app.getProperty(WINDOW_LOCATION);
	    if (location != null && !location.equals("")) {
		// Stored as "x_y", for example "120_80" becomes {120, 80}. A value without "_" or with
		// non-numeric parts throws here and the constructor fails.
		int[] coords = getNumbers(location);
		setLocation(coords[0], coords[1]);
	    }

	    String size = app.getProperty(WINDOW_SIZE);
	    if (size != null && !size.equals("")) {
		int[] sizes = getNumbers(size);
		setSize(sizes[0], sizes[1]);
	    }

	    String title = app.getProperty("Application.title");
	    // Title falls back from Application.title to Application.name to the application's name.
	    if (title == null) title = app.getProperty("Application.name");
	    if (title == null) title = app.getName();
	    File regFile = new File("registration" + app.getName() + ".txt");
	    if (regFile.exists()) {
		try {
		    FileInputStream in = new FileInputStream(regFile);
		    Properties regProperties = new Properties();
		    regProperties.load(in);
		    in.close();
		    // Properties is a Hashtable, so when the file holds several keys, which one is
		    // appended is not defined.
		    Enumeration keys = regProperties.keys();
		    if (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			title += " " + key;
		    }
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
	    }
	    setTitle(title);
	    // Closing exits the JVM only outside applet mode.
	    setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
    }

    /**
     * Show the application, the frame uses the default size and location and tries to set the always on top flag.
     * 
     * @see #ALWAYS_ON_TOP and #WINDOW_LOCATION and #WINDOW_SIZE
     */
    public void showApplication() {
	try {
	    // Blocks the caller until the frame is visible. Must not be called on the event dispatch
	    // thread, where invokeAndWait throws an Error that this catch does not handle.
	    SwingUtilities.invokeAndWait(new Runnable() {
		public void run() {
		    String size = app.getProperty(WINDOW_SIZE);
		    // Packs only when no size was saved, so a size restored in the constructor is kept.
		    if (size == null || size.equals("")) pack();
		    if ("true".equals(app.getProperty(ALWAYS_ON_TOP))) {
			alwaysOnTop(true);
		    }
		    String location = app.getProperty(WINDOW_LOCATION);
		    if (location == null || location.equals("")) setLocationRelativeTo(null);
		    // Registered after sizing and placing but before showing, so only later moves and
		    // resizes are saved. The empty prefix selects the main keys "Window.Size" and
		    // "Window.Location" and makes closing call app.exit().
		    new WindowPropertyListener("", MainFrame.this);
		    setVisible(true);
		}});
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public JRootPane getRootPane() {
	// In applet mode the applet's root pane is returned, so dialogs centre on the applet.
	if (app.isApplet()) return app.getRootPane();
	return super.getRootPane();
    }

    /**
     * Try to set the frame as always on top.
     *
     * @param onTop <code>true</code> if this frame should always be on top.
     */
    public void alwaysOnTop(boolean onTop) {
	// Looked up by reflection so the call still runs on runtimes without setAlwaysOnTop. Any
	// failure is ignored, making the flag best effort.
	try {
	    Class[] types = new Class[] { boolean.class };
	    Object[] values = new Object[] { onTop ? Boolean.TRUE : Boolean.FALSE };
	    Method setAlwaysOnTop = getClass().getMethod("setAlwaysOnTop", types);
	    setAlwaysOnTop.invoke(this, values);
	} catch (Throwable th) {
	    // Cannot set always on top
	}
    }

    /**
     * Create a dialog containing the panel and set the location and size. No status bar is added. The maximized (FIXME size and location), fullscreen or
     * active monitor should be taken into account before setting the dialog size. The default location is the center of this frame. To use a special
     * property when for example the user hits SHIFT while opening the dialog, the property passed should be custom to used, for a main property called
     * SomeWindow then you can create a SomeWindow.shift property.
     *
     * @param property The property to get the size and location of the dialog.
     * @param panel    The panel to show into this new dialog.
     * @return The dialog ready to be shown.
     */
    public JDialog createDialog(String property, final JPanel panel) {
	final JDialog dialog = new JDialog(this, true);
	dialog.getContentPane().add(panel);
	// Packing first gives the preferred size as the default; a saved size then overrides it.
	dialog.pack();
	// Keys are prefixed, for example "Find.Window.Size" for property "Find".
	if (app.getProperty(property + "." + WINDOW_SIZE) != null) {
	    int[] sizes = getNumbers(app.getProperty(property + "." + WINDOW_SIZE));
	    dialog.setSize(sizes[0], sizes[1]);
	}
	if (app.getProperty(property + "." + WINDOW_LOCATION) != null) {
	    int[] coords = getNumbers(app.getProperty(property + "." + WINDOW_LOCATION));
	    dialog.setLocation(coords[0], coords[1]);
	} else {
	    dialog.setLocationRelativeTo(getRootPane());
	}
	if (app.getProperty(property + ".Window.Title") != null) {
	    dialog.setTitle(app.getProperty(property + ".Window.Title"));
	}
	if (app.getProperty(property + ".Window.Accessible") != null) {
	    dialog.getAccessibleContext().setAccessibleDescription(app.getProperty(property + ".Window.Accessible"));
	}
	ActionListener okAction = new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		try {
		    // getDeclaredMethod only sees a no-argument ok() declared on the panel's own class,
		    // not inherited ones. Lookup failures and exceptions thrown by ok() are swallowed, and
		    // the dialog is disposed either way.
		    Method ok = panel.getClass().getDeclaredMethod("ok", (Class[]) null);
		    ok.invoke(panel, (Object[]) null);
		} catch (Exception ue) {
		    // The method does not exists, nothing to do.
		}
		dialog.dispose();
	    }};
	ActionListener cancelAction = new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		try {
		    Method cancel = panel.getClass().getDeclaredMethod("cancel", (Class[]) null);
		    cancel.invoke(panel, (Object[]) null);
		} catch (Exception ue) {
		    // The method does not exists, nothing to do.
		}
		dialog.dispose();
	    }};
	// WHEN_IN_FOCUSED_WINDOW makes Enter and Escape fire whichever child has focus.
	panel.registerKeyboardAction(okAction, "OK", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JPanel.WHEN_IN_FOCUSED_WINDOW);
	panel.registerKeyboardAction(cancelAction, "Cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JPanel.WHEN_IN_FOCUSED_WINDOW);
	// Saves the dialog's size and location under the prefixed keys. A null or empty property would
	// make closing this dialog exit the application.
	new WindowPropertyListener(property, dialog);
	return dialog;
    }

    /**
     * Splits "w_h" or "x_y" at the first "_", for example "800_600" becomes {800, 600}.
     */
    private int[] getNumbers(String number) {
	int[] numbers = new int[2];
	int posSep = number.indexOf("_");
	numbers[0] = Integer.parseInt(number.substring(0, posSep));
	numbers[1] = Integer.parseInt(number.substring(posSep + 1));
	return numbers;
    }

    /**
     * The listener for any change of the window size or location.
     */
    private class WindowPropertyListener implements ComponentListener, WindowListener {
	/**
	 * Either empty or ending in ".", so it can be prepended directly to WINDOW_SIZE and
	 * WINDOW_LOCATION.
	 */
	private String property;
	private Window window;

	WindowPropertyListener(String property, Window window) {
	    if (property == null || property.equals("")) {
		this.property = "";
	    } else {
		this.property = property + ".";
	    }
	    this.window = window;
	    window.addComponentListener(this);
	    window.addWindowListener(this);
	}

	public void componentHidden(ComponentEvent evt) {
	}

	public void componentMoved(ComponentEvent evt) {
	    if (app.isApplet()) {
		// setLocation and setSize here act on the enclosing frame, making it follow the applet
		// instead of saving anything.
		setLocation(app.getLocationOnScreen());
	    } else {
		app.setProperty(property + WINDOW_LOCATION, window.getX() + "_" + window.getY());
	    }
	}

	public void componentResized(ComponentEvent evt){
	    if (app.isApplet()) {
		setSize(app.getSize());
	    } else {
		app.setProperty(property + WINDOW_SIZE, window.getWidth()  + "_" + window.getHeight());
	    }
	}

	public void componentShown(ComponentEvent evt){
	}

	public void windowActivated(WindowEvent evt){
	}

	public void windowClosed(WindowEvent evt){
	    // Removing both listeners lets a disposed dialog be released.
	    window.removeComponentListener(this);
	    window.removeWindowListener(this);
	}

	public void windowClosing(WindowEvent evt){
	    // Only the main frame, with its empty prefix, ends the application; dialogs just close.
	    if (property.equals("")) {
		app.exit();
	    }
	}

	public void windowDeactivated(WindowEvent evt){
	}

	public void windowDeiconified(WindowEvent evt){
	}

	public void windowIconified(WindowEvent evt){
	}

	public void windowOpened(WindowEvent evt){
	}
    }
}
