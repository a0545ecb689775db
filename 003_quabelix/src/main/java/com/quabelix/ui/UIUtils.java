package com.quabelix.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

/******************************************************************************
 * Utility methods common to the entire project.                              *
 ******************************************************************************/

public final class UIUtils {

    /**
     * Display a frame with the provided panel. An icon may be provided.
     *
     * @param mainPanel The main panel of the application to show inside the frame.
     * @param menuBar   The main menu for this application.
     * @param title     The title of this frame.
     * @param icon      The icon for this frame, <code>null</code> if no icon.
     * @return The new showed frame.
     */
    public static JFrame showMainFrame(JPanel mainPanel, JMenuBar menuBar, String title, ImageIcon icon) {
	final JFrame frame = new JFrame();
	if (icon != null) frame.setIconImage(icon.getImage());
	frame.setTitle(title);
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	if (menuBar != null) frame.getRootPane().setJMenuBar(menuBar);
	frame.getContentPane().add(mainPanel);
	frame.pack();
	// Passing null centres the packed frame on the screen.
	frame.setLocationRelativeTo(null);
	frame.setVisible(true);
	return frame;
    }

    /**
     * Display the provided panel into a modal dialog. Add OK and CANCEL default button when hitting the ENTER or the ESCAPE keys. The size and location
     * is not taking into account and no status bar is added. The maximized (FIXME size and location), fullscreen or active monitor should be taken
     * into account before setting the dialog size. The default location is the center of this frame.
     *
     * @param mainPanel The panel to show in the dialog.
     * @param frame     The parent frame of this dialog.
     * @return The new created dialog.
     */
    public static JDialog showDialog(final JPanel mainPanel, JFrame frame) {
	// Modal, so setVisible below blocks until ok or cancel disposes it; the returned dialog is
	// already closed.
	final JDialog dialog = new JDialog(frame, true);
	dialog.getContentPane().add(mainPanel);
	dialog.pack();
	dialog.setLocationRelativeTo(frame.getRootPane());
	// The "Title" client property must be a String, and "DefaultFocus" must be a JComponent.
	if (mainPanel.getClientProperty("Title") != null) {
	    dialog.setTitle((String) mainPanel.getClientProperty("Title"));
	}
	if (mainPanel.getClientProperty("DefaultFocus") != null) {
	    ((JComponent) mainPanel.getClientProperty("DefaultFocus")).requestFocusInWindow();
	}

	ActionListener okAction = new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		try {
		    // Only a no-argument ok() declared on the panel's own class is found. Lookup failures
		    // and exceptions from ok() are ignored, and the dialog still closes.
		    Method ok = mainPanel.getClass().getDeclaredMethod("ok", (Class[]) null);
		    ok.invoke(mainPanel, (Object[]) null);
		} catch (Exception ue) {
		    // The method does not exists, nothing to do.
		}
		dialog.dispose();
	    }};
	ActionListener cancelAction = new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		try {
		    Method cancel = mainPanel.getClass().getDeclaredMethod("cancel", (Class[]) null);
		    cancel.invoke(mainPanel, (Object[]) null);
		} catch (Exception ue) {
		    // The method does not exists, nothing to do.
		}
		dialog.dispose();
	    }};
	// Enter triggers ok and Escape triggers cancel from any focused child of the dialog.
	mainPanel.registerKeyboardAction(okAction, "OK", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JPanel.WHEN_IN_FOCUSED_WINDOW);
	mainPanel.registerKeyboardAction(cancelAction, "Cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JPanel.WHEN_IN_FOCUSED_WINDOW);
	dialog.setVisible(true);
	return dialog;
    }

    /**
     * Show a frame with an error message. Note that the exception may be displayed. Using this error dialog is not a common praxis as the user will
     * usually not know what to do but in a case where the best effort for error treatment was performed, show the error to the user is the best way for
     * getting some answers.
     *
     * @param error The exception thrown and not treated, the stack trace must be provided.
     */
    public static void showGeneralError(Exception error) {
	JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
	mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	mainPanel.add(new JLabel("An error has been detected, please report and restart."), BorderLayout.NORTH);
	StringWriter writer = new StringWriter();
	// The stack trace is captured as text so it can be shown and copied from the text area.
	error.printStackTrace(new PrintWriter(writer));
	String details = "Please report the error to support@vendor.example\n\n"
		+ error.getClass().getName() + "\n" + error.getMessage() + "\n" + writer.toString() + "\n\n"
		+ "Thank you.";
	JTextArea errorText = new JTextArea(details);
	JScrollPane textScrollPane = new JScrollPane(errorText);
	mainPanel.add(textScrollPane, BorderLayout.CENTER);
	// Shown in a frame created with EXIT_ON_CLOSE, so closing the error window ends the JVM.
	showMainFrame(mainPanel, null, "Error", null);
    }

    /**
     * Return a simple name from an URI to display to the user.
     *
     * @param uri The URI to get the name from.
     * @return The short version of the URI suitable to display to the user.
     */
    public static String getDisplayName(URI uri) {
	// The raw path is still encoded, as getDisplayName(String) expects; a plus sign stays one.
	return getDisplayName(uri.getRawPath().replace("+", "%2B"));
    }

    /**
     * Return a simple name from an URL to display to the user.
     * 
     * @param url The URL to get the name from.
     * @return The short version of the URL suitable to display to the user.
     */
    public static String getDisplayName(URL url) {
	return getDisplayName(url.getPath());
    }

    public static String getDisplayName(String text) {
	String lightName = null;
	int lastDot = text.lastIndexOf(".");
	// The extension is removed only when the last dot falls after the last "/". For example
	// "/docs/My%20File.txt" becomes "My File", "/a.b/readme" becomes "readme", and "x.tar.gz"
	// becomes "x.tar".
	if (lastDot != -1 && lastDot >= text.lastIndexOf("/")) { // Remove the extension
	    lightName = text.substring(text.lastIndexOf("/") + 1, lastDot);
	} else {
	    lightName = text.substring(text.lastIndexOf("/") + 1);
	}
	// This decode uses the platform default encoding and also turns "+" into a space.
	return URLDecoder.decode(lightName);
    }

    /**
     * Convert a table model to a string. The text is tab separated with the headers. A new line is added at the end of each row.
     * 
     * @param tableModel The table model to convert.
     * @return The table model as a string.
     */
    public static String tableToString(TableModel tableModel) {
	// Always writes the header row, even with no rows. Null cells appear as "null". Example with
	// two columns and one row: "A\tB\n1\t2\n". With no columns the result is empty.
	StringBuffer theTable = new StringBuffer();
	for (int i=0; i<tableModel.getColumnCount(); i++) {
	    theTable.append(tableModel.getColumnName(i));
	    if (i < tableModel.getColumnCount() - 1) {
		theTable.append("\t");
	    } else {
		theTable.append("\n");
	    }
	}
	for (int i=0; i<tableModel.getRowCount(); i++) {
	    for (int j=0; j<tableModel.getColumnCount(); j++) {
		theTable.append(String.valueOf(tableModel.getValueAt(i, j)));
		if (j < tableModel.getColumnCount() - 1) {
		    theTable.append("\t");
		} else {
		    theTable.append("\n");
		}
	    }
	}
	return theTable.toString();
    }

    /**
     * Create a JLabel with gradient background.
     * 
     * @param labelText The text on the label.
     * @param sizeIncrease The size increase on the label.
     * @return The new gradient label.
     */
    public static JComponent createGradientLabel(String labelText, final int sizeIncrease) {
	JPanel mainPanel = new JPanel(new GridLayout(1, 1));
	final JLabel textLabel = new JLabel(labelText) {
	    public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color handleColor = getBackground();
		Paint savePaint = g2d.getPaint();
		// The gradient runs from brighter at the top left to darker at the bottom right across the
		// parent's width. The +0.1f keeps the two end points apart even when the width and height
		// are 0.
		g2d.setPaint(new GradientPaint(0f, 0f, handleColor.brighter(),
			getParent().getWidth() + 0.1f, getHeight() + 0.1f, handleColor.darker()));
		g2d.fill(new Rectangle(getParent().getWidth(), getHeight()));
		// The saved paint is restored before the text is drawn, so the gradient does not stay on
		// the Graphics.
		g2d.setPaint(savePaint);
		super.paintComponent(g);
	    }
	};
	// Adds the increase to the current font size, for example 12 + 4 gives 16 points; a negative
	// value shrinks the text.
	textLabel.setFont(textLabel.getFont().deriveFont((float) textLabel.getFont().getSize() + sizeIncrease));
	mainPanel.add(textLabel);
	return mainPanel;
    }
}
