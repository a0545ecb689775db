package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.BetterGlassPane;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MultiResolutionImage;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Static helpers for frames and dialogs. Window settings are read from the model and from client
 * properties of the window's content panel.
 */
public class WindowUtils {

    /** Window property used to set the window to always be on top. */
    public static final String ALWAYS_ON_TOP = "Window.AlwaysOnTop";
    /** Window property used to set the window initial size. */
    public static final String SIZE = "Window.Size";
    /** Window property used to set the window initial location. */
    public static final String LOCATION = "Window.Location";
    /** Window property used to set the window title. */
    public static final String TITLE = "Window.Title";
    /** Window property used to set the window icon. */
    public static final String ICON = "Window.Icon";
    /** Window property used to set the window as undecorated. */
    public static final String UNDECORATED = "Window.Undecorated";
    /** Window property used to set the window transparency in percent. */
    public static final String TRANSPARENCY = "Window.Transparency";
    /** Window property used to set the window accessible description. */
    public static final String ACCESSIBLE = "Window.Accessible";
    /** Window property used to remember the position of popups and size. */
    public static final String REMEMBER_POPUPS_POSITION_AND_SIZE = "Window.RememberPopupsPositionAndSize";
    /** Window property used to store the maximized state of the window (in extended state). */
    public static final String MAXIMIZED = "Window.Maximized";
    /** Window property used to store whether the window was accepted (value is Boolean.TRUE) or canceled. */
    public static final String ACCEPTED = "Window.Accepted";
    /** Window property used to set relative component for bounds. */
    public static final String RELATIVE_COMPONENT = "Window.RelativeComponent";
    /** Window property used to define what should be the focused component. */
    public static final String DEFAULT_FOCUS = "Window.DefaultFocus";
    /** Parameter used for application visible time. */
    public static final String APP_VISIBLE_TIME = "AppVisibleTime";

    private WindowUtils() {
        // Utility class
    }

    /**
     * Set the title of a frame or dialog in one call.
     */
    public static void setTitle(Window frame, String title) {
        // Windows that are neither Frame nor Dialog are left unchanged.
        if (frame instanceof Frame) {
            ((Frame)frame).setTitle(title);
        } else if (frame instanceof Dialog) {
            ((Dialog)frame).setTitle(title);
        }
    }

    /**
     * Is the frame or dialog undecorated obtained in one call.
     */
    public static boolean isUndecorated(Window window) {
        // A window that is neither Frame nor Dialog always counts as decorated.
        if (window instanceof Frame) {
            return ((Frame)window).isUndecorated();
        } else if (window instanceof Dialog) {
            return ((Dialog)window).isUndecorated();
        }
        return false;
    }

    /**
     * Set the frame or dialog undecorated.
     */
    public static void setUndecorated(Window window, boolean undecorated) {
        if (undecorated == isUndecorated(window)) {
            return;
        }
        boolean visible = window.isVisible();
        // The listeners are captured before dispose so the WindowStateTracker instances among them
        // can be attached again once the window is back.
        ComponentListener[] listeners = window.getComponentListeners();
        if (window.isDisplayable()) {
            // Changing decoration needs a window that is not displayable (AWT throws
            // IllegalComponentStateException otherwise), so it is disposed here, and a visible one
            // is made displayable and shown again below.
            window.dispose(); // Required!
        }

        // Opacity below 1 is only allowed on undecorated windows, so it is reset to opaque before
        // decorations come back.
        if (!undecorated && window.getOpacity() < 1) {
            setTransparency(window, 0); // Set opacity back to 100%
        }
        // Window itself has no setUndecorated method
        if (window instanceof Frame) {
            ((Frame)window).setUndecorated(undecorated);
        } else if (window instanceof Dialog) {
            ((Dialog)window).setUndecorated(undecorated);
        }

        JRootPane rootPane = getRootPane(window);
        // Precondition: the window must be a JFrame or JDialog, because getRootPane returns null
        // for any other window and this line would then fail.
        JComponent glassPane = (JComponent) rootPane.getGlassPane();
        if (undecorated) {
            BetterGlassPane bgp = new BetterGlassPane(rootPane);
            rootPane.setGlassPane(bgp);
            makeDraggable(window, bgp);
        } else if (glassPane != null) {
            // Remove listeners and put back the glass pane as initially was
            Stream.of(glassPane.getMouseListeners()).forEach(glassPane::removeMouseListener);
            Stream.of(glassPane.getMouseMotionListeners()).forEach(glassPane::removeMouseMotionListener);
            Stream.of(glassPane.getMouseWheelListeners()).forEach(glassPane::removeMouseWheelListener);
            rootPane.remove(glassPane);
        }
        if (visible) {
            window.addNotify();
            // Add back listeners to listen for resizing/position/close
            SwingUtilities.invokeLater(() -> Stream.of(listeners)
                    .filter(l -> l instanceof WindowStateTracker)
                    .forEach(l -> {
                        window.addComponentListener(l);
                        window.addWindowListener((WindowStateTracker)l);
                        }));
            // Shown again only if the window was visible on entry.
            window.setVisible(true);
            window.repaint();
        }
    }

    /**
     * Get the root pane of a frame or dialog.
     */
    public static JRootPane getRootPane(Window frame) {
        // Null for plain AWT frames and dialogs, which have no JRootPane.
        if (frame instanceof JFrame) {
            return ((JFrame)frame).getRootPane();
        } else if (frame instanceof JDialog) {
            return ((JDialog)frame).getRootPane();
        }
        return null;
    }

    /**
     * Add move (and resizing shift+alt+drag on SE border) and transparency to
     * undecorated windows and main menu as PopupMenu using shift+alt+click.
     * Supports also the mouse wheel to adjust window's opacity.
     *
     * @param window
     * @param component
     */
    public static void makeDraggable(final Window window, JComponent component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public final void mousePressed(MouseEvent event) {
                if (event.isShiftDown() && event.isAltDown()) {
                    component.putClientProperty("DragInitialPoint", event.getPoint());
                    component.putClientProperty("DragInitialSize", window.getSize());
                    // Resize zone is the bottom-right 10x10 pixels. For a 400x300 component it
                    // covers x 390-399 and y 290-299.
                    Rectangle resizeZone = new Rectangle(component.getWidth() - 10,
                            component.getHeight() - 10, 10, 10);
                    boolean resize = resizeZone.contains(event.getPoint());
                    component.putClientProperty("DragResize", resize);
                    component.setCursor(Cursor.getPredefinedCursor(resize ? Cursor.SE_RESIZE_CURSOR : Cursor.MOVE_CURSOR));
                }
            }

            @Override
            public final void mouseReleased(MouseEvent event) {
                // Drag state is cleared only if a shift+alt press started one. An ordinary release
                // leaves the cursor alone.
                if (component.getClientProperty("DragInitialPoint") != null) {
                    component.putClientProperty("DragInitialPoint", null);
                    component.putClientProperty("DragInitialSize", null);
                    component.putClientProperty("DragResize", null);
                    component.setCursor(Cursor.getDefaultCursor());
                }
            }
        });
        component.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public final void mouseDragged(MouseEvent event) {
                if (event.isShiftDown() && event.isAltDown()) {
                    Point posInit = (Point) component.getClientProperty("DragInitialPoint");
                    if (posInit == null) {
                        return; // Drag did not start with shift+alt pressed
                    }
                    int dx = event.getX() - posInit.x;
                    int dy = event.getY() - posInit.y;
                    // Safe to unbox because DragResize is always stored together with
                    // DragInitialPoint, which was checked just above.
                    boolean resize = (Boolean) component.getClientProperty("DragResize");
                    if (resize) {
                        // Resize the window
                        Dimension sizeInit = (Dimension) component.getClientProperty("DragInitialSize");
                        // The new size is the size at press time plus the total movement since the
                        // press. The window origin does not move while resizing, so event
                        // coordinates stay relative to the same corner.
                        int newWidth = sizeInit.width + dx;
                        int newHeight = sizeInit.height + dy;
                        window.setSize(newWidth, newHeight);
                    } else {
                        // Move the window
                        int newX = window.getX() + dx;
                        int newY = window.getY() + dy;
                        window.setLocation(newX, newY);
                    }
                }
            }
        });
        component.addMouseWheelListener(event -> {
            // Only acts on undecorated windows, since opacity below 1 is not accepted on decorated
            // ones.
            if (event.isShiftDown() && event.isAltDown() && isUndecorated(window)) {
                // Transparency
                float opacity = window.getOpacity();
                // Each wheel notch changes opacity by 0.05, clamped to [0.1, 1]. The stored
                // transparency is truncated, so a result of 0.75 stores 25.
                float op = Math.min(opacity + 0.05f * event.getWheelRotation(), 1f);
                op = Math.max(op, 0.1f);
                int transparency = (int) (100 * (1 - op));
                if (op != opacity) {
                    setTransparency(window, transparency);
                    // Save percentage
                    if (window instanceof MainFrame) {
                        ((MainFrame)window).getModel().setParam(TRANSPARENCY, transparency + "");
                    }
                }
            }
        });
        // Menu PopUp cf above handling of shift, alt and right click
        if (window instanceof MainFrame && 
                ((MainFrame)window).getModel().getApp().getMenuBar() != null &&
                ((MainFrame)window).getModel().getBoolParam("Application.HideMenu", false)) {
            JMenuBar menuBar = ((MainFrame)window).getModel().getApp().getMenuBar();
            UIUtils.onPopupTrigger(component, event -> {
                // Only shown when shift and alt are pressed
                if (event.isShiftDown() && event.isAltDown()) {
                    JPopupMenu popup = UIUtils.toPopupMenu(menuBar);
                    popup.show(component, event.getX(), event.getY());
                }
            });
        }
    }

    /**
     * Apply some level of transparency.
     * @param window
     * @param transparency [0-100] (0 meaning opaque)
     */
    public static void applyTransparency(Window window, int transparency) {
        // Transparency 0 turns a transparent window back into an opaque decorated one. 0 on a
        // decorated window does nothing.
        if (transparency == 0 && isUndecorated(window)) {
            // Back to opaque and decorated
            setTransparency(window, 0);
            setUndecorated(window, false);
        }
        // Any value from 1 to 99 forces the window undecorated. Values of 100 or more, or below 0,
        // are ignored.
        if (transparency > 0 && transparency < 100) {
            if (!isUndecorated(window)) {
                setUndecorated(window, true);
            }
            setTransparency(window, transparency);
        }
    }

    /**
     * Apply some level of transparency.
     * @param window
     * @param transparency [0-100] (0 meaning opaque)
     */
    private static void setTransparency(Window window, int transparency) {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice defaultDevice = env.getDefaultScreenDevice();
        // Does nothing when the default screen does not support translucency. Transparency 25
        // gives opacity 0.75.
        if (defaultDevice.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            float opacity = 1 - (transparency / 100f);
            window.setOpacity(opacity);
        }
    }

    /**
     * Get the screen bounds containing the location.
     * @param location point on the screen
     * @return screen bounds or null
     */
    public static Rectangle getScreenBounds(Point location) {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = env.getScreenDevices();
        for (GraphicsDevice device : devices) {
            GraphicsConfiguration config = device.getDefaultConfiguration();
            // The bounds are in the same units as window locations: a 1920x1080 screen at scale 1.5
            // reports 1280x720.
            Rectangle bounds = config.getBounds();
            if (bounds.contains(location)) {
                return bounds;
            }
        }
        // Null when no screen contains the point. Callers treat this as off-screen.
        return null;
    }

    /**
     * Is the window maximized (both directions or vertically)
     * @param window
     * @return true if maximized
     */
    public static boolean isMaximized(Window window) {
        if (window instanceof Frame) {
            // Compared with ==, so MAXIMIZED_HORIZ or a maximized state combined with ICONIFIED
            // counts as not maximized.
            if ((((Frame) window).getExtendedState() == Frame.MAXIMIZED_BOTH) ||
                    (((Frame) window).getExtendedState() == Frame.MAXIMIZED_VERT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Show a panel as a frame.
     *
     * @param panel the panel
     * @param title title
     * @return frame created
     */
    public static JFrame showFrame(JPanel panel, String title) {
        JFrame frame = new JFrame();
        frame.setTitle(title);
        frame.getContentPane().add(panel);
        frame.pack();
        frame.setLocationRelativeTo(null); // must be call after all components
        frame.setVisible(true);
        return frame;
    }

    /**
     * Show a panel as a frame.
     *
     * @param model model
     * @param name bundle resource name attached to the frame
     * @param panel panel to show
     */
    public static JFrame showFrame(Model model, String name, JComponent panel) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(panel);
        setProperty(frame, TITLE, panel.getClientProperty(TITLE));
        applyWindowProperties(model, frame, name);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Show a panel as a modal dialog, with title and icon found in the panel.
     *
     * @param model
     * @param panel
     * @return dialog created
     */
    public static JDialog showDialog(Model model, JComponent panel) {
        // A panel without a name keeps its bounds under its class name.
        return showDialog(model, panel.getName() != null ? panel.getName() : panel.getClass().getName(), panel);
    }

    /**
     * Show a panel as a modal dialog, with title and icon found in the panel.
     *
     * @param model
     * @param name name used for locale resources
     * @param panel
     * @return dialog created
     */
    public static JDialog showDialog(Model model, String name, JComponent panel) {
        // Owned by the main frame and modal, so this call blocks until the dialog closes.
        JDialog dialog = new JDialog(model.getApp().getMainFrame());
        dialog.setModal(true);
        dialog.getContentPane().add(panel);
        setProperty(dialog, TITLE, panel.getClientProperty(TITLE));
        setProperty(dialog, ICON, panel.getClientProperty(ICON));
        applyWindowProperties(model, dialog, name);
        dialog.setVisible(true);
        return dialog; // Because it is modal (show() would not return until the dialog is hidden)
    }

    /**
     * Show a panel as a modal dialog.
     * If no title found in the panel client properties, the title is empty.
     * The escape key triggers the panel "close" or "cancel" action, or disposes the dialog.
     *
     * @param parent parent component
     * @param panelOkCancel panel
     * @return dialog created
     */
    public static JDialog showDialog(Component parent, JComponent panelOkCancel) {
		String title = (String)panelOkCancel.getClientProperty(TITLE);
		if (title == null) {
			title = "";
		}
		return showDialog(parent, panelOkCancel, title);
    }

    /**
     * Show a panel as a modal dialog.
     * The escape key triggers the panel "close" or "cancel" action, or disposes the dialog.
     *
     * @param parent parent component
     * @param panelOkCancel panel
     * @param title dialog title
     * @return dialog created
     */
    public static JDialog showDialog(Component parent, JComponent panelOkCancel, String title) {
        // Falls back to the window containing the parent. That may be null, which gives an
        // ownerless dialog.
        Window window = (parent instanceof Window) ? (Window)parent : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(window);
        dialog.setModal(true);
        dialog.setTitle(title);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Escape looks for the panel's "close" action first, then "cancel", and otherwise disposes
        // the dialog. wrapOkCancel passes its cancel action to addShortCut under the name "close".
        ActionListener escapeAction = panelOkCancel.getActionMap().get("close");
        if (escapeAction == null) {
            escapeAction = panelOkCancel.getActionMap().get("cancel");
        }
        if (escapeAction == null) {
            escapeAction = e -> {
                // By default dispose the dialog
                SwingUtilities.windowForComponent(panelOkCancel).dispose();
            };
        }
        UIUtils.addShortCut(panelOkCancel, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ESCAPE, 0, "escapeClose", escapeAction);
        dialog.getContentPane().add(panelOkCancel);
        // A SIZE client property on the panel takes precedence over the packed size.
        if (panelOkCancel.getClientProperty(SIZE) == null) {
            dialog.pack(); // Call before set Location to get computed size
        } else {
            dialog.setSize((Dimension)panelOkCancel.getClientProperty(SIZE));
        }
        if (panelOkCancel.getClientProperty(ICON) != null) {
            Image icon = (Image)panelOkCancel.getClientProperty(ICON);
            // All resolution variants are passed so the platform can choose the icon size it
            // needs.
            if (icon instanceof MultiResolutionImage) {
                dialog.setIconImages(((MultiResolutionImage)icon).getResolutionVariants());
            } else {
                dialog.setIconImage(icon);
            }
        }
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true); // Because it is modal (show() would not return until the dialog is hidden)
        return dialog;
    }

    /**
     * Show an error with Swing dialog from the model.
     * @param ex
     */
    public static void showError(Exception ex) {
        LogManager.logError(ex);
        String title = Model.FIRST_MODEL.getRscString("Error.Title") + " " + 
                Model.FIRST_MODEL.getRscString("Application.FullName") + Model.FIRST_MODEL.getRscString("Application.Version");
        String message = ex.getMessage();
        // An empty or missing message is replaced by the exception class name, so the dialog never
        // shows blank text.
        if (message == null || message.isEmpty()) {
            message = ex.getClass().getSimpleName();
        }
        JOptionPane.showMessageDialog(Model.FIRST_MODEL.getApp().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show a panel as a modal dialog with an OK and Cancel buttons.
     * Will use Java action string for Cancel and OK, but can be changes with "OKButtonText" property.
     *
     * @param parent parent component
     * @param panel panel
     * @return true if dialog was OK
     */
    public static boolean showOkCancelDialog(Component parent, JComponent panel) {
        JPanel panelOkCancel = wrapOkCancel(panel);
        showDialog(parent, panelOkCancel);
        // Read after the modal dialog has closed. Closing without OK or Cancel leaves ACCEPTED
        // null, which counts as false.
        boolean isOK = Boolean.TRUE.equals(panelOkCancel.getClientProperty(WindowUtils.ACCEPTED));
        return isOK;
    }

    /**
     * Wrap a panel with OK and Cancel buttons.
     * Will use Java action string for Cancel and OK, but can be changes with "OKButtonText" property.
     *
     * @param panel
     * @param actions optional actions to be added at the bottom of the panel next to the OK and Cancel buttons
     * @return wrapped panel
     */
    public static JPanel wrapOkCancel(JComponent panel, Action... actions) {
        JPanel panelOkCancel = new JPanel(new BorderLayout());
        panelOkCancel.setName(panel.getName());

        String cancelString = UIManager.getDefaults().getString("OptionPane.cancelButtonText");
        JButton cancelButton = new JButton(cancelString);
        ActionListener cancelAction = e -> {
            panelOkCancel.putClientProperty(WindowUtils.ACCEPTED, Boolean.FALSE);
            // The flag is written on the wrapper, the wrapped panel and the wrapper's JPanel
            // parent, so isApproved works on whichever of them the caller holds.
            panel.putClientProperty(WindowUtils.ACCEPTED, Boolean.FALSE); // To be sure it is saved
            if (panelOkCancel.getParent() instanceof JPanel) {
                ((JPanel)panelOkCancel.getParent()).putClientProperty(WindowUtils.ACCEPTED, Boolean.FALSE);
            }
            SwingUtilities.windowForComponent(panel).dispose();
        };
        cancelButton.addActionListener(cancelAction);

        // An "OKButtonText" client property on the panel replaces the look-and-feel OK text.
        String okString = (String)panel.getClientProperty("OKButtonText");
        if (okString == null) {
            okString = UIManager.getDefaults().getString("OptionPane.okButtonText");
        }
        JButton okButton = new JButton(okString);
        ActionListener okAction = e -> {
            if (!okButton.isEnabled()) {
                return; // The form is not valid
            }
            panelOkCancel.putClientProperty(WindowUtils.ACCEPTED, Boolean.TRUE);
            panel.putClientProperty(WindowUtils.ACCEPTED, Boolean.TRUE); // To be sure it is saved
            if (panelOkCancel.getParent() instanceof JPanel) {
                ((JPanel)panelOkCancel.getParent()).putClientProperty(WindowUtils.ACCEPTED, Boolean.TRUE);
            }
            SwingUtilities.windowForComponent(panel).dispose();
        };
        okButton.addActionListener(okAction);
        // OK follows the panel's "Window.ValidForm", and its tooltip lists the "Window.FormErrors".
        PropertyChangeListener validity = e -> {
            okButton.setEnabled(!Boolean.FALSE.equals(panel.getClientProperty("Window.ValidForm")));
            List<?> errors = (List<?>) panel.getClientProperty("Window.FormErrors");
            okButton.setToolTipText(errors == null ? null : errors.stream().map(String::valueOf).collect(Collectors.joining(" ")).trim());
        };
        panel.addPropertyChangeListener("Window.ValidForm", validity);
        panel.addPropertyChangeListener("Window.FormErrors", validity);
        validity.propertyChange(null);
        // Cleared so a reused panel does not report the result of an earlier dialog.
        panel.putClientProperty(WindowUtils.ACCEPTED, null);

        UIUtils.addShortCut(panelOkCancel, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ESCAPE, 0, "close", cancelAction);
        UIUtils.addShortCut(panelOkCancel, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ENTER, 0, "ok", okAction);
        panelOkCancel.add(panel, BorderLayout.CENTER);
        // Extra actions come first. The "tag cancel" and "tag ok" constraints let MigLayout order
        // the two buttons by the platform's button order.
        JPanel lowerPanel = new JPanel(new MigLayout("nogrid, fillx, aligny 100%, gapy unrel"));
        for (Action action : actions) {
            lowerPanel.add(new JButton(action));
        }
        lowerPanel.add(cancelButton, "tag cancel");
        lowerPanel.add(okButton, "tag ok");
        panelOkCancel.add(lowerPanel, BorderLayout.SOUTH);

        // Copied to the wrapper because showDialog reads title, size and icon from the component
        // it receives.
        panelOkCancel.putClientProperty(WindowUtils.TITLE, panel.getClientProperty(WindowUtils.TITLE));
        panelOkCancel.putClientProperty(WindowUtils.SIZE, panel.getClientProperty(WindowUtils.SIZE));
        panelOkCancel.putClientProperty(WindowUtils.ICON, panel.getClientProperty(WindowUtils.ICON));
        panelOkCancel.setOpaque(panel.isOpaque());
        panelOkCancel.setBackground(panel.getBackground());
        // The border moves to the wrapper so it surrounds the buttons too and is not drawn twice.
        if (panel.getBorder() != null) {
            panelOkCancel.setBorder(panel.getBorder());
            panel.setBorder(null);
        }
        return panelOkCancel;
    }

    /**
     * Check if the dialog was approved.
     * @param panel
     * @return true if approved (click on the ok button)
     */
    public static boolean isApproved(JComponent panel) {
        return Boolean.TRUE.equals(panel.getClientProperty(WindowUtils.ACCEPTED));
    }

    /**
     * Set client property to main component of a window.
     *
     * @param window
     * @param property
     * @param value 
     */
    public static void setProperty(final Window window, String property, Object value) {
        JPanel panel = getPropertyPanel(window);
        if (panel != null) {
            panel.putClientProperty(property, value);
        }
    }

    /**
     * Get a client property from the main component of a window.
     * @param <T>
     * @param window
     * @param property
     * @return property
     */
    public static <T> T getProperty(final Window window, String property) {
        JPanel panel = getPropertyPanel(window);
        if (panel != null) {
            // Unchecked cast: a wrong type only fails where the caller uses the value.
            return (T) panel.getClientProperty(property);
        }
        return null;
    }

    /**
     * Get a JPanel where properties of a window could be used.
     * @param window
     * @return panel or null
     */
    private static JPanel getPropertyPanel(final Window window) {
        // Properties live on the content pane if it is a JPanel, else on its first JPanel child.
        // Other window types have no property panel.
        if (window instanceof JFrame) {
            Container c = ((JFrame)window).getContentPane();
            return findPanel(c);
        }
        if (window instanceof JDialog) {
            Container c = ((JDialog)window).getContentPane();
            return findPanel(c);
        }
        return null;
    }

    /**
     * The container itself if a JPanel, otherwise its first JPanel child.
     * @param container
     * @return JPanel found or null
     */
    private static JPanel findPanel(Container container) {
        if (container instanceof JPanel) {
            return (JPanel) container;
        }
        // Only direct children are searched, and the first JPanel in component order wins.
        for (Component c : container.getComponents()) {
            if (c instanceof JPanel) {
                return (JPanel) c;
            }
        }
        return null;
    }

    /**
     * Return true if the point specified is outside of any monitor
     *
     * @param window
     * @param point
     * @return true if not on any monitor
     */
    public static boolean isOutOfScreen(Window window, Point point) {
        // True when no screen's bounds contain the point.
        if (getScreenBounds(point) == null) {
            return true;
        }
        return false;
    }

    /**
     * Apply properties on a window (frame or dialog) coming from a model and set
     * default title found in that window or set its location relative to the main window.
     *
     * @param model
     * @param window model window
     * @param windowName 
     */
    public static void applyWindowProperties(final Model model, final Window window, final String windowName) {
        // An empty name gives unprefixed keys and always uses saved bounds. Name "Prefs" reads
        // "Prefs.Window.Size".
        String boundKey = windowName.isEmpty() ? "" : windowName + ".";
        boolean useSavedLocationAndSize = windowName.isEmpty() ? true :
                model.getBoolParam(boundKey + REMEMBER_POPUPS_POSITION_AND_SIZE, model.getBoolParam(REMEMBER_POPUPS_POSITION_AND_SIZE, true));
        // Maximized state?
        int extendedState = model.getIntParam(boundKey + MAXIMIZED, -1);
        // Any stored value of 0 or more maximizes in both directions. The default -1 means nothing
        // is stored.
        if (extendedState >= 0 && window instanceof Frame) {
            ((Frame)window).setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        // Size
        String boundSize = model.getParam(boundKey + SIZE);
        // Size precedence: saved model value, then the SIZE client property, then pack.
        if (useSavedLocationAndSize && !boundSize.isEmpty()) {
            window.setSize(StringUtils.toDimension(boundSize));
        } else if (getProperty(window, SIZE) != null) {
            window.setSize((Dimension)getProperty(window, SIZE));
        } else {
            window.pack(); // Not called if sized are saved in model (so call manually later to optimize size)
        }
        // Location
        String boundLocation = model.getParam(boundKey + LOCATION);
        if (useSavedLocationAndSize && !boundLocation.isEmpty()) {
            setLocationIfOnScreen(model, window, StringUtils.toPoint(boundLocation));
        } else if (getProperty(window, LOCATION) != null) {
            setLocationIfOnScreen(model, window, (Point)getProperty(window, LOCATION));
        } else if (getProperty(window, RELATIVE_COMPONENT) != null ||
                windowName.isEmpty()) {
            window.setLocationRelativeTo((Component)getProperty(window, RELATIVE_COMPONENT));
        } else {
            window.setLocationRelativeTo(model.getApp().getMainFrame().getRootPane());
        }
        // Title
        String boundTitle = model.getRscString(boundKey + TITLE);
        if (!boundTitle.isEmpty()) {
            setTitle(window, boundTitle);
        } else if (getProperty(window, TITLE) != null) {
            setTitle(window, (String)getProperty(window, TITLE));
        }
        // Icon
        ImageIcon boundIcon = model.getRscIcon(boundKey + ICON, 16);
        if (boundIcon != null) {
            window.setIconImage(boundIcon.getImage());
        } else if (getProperty(window, ICON) != null) {
            Image icon = (Image)getProperty(window, ICON);
            if (icon instanceof MultiResolutionImage) {
                window.setIconImages(((MultiResolutionImage)icon).getResolutionVariants());
            } else {
                window.setIconImage(icon);
            }
        } else if (!boundKey.isEmpty()) {
            window.setIconImages(model.getApp().getMainFrame().getIconImages());
        }
        // Accessibility
        String accessible = model.getRscString(boundKey + ACCESSIBLE);
        if (!accessible.isEmpty()) {
            window.getAccessibleContext().setAccessibleDescription(accessible);
        }
        if (getProperty(window, DEFAULT_FOCUS) != null) {
            ((JComponent)getProperty(window, DEFAULT_FOCUS)).requestFocusInWindow();
        }

        // Applied after size and location. setUndecorated may dispose and re-show a window that is
        // already visible.
        if (model.getBoolParam(boundKey + ALWAYS_ON_TOP)) {
            window.setAlwaysOnTop(true);
        }
        if (model.getBoolParam(boundKey + UNDECORATED)) {
            WindowUtils.setUndecorated(window, true);
        }
        // Only a saved transparency is applied: 0 would put the border of an undecorated window back.
        int transparency = model.getIntParam(boundKey + TRANSPARENCY, 0);
        if (transparency > 0) {
            applyTransparency(window, transparency);
        }

        // A few useful shortcuts
        if (window instanceof JFrame) {
            // Shift+F12 toggles always-on-top and saves it. Both shortcuts are added for frames
            // only.
            UIUtils.addShortCut(WindowUtils.getRootPane(window), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                    KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK, "alwaysOnTop", e -> {
                        window.setAlwaysOnTop(!window.isAlwaysOnTop());
                        model.setParam(boundKey + ALWAYS_ON_TOP, window.isAlwaysOnTop() + "");
                    });
            // Ctrl+Shift+F12 toggles decorations. Turning them back on resets opacity, so the
            // stored transparency is set to 0 to match.
            UIUtils.addShortCut(WindowUtils.getRootPane(window), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                    KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK, "undecoratedMode", e -> {
                        boolean undecorated = !WindowUtils.isUndecorated(window);
                        WindowUtils.setUndecorated(window, undecorated);
                        model.setParam(boundKey + UNDECORATED, undecorated + "");
                        if (!undecorated) {
                            model.setParam(boundKey + TRANSPARENCY, "0");
                        }
                    });
        }

        // Track the window state changes once all settings are applied
        WindowStateTracker tracker = new WindowStateTracker(model, windowName, window);
        window.addComponentListener(tracker);
        window.addWindowListener(tracker);
    }

    /**
     * Setting the location only if on an existing screen, otherwise centering the window.
     *
     * @param model
     * @param window
     * @param point location
     */
    private static void setLocationIfOnScreen(Model model, Window window, Point point) {
        // A saved location on no current screen is not used. The main frame is centered on screen
        // and other windows over the main frame.
        if (getScreenBounds(point) == null) {
            if (window instanceof MainFrame) {
                window.setLocationRelativeTo(null); // which is natural
            } else { // Small windows are opened near the main frame
                window.setLocationRelativeTo(model.getApp().getMainFrame().getRootPane());
            }
        } else {
            window.setLocation(point);
        }
    }


    /**
     * @return the showing window opened last, or null
     */
    public static Window getLastWindowOpened() {
        Window last = null;
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                last = window;
            }
        }
        return last;
    }

    /**
     * @return the content pane of the window or applet holding the component, or null
     */
    public static Container getContentPane(Component component) {
        RootPaneContainer container = (RootPaneContainer) SwingUtilities.getAncestorOfClass(RootPaneContainer.class, component);
        return container == null ? null : container.getContentPane();
    }

    /**
     * Applies the window properties of the option pane's name to its dialog, placed relative to
     * the parent component.
     */
    public static void applyWindowProperties(Model model, JDialog dialog, JOptionPane optionPane, Component parentComponent) {
        setProperty(dialog, RELATIVE_COMPONENT, parentComponent);
        applyWindowProperties(model, dialog, optionPane.getName());
    }

    /**
     * Closes the window holding the component as its close button would.
     */
    public static void closeWindow(Component component) {
        Window window = SwingUtilities.getWindowAncestor(component);
        if (window != null) {
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        }
    }
}
