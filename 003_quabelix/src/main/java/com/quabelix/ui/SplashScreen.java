package com.quabelix.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/*************************************************************************************
 * A small windows to show the splash screen while the application is loading and any *
 * other loading tasks are done.                                                      *
 ************************************************************************************/

@SuppressWarnings("serial")
public class SplashScreen extends JWindow {

    private ImageIcon image;
    private JFrame frame;

    /**
     * Create a new Splash Screen in front of the provided frame.
     *
     * @param imageURL The image to show has splash screen.
     * @param frame The application's frame.
     */
    public SplashScreen(URL imageURL, JFrame frame) {
	super(frame);
	this.frame = frame;
	try {
	    // When the runtime shows its own splash screen (getSplashScreen returns it), the
	    // constructor returns early and this window is never set up or shown.
	    Class splashScreenClass = Class.forName("java.awt.SplashScreen");
	    Method getSplashScreen = splashScreenClass.getMethod("getSplashScreen", (Class[]) null);
	    if (getSplashScreen.invoke(null, (Object[]) null) != null) return;
	} catch (NoSuchMethodException nsme) {
	    // Do nothing, will have to use our own splash screen displayer
	} catch (ClassNotFoundException cnfe) {
	    // Do nothing, will have to use our own splash screen displayer
	} catch (ReflectiveOperationException roe) {
	    // Do nothing, will have to use our own splash screen displayer
	}
	// Hides and disposes the splash once the application frame opens.
	frame.addWindowListener(new WindowAdapter() {
	    public void windowOpened(WindowEvent evt) {
		setVisible(false);
		dispose();
	    }
	});
	// The image loads on a separate thread, so the constructor returns without waiting. initUI
	// then runs on the event thread.
	Thread createThread = new Thread() {
	    public void run() {
		image = new ImageIcon(imageURL);
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			initUI();
		    }
		});
	    }
	};
	createThread.start();
    }

    public void initUI() {
	JLabel imageLabel = new JLabel(image);
	getContentPane().add(imageLabel, BorderLayout.CENTER);
	pack();
	Dimension parentSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Centres over the frame when it has a size, otherwise over the whole screen offset by the
	// frame location. Example: a 1920x1080 screen, a zero-sized frame at (0,0) and a 400x300 image
	// give (760, 390).
	if ((frame.getSize().width > 0) && (frame.getSize().height > 0)) {
	    parentSize = new Dimension(frame.getWidth(), frame.getHeight());
	}
	int x = frame.getLocation().x;
	int y = frame.getLocation().y;
	Dimension splashSize = imageLabel.getPreferredSize();
	setLocation(x + parentSize.width / 2 - splashSize.width / 2, y + parentSize.height / 2 - splashSize.height / 2);
	// A click anywhere on the splash dismisses it early.
	addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent me) {
		setVisible(false);
		dispose();
	    }
	});
	// Shown only while the frame has not opened yet. On the event thread, the frame's
	// windowOpened, which hides the splash, can only come after this check.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		if (!frame.isShowing()) setVisible(true);
	    }
	});
    }
}
