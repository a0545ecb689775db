package com.quabelix.ui;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Utility methods for general UI tasks
 *
 */
public final class UIUtils {

    /**
     * CTRL is the primary key modifier for shortcut depending on the platform :
     * "Ctrl" for Windows and "Command" for Mac
     */
    public static final int CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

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
     * True if WM run on CheerpJ
     */
    public static final boolean IS_CHEERPJ = System.getProperty("java.vm.name").startsWith("CheerpJ");

    /**
     * True if UI is scalable
     */
    private static boolean scalable = false;

    /**
     * True if high DPI is detected
     */
    private static Boolean hiDpi = null;

    private UIUtils() {
        // Prevents instantiation
    }

    /**
     * @param tableModel the model used to build the String
     * @return A String representing this table
     */
    public static String tableToString(TableModel tableModel) {
        // The output is a header line followed by one line per row, with tab-separated values.
        // Null cells appear as "null". With no columns, the result is empty, with not even a
        // newline.
        StringBuilder content = new StringBuilder();

        // Header
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            content.append(tableModel.getColumnName(i));
            if (i < tableModel.getColumnCount() - 1) {
                content.append("\t");
            } else {
                content.append("\n");
            }
        }

        // Data
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            for (int j = 0; j < tableModel.getColumnCount(); j++) {
                content.append(String.valueOf(tableModel.getValueAt(i, j)));
                if (j < tableModel.getColumnCount() - 1) {
                    content.append("\t");
                } else {
                    content.append("\n");
                }
            }
        }

        return content.toString();
    }

    /**
     * @return true if a screen with a scale factor greater than 1 is detected.
     */
    public static boolean hasHiDpi() {
        // This is computed on the first call and then cached, so screens attached or rescaled
        // later are not seen. A scale of 1.25 already counts as high DPI.
        if (hiDpi == null) {
            hiDpi = Stream.of(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
                    .map(d -> d.getDefaultConfiguration().getDefaultTransform().getScaleX())
                    .anyMatch(d -> d > 1);
        }
        return hiDpi;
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
     * Shows tool tip of this component immediately and not waited after delay
     *
     * @param component a component with a tooltip to set initial delay to 0
     * before showing it and put initial delay back to its original value
     */
    public static void immediateToolTip(JComponent component) {
        final ToolTipManager ttm = ToolTipManager.sharedInstance();
        // The delay is read once, at registration. mouseExited restores that value, not the one
        // current when the mouse entered.
        int delay = ttm.getInitialDelay();
        component.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseEntered(MouseEvent me) {
                ttm.setInitialDelay(0);
            }

            @Override
            public final void mouseExited(MouseEvent me) {
                ttm.setInitialDelay(delay);
            }
        });
    }

    /**
     * Open component as a internal frame, put it on top right and include it in
     * a desktop pane for easy visualization
     */
    public static JInternalFrame showInternalFrame(JComponent component, JRootPane rootPane) {
        String title;
        if ((title = (String) component.getClientProperty("Window.Title")) == null) {
            title = "";
        }
        // Transparency is a percentage. For example, 80 paints the frame with alpha 0.8 over what
        // lies beneath.
        Integer transparency = (Integer) component.getClientProperty("Window.Transparency");
        JInternalFrame internalFrame = new JInternalFrame(title, true, true, true, true) {
            @Override
            public final void paint(Graphics g) {
                if (transparency != null) {
                    float alpha = transparency / 100f;  //try values between 0 and 1 to see how this affects alpha.
                    ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
                }
                super.paint(g);
            }
        };
        internalFrame.add(component);
        // All internal frames share one desktop pane in the palette layer. It is created on first
        // use and kept sized to the root pane by a resize listener.
        JDesktopPane desktopPane = Stream.of(rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.PALETTE_LAYER))
                .filter(JDesktopPane.class::isInstance)
                .findFirst()
                .map(JDesktopPane.class::cast)
                .orElse(null);
        if (desktopPane == null) {
            JDesktopPane newPane = new JDesktopPane();
            newPane.setOpaque(false);
            newPane.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
            newPane.setBounds(0, 0, rootPane.getWidth(), rootPane.getHeight());
            rootPane.addComponentListener(new ComponentAdapter() {
                @Override
                public final void componentResized(ComponentEvent e) {
                    newPane.setBounds(0, 0, rootPane.getWidth(), rootPane.getHeight());
                }
            });
            rootPane.getLayeredPane().add(newPane, JLayeredPane.PALETTE_LAYER, 0);
            desktopPane = newPane;
        }
        desktopPane.add(internalFrame);
        desktopPane.setVisible(true);
        // pack must run before setLocation so the frame's width is known. The frame is placed 10
        // pixels from the right edge and 25 from the top.
        internalFrame.pack();
        internalFrame.setLocation(desktopPane.getWidth() - internalFrame.getWidth() - 10, 25);
        internalFrame.setVisible(true);
        final JDesktopPane desktop = desktopPane;
        internalFrame.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public final void internalFrameClosed(InternalFrameEvent e) {
                // The shared pane is hidden once its last frame is closed. Showing another frame
                // makes it visible again.
                if (desktop.getAllFrames().length == 0) {
                    desktop.setVisible(false);
                }
            }
        });
        return internalFrame;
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
     * Shows the panel within a window
     *
     * @param title the title
     * @param panelCreator the panel's creator as lambda function
     */
    public static <T extends JComponent> void showInWindow(String title, Supplier<T> panelCreator) {
        Consumer<JComponent> showWindow = comp -> {
            JFrame frame = new JFrame(title);
            frame.add(comp);
            frame.pack();
            frame.setLocationRelativeTo(null);
            // Setting the "Exit" client property to Boolean.TRUE on the panel makes closing this
            // window end the JVM. Otherwise the window is only disposed.
            frame.setDefaultCloseOperation(Boolean.TRUE.equals(comp.getClientProperty("Exit")) ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
        };

        // In both branches the panel is created and shown on the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            showWindow.accept(panelCreator.get());
        } else {
            SwingUtilities.invokeLater(() -> showWindow.accept(panelCreator.get()));
        }
    }

    /**
     * @param icon the icon to get the image from
     * @return the image from the icon
     */
    public static Image toImage(Icon icon) {
        // Other icons are painted at their own size into an ARGB image, with a null component. A
        // zero width or height makes the BufferedImage constructor throw.
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }
        // Paint the icon into a new image
        BufferedImage image
                = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();

        return image;
    }

    /**
     * @return true is scalable, generally after call to defineUiScale
     * @see #defineUiScale
     */
    public static boolean isScalable() {
        return scalable;
    }

    /**
     * Defines scaling of the User Interface
     *
     * @param appClass the main class of the app to launch
     * @param args the arguments of the application
     */
    public static void defineUiScale(Class appClass, String... args) {
        // This is set before any early return, so isScalable is true even when no scale is found.
        scalable = true;
        // Check if scaling is set in args
        for (String arg : args) {
            // Only the first -UiScale argument counts, and it overrides the file. "-UiScale=1.5"
            // yields "1.5" because the option name and the one character after it are skipped.
            if (arg.startsWith("-UiScale")) {
                applyUiScale(arg.substring("UiScale".length() + 2));
                return;
            }
        }

        // Get data directory path then UiScale file and read it
        File appPath = IOUtils.getAppDirectory();
        // Under a Snap install path, the scale file is never read.
        if (appPath.getAbsolutePath().contains("/snap/")) {
            return; // Do not change scale in Snap
        }
        // Portable mode, from the argument or a .portable marker in the app directory, reads
        // .UiScale from the app directory instead of the per-app data directory.
        boolean isPortable = List.of(args).contains("-Portable") || new File(appPath, ".portable").exists();
        File directory = isPortable ? appPath : IOUtils.getDataDirectory(appClass.getSimpleName());
        File uiScaleFile = new File(directory, ".UiScale");
        if (uiScaleFile.exists()) {
            try {
                String zoomStr = Files.readString(uiScaleFile.toPath());
                applyUiScale(zoomStr);
            } catch (IOException e) {
                // Logs are pointed at the same directory before the read error is logged.
                LogManager.setLogsDirectory(directory);
                LogManager.logError(e);
            }
        }
    }

    private static void applyUiScale(String uiScaleStr) {
        // The value must parse as a double. A NumberFormatException is not caught here. Synthetica
        // receives a percentage, e.g. 1.5 gives "150". sun.java2d.uiScale only takes effect if it
        // is set before AWT initializes.
        double zoom = Double.parseDouble(uiScaleStr.trim());
        System.setProperty("sun.java2d.uiScale", String.valueOf(zoom));
        UIManager.put("Synthetica.scaleFactor", String.valueOf((int) (zoom * 100)));
    }

    /**
     * Zoom a buffered image
     */
    public static BufferedImage zoom(BufferedImage image, double scale) {
        AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
        BufferedImageOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
        // Sizes are truncated, so a 101-pixel side at scale 0.5 becomes 50. The result keeps the
        // source image's type, or is ARGB for a custom type, which cannot be created.
        BufferedImage result = new BufferedImage((int) (image.getWidth() * scale),
                (int) (image.getHeight() * scale), image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        op.filter(image, result);
        g.dispose();
        return result;
    }

    /**
     * Get the text of a component, could be a JLabel, AbstractButton or
     * JTextComponent
     *
     * @param component the component to get the text of
     * @return the text it contains or "" if there is no text property
     */
    public static String getText(Component component) {
        if (component instanceof JLabel) {
            return ((JLabel) component).getText();
        }
        if (component instanceof AbstractButton) {
            return ((AbstractButton) component).getText();
        }
        if (component instanceof JTextComponent) {
            return ((JTextComponent) component).getText();
        }
        return "";
    }

    /**
     * Set the text of a component, can be a JLabel, AbstractButton or
     * JTextComponent
     *
     * @param component the component to set the text of
     * @param text the text to set
     */
    public static void setText(Component component, String text) {
        if (component instanceof JLabel) {
            ((JLabel) component).setText(text);
        }
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).setText(text);
        }
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(text);
        }
    }

    /**
     * Set raised lowered border to the component
     */
    public static void setRaisedLoweredBorder(JComponent comp) {
        comp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createLoweredBevelBorder()));
    }

    /**
     * @return the first parent of type clazz over JComponent child
     */
    public static <T extends Container> T getParent(JComponent child, Class<T> clazz) {
        if (clazz.isInstance(child)) {
            return (T) child;
        }

        Container comp = child.getParent();
        while (comp != null) {
            if (clazz.isInstance(comp)) {
                return (T) comp;
            }
            comp = comp.getParent();
        }
        return null;
    }
}
