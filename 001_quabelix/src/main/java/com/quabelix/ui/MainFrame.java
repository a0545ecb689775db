package com.quabelix.ui;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Frame for the Application.
 * Here you have mainly initialized the title, the size and the position.
 */
public final class MainFrame extends JFrame {

    private Application application;

    /**
     * Construct a main frame for the provided application.
     * If the size (width and height) or the location (x and y) are defined in the
     * application values, they will be used.
     */
    public MainFrame(Application application) {
        this.application = application;
        ImageIcon icon = application.getIcon("Application.icon", 16, 16);
        if (icon != null) {
          setIconImage(icon.getImage());
        }
      // In applet mode the frame takes the applet's size and skips location, title and close
      // handling.
      if (application.isStarted()) {
          setSize(application.getSize());
      } else {
          String windowLocation;
          // Values use the form "x_y" or "width_height", for example "100_50" gives 100 and 50. An
          // empty value is ignored.
          if ((windowLocation = application.getValue("Window.Location")) != null && !"".equals(windowLocation)) {
              int[] position = parseSize(windowLocation);
              setLocation(position[0], position[1]);
          }
          String windowSize;
          if ((windowSize = application.getValue("Window.Size")) != null && !"".equals(windowSize)) {
              int[] size = parseSize(windowSize);
              setSize(size[0], size[1]);
          }
          String windowTitle;
          // The title falls back from Application.title to Application.name to the component name.
          if ((windowTitle = application.getValue("Application.title")) == null) {
              windowTitle = application.getValue("Application.name");
          }
          if (windowTitle == null) {
              windowTitle = application.getName();
          }
          // The first key read from registration<name>.txt is appended to the title. Properties
          // key order is not defined, so with several keys any one may be used.
          File keyFile = new File("registration" + application.getName() + ".txt");
          if (keyFile.exists()) {
              try {
                  FileInputStream fis = new FileInputStream(keyFile);
                  Properties keys = new Properties();
                  keys.load(fis);
                  fis.close();
                  Enumeration enumeration = keys.keys();
                  if (enumeration.hasMoreElements()) {
                      String customerName = (String) enumeration.nextElement();
                      windowTitle += " " + customerName;
                  }
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
          setTitle(windowTitle);
          // Closing this window ends the JVM.
          setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      }
    }


    /**
     * In applet mode the applet's root pane is returned, so menus and content go into the applet
     * rather than this frame.
     */
    public final JRootPane getRootPane() {
        if (application.isStarted()) {
            return application.getRootPane();
        } else {
            return super.getRootPane();
        }
    }


    /**
     * Create a modal dialog containing the provided panel.
     * The size, location, title and accessible description are read from
     * the application values starting with the key.
     * Enter and Escape keys trigger the OK and cancel actions.
     * @param key the prefix of the dialog values
     * @param panel the content of the dialog
     * @return the dialog frame
     */
    public final JDialog createDialog(String key, JPanel panel) {
        JDialog dialog = new JDialog(this, true);
        dialog.getContentPane().add(panel);
        // Packed first so the preferred size applies unless a saved size overrides it.
        dialog.pack();

        // The dialog values are read from <key>.Window.Size, .Location, .Title and .Accessible.
        if (application.getValue(key + ".Window.Size") != null) {
            int[] size = parseSize(application.getValue(key + ".Window.Size"));
            dialog.setSize(size[0], size[1]);
        }
        if (application.getValue(key + ".Window.Location") != null) {
            int[] location = parseSize(application.getValue(key + ".Window.Location"));
            dialog.setLocation(location[0], location[1]);
        } else {
            dialog.setLocationRelativeTo(getRootPane());
        }
        if (application.getValue(key + ".Window.Title") != null) {
            dialog.setTitle(application.getValue(key + ".Window.Title"));
        }
        if (application.getValue(key + ".Window.Accessible") != null) {
            dialog.getAccessibleContext().setAccessibleDescription(application.getValue(key + ".Window.Accessible"));
        }

        ActionListener ok = new OkListener(this, panel, dialog);
        ActionListener cancel = new CancelListener(this, panel, dialog);

        // WHEN_IN_FOCUSED_WINDOW makes Enter and Escape work whichever child has focus.
        panel.registerKeyboardAction(ok, "OK",
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        panel.registerKeyboardAction(cancel, "Cancel",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        new WindowTracker(this, key, dialog);

        return dialog;
    }


    /**
     * Splits at the first underscore. A value without one, or with a non-numeric part, throws a
     * runtime exception, which callers here do not catch.
     */
    private static int[] parseSize(String position) {
        int[] location = new int[2];
        int index = position.indexOf("_");
        location[0] = Integer.parseInt(position.substring(0, index));
        location[1] = Integer.parseInt(position.substring(index + 1));
        return location;
    }


    /**
     * Lets the package's listeners reach the private application.
     */
    static Application getApplication(MainFrame frame) {
        return frame.application;
    }


}
