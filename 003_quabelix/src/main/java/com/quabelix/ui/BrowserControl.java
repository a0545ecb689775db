package com.quabelix.ui;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Utility to open a link with a browser (works also with applets)
 */
public class BrowserControl {

	/**
	 * When set, URLs open through the applet context instead of the desktop.
	 */
	private static Applet applet;

	public static void setApplet(Applet applet) {
		BrowserControl.applet = applet;
	}

	/**
	 * Return a button that looks like a link and that can be added in the UI.
	 * 
	 * @param url the url to open
	 * @param text (optional) if null url is used
	 * @param toolTip (optional) if null and text is given, url is used
	 * @return the button
	 */
	public static JComponent getLink(String url, String text, String toolTip) {
		String linkText = text;
		if (linkText == null) {
			linkText = url;
		}
		String html = "<html><body><a href=\"" + url + "\">" + linkText + "</a></body></html>";
		JButton jbLink = new JButton(html);
		// The tooltip defaults to the URL only when custom text hides it; with neither given, the
		// URL is already the visible text.
		if (toolTip != null) {
			jbLink.setToolTipText(toolTip);
		} else if (text != null) {
			jbLink.setToolTipText(url);
		}
		// Border, fill and opacity are turned off so the button draws as plain link text.
		jbLink.setBorderPainted(false);
		jbLink.setContentAreaFilled(false);
		jbLink.setOpaque(false);
		jbLink.setAlignmentX(Component.LEFT_ALIGNMENT);
		jbLink.setMargin(new Insets(1, 0, 2, 0));
		jbLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				displayURL(url);
			}
		});
		jbLink.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				jbLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent evt) {
				jbLink.setCursor(Cursor.getDefaultCursor());
			}
		});
		return jbLink;
	}

	/**
	 * Display url in a new web browser page
	 * 
	 * @param url
	 */
	public static void displayURL(String url) {
		try {
			if (applet != null) {
				applet.getAppletContext().showDocument(new URL(url), "_blank");
			} else {
				displayURLDesktop(url);
			}
		} catch (Throwable throwable) {
			// Any failure, including a missing Desktop class or an unsupported browse action,
			// falls back to launching a browser process.
			displayURLLaunch(url);
		}
	}

	/**
	 * Open a web browser to display url using java.awt.Desktop
	 */
	public static void displayURLDesktop(String url) throws Exception {
		// Uses reflection so that there is no compile-time reference to
		// the java.awt.Desktop class
		Class<?> desktopClass = Class.forName("java.awt.Desktop");
		Object desktop = desktopClass.getMethod("getDesktop").invoke(null);
		Class<?> uriClass = Class.forName("java.net.URI");
		Object uri = uriClass.getConstructor(String.class).newInstance(url);
		desktopClass.getMethod("browse", uriClass).invoke(desktop, uri);
	}

	/**
	 * Open a web browser to display url by launching a browser process
	 * 
	 * @param url the url to display
	 */
	public static void displayURLLaunch(String url) {
		boolean windows = isWindowsPlatform();
		boolean mac = isMacPlatform();
		// cmd only records the command for error messages; the array form is what runs, so the URL
		// is passed as a single argument.
		String cmd = null;
		try {
			if (windows) {
				cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
				Runtime.getRuntime().exec(new String[] { WIN_PATH, WIN_FLAG, url });
			} else if (mac) {
				cmd = MAC_PATH + " " + url;
				Runtime.getRuntime().exec(new String[] { MAC_PATH, url });
			} else {
				boolean errorInBrowser = false;
				cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
				// On other systems a running firefox is asked to open the URL first; a non-zero
				// exit code means that failed, and the URL then goes to a new firefox process.
				Process p = Runtime.getRuntime().exec(new String[] { UNIX_PATH, "-remote", "openURL(" + url + ")" });
				try {
					// This blocks the calling thread until the remote call returns.
					int exitCode = p.waitFor();
					if (exitCode != 0) {
						errorInBrowser = true;
					}
				} catch (InterruptedException x) {
					System.err.println("Error bringing up browser, cmd='" + cmd + "'");
					System.err.println("Caught: " + x);
				}
				if (errorInBrowser) {
					cmd = UNIX_PATH + " " + url;
					p = Runtime.getRuntime().exec(new String[] { UNIX_PATH, url });
				}
			}
		} catch (IOException x) {
			System.err.println("Could not invoke browser, command=" + cmd);
			System.err.println("Caught: " + x);
		}
	}

	/**
	 * Used to identify the Windows platform.
	 */
	private static final String WIN_ID = "Windows";
	/**
	 * The default system browser under windows.
	 */
	private static final String WIN_PATH = "rundll32";
	/**
	 * The flag to display a url.
	 */
	private static final String WIN_FLAG = "url.dll,FileProtocolHandler";

	private static final String UNIX_PATH = "firefox";
	private static final String UNIX_FLAG = "-remote openURL";

	/**
	 * Used to identify the Mac Platform
	 */
	private static final String MAC_ID = "Mac OS X";
	/**
	 * The open command under Mac OS X
	 */
	private static final String MAC_PATH = "open";

	public static boolean isMacPlatform() {
		// os.name is matched by prefix, so any name beginning with the identifier counts.
		String platform = System.getProperty("os.name");
		if (platform != null && platform.startsWith(MAC_ID)) {
			return true;
		}
		return false;
	}

	public static boolean isWindowsPlatform() {
		String platform = System.getProperty("os.name");
		if (platform != null && platform.startsWith(WIN_ID)) {
			return true;
		}
		return false;
	}
}
