package com.quabelix.ui;

import java.applet.Applet;
import java.awt.Insets;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * This class is used to open the web browser on a specific web page
 * from the application.
 * The java.awt.Desktop class is used when available and not in applet mode,
 * otherwise a system command is run to start the browser.
 */
public class BrowserControl {

    /**
     * When set, openBrowser hands every URL to this applet's context instead of the desktop or a
     * system command.
     */
    private static Applet applet;

    public static void setApplet(Applet applet) {
        BrowserControl.applet = applet;
    }


    /**
     * Create a button that looks like an HTML link on the specific
     * URL address.
     * @param url the URL address to go
     * @param label the label for the link, the URL is used when null
     * @param tooltipText not used
     * @return the button
     */
    public static JComponent createLinkButton(String url, String label, String tooltipText) {
        String text = label;
        if (label == null) {
            text = url;
        }
        // Wrapping the text in html makes the button render it as an underlined link.
        JButton button = new JButton("<html><body>"
                + "<a href=\"" + url + "\">" + text + "</a></body></html>");
        // The tooltip shows the URL only when a label hides it.
        if (label != null) {
            button.setToolTipText(url);
        }
        // With no border, background or opacity, the button draws only its link text.
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setOpaque(false);
        button.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        button.setMargin(new Insets(1, 0, 2, 0));
        button.addActionListener(new UrlOpener(url));
        button.addMouseListener(new HandCursorListener(button));
        return button;
    }


    /**
     * Open the default internet browser with the specific URL.
     * @param url the URL to open
     */
    public static void openBrowser(String url) {
        // Any failure in this block falls through to the system command below. This includes a
        // malformed URL in applet mode, a runtime without java.awt.Desktop, or browsing being
        // unsupported.
        try {
            // If the application is running as an applet, use the showDocument method
            if (applet != null) {
                URL address = new URL(url);
                applet.getAppletContext().showDocument(address, "_blank");
                return;
            }
            // java.awt.Desktop is looked up by reflection
            Class desktopClass = Class.forName("java.awt.Desktop");
            
            // If the desktop is not supported, an exception will be thrown
            Method getDesktopMethod = desktopClass.getMethod("getDesktop");
            // getDesktop is static, so the invocation target is null.
            Object desktopObject = getDesktopMethod.invoke(null);

            // Now run desktopObject.browse(urlURI);
            // First get URI for url
            Class uriClass = Class.forName("java.net.URI");
            Constructor uriConstructor = uriClass.getConstructor(String.class);
            Object urlURI = uriConstructor.newInstance(url);

            // Next get the browse method of the desktop class
            Method browseMethod = desktopClass.getMethod("browse", uriClass);
            // Finally call browse
            browseMethod.invoke(desktopObject, urlURI);

            // Returning here skips the command fallback once browse succeeded.
            return;

        } catch (Throwable ignore) {
        }

        // Fall back to a system command: rundll32 on Windows, open on Mac OS X,
        // otherwise firefox with the "openURL()" remote command, and if that
        // fails, firefox with the URL as argument.
        String cmd = null;
        try {
            // If the os.name property is missing, both flags are false and the firefox branch
            // runs.
            boolean windows = System.getProperty("os.name") != null && System.getProperty("os.name").startsWith("Windows");
            boolean isMacOSX = System.getProperty("os.name") != null && System.getProperty("os.name").startsWith("Mac OS X");

            if (windows) {
                cmd = "rundll32 url.dll,FileProtocolHandler " + url;
                // Passing an array keeps the URL as a single argument, even with spaces. cmd holds
                // the text only for the error message and is cleared once the command starts.
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
                cmd = null;
            } else if (isMacOSX) {
                cmd = "open " + url;
                Runtime.getRuntime().exec(new String[] {"open", url});
                cmd = null;
            } else {
                cmd = "firefox -remote openURL(" + url + ")";
                Process p = Runtime.getRuntime().exec(new String[] {"firefox", "-remote", "openURL(" + url + ")"});
                try {
                    // Blocks until the remote command ends. A nonzero exit is taken as no running
                    // firefox, so a new one is started with the URL.
                    int exitCode = p.waitFor();
                    if (exitCode != 0) {// if there is no browser running
                        cmd = "firefox " + url;
                        Runtime.getRuntime().exec(new String[] {"firefox", url});
                        cmd = null;
                    }
                } catch (InterruptedException x) {
                    System.err.println("Error bringing up browser, cmd='" + cmd + "'");
                    System.err.println("Caught: " + x);
                    cmd = null;// shouldn't be necessary
                }
            }
        } catch (IOException x) {
            // couldn't exec browser
            System.err.println("Could not invoke browser, command=" + cmd);
            System.err.println("Caught: " + x);
        }
    }


    /**
     * Manual entry point that opens one page.
     */
    public static void main(String[] args) {
        openBrowser("http://www.javaworld.com");
    }
}
