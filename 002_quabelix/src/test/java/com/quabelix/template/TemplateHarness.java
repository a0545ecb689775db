/*
 * Starts the Template program through its main method on a background thread, waits for its
 * windows to appear and drives them from test code. Almost every helper runs its work on the event
 * dispatch thread through onEdt or invokeAndWait. await polls such a call until it yields
 * something other than null or false. reset clears the state that tests share: open windows, the
 * settings file in the data directory, its error copy, the browser log and the stored choice of
 * settings file. seed and saved write and read that same settings file, and clicks are queued with
 * invokeLater so that a click opening a modal dialog cannot block the test thread.
 */
package com.quabelix.template;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.io.IOUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import vendorsite.VendorServer;

/**
 * Starts Template as its users do (its main) and finds and drives its windows.
 */
public final class TemplateHarness {

    /**
     * Data directory of the program; INI inside it is the settings file that seed writes and saved
     * reads.
     */
    public static final File DATA = IOUtils.getDataDirectory("Template");
    public static final File INI = new File(DATA, "Template.ini");
    /**
     * The BROWSER_LOG environment variable must be set: new File(null) throws, and this class
     * would then fail to initialise.
     */
    public static final File BROWSER_LOG = new File(System.getenv("BROWSER_LOG"));

    static {
        // Made before any HTTPS connection, so that the JVM's trust store holds it.
        try {
            VendorServer.makeCertificate(new File("vendor-certificates"));
        } catch (Exception e) {
            // A failure here aborts class initialisation, so no test that uses the harness runs
            // without the certificate.
            throw new IllegalStateException(e);
        }
    }

    private TemplateHarness() {
    }

    /** Closes every window and forgets the saved settings, the chosen settings file and the browser calls. */
    public static void reset() throws Exception {
        // Disposes on the event thread and waits, so the next test starts with no windows open.
        // Disposed windows can still be listed by Window.getWindows, which is why every search
        // below also requires isShowing.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        // Each delete just returns false when the file is absent, so reset also works on an
        // already clean state.
        INI.delete();
        new File(DATA, "Template_error.ini").delete();
        BROWSER_LOG.delete();
        // Drops the remembered choice of settings file under Template's package node, so that one
        // test's choice does not carry into the next.
        Preferences.userNodeForPackage(Template.class).remove(Model.SETTING_FILE);
    }

    /** Saved settings of an earlier run; by default the licence is accepted and no tip is shown. */
    public static void seed(String... lines) throws Exception {
        // The two defaults come first, so a caller's line with the same key overrides them when
        // read with Properties.load, which keeps the last value. For example,
        // seed("ShowTipOfTheDay=true") writes false and then true, and loads as true.
        Files.writeString(INI.toPath(), "Application.LicenseAccepted=true\nShowTipOfTheDay=false\n" + String.join("\n", lines) + "\n");
    }

    /**
     * Throws NoSuchFileException when the settings file does not exist, for example after reset
     * and before the program has saved.
     */
    public static Properties saved() throws Exception {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(INI.toPath())) {
            p.load(in);
        }
        return p;
    }

    /** Runs Template.main in the background and returns the model of the window it shows. */
    public static Model start(String... args) throws Exception {
        // Frames listed before the start are excluded, so a MainFrame left from an earlier start
        // in the same test is never taken for the new one.
        List<Frame> before = List.of(Frame.getFrames());
        Thread main = new Thread(() -> Template.main(args));
        // Daemon, so a main that never returns cannot keep the JVM alive.
        main.setDaemon(true);
        main.start();
        MainFrame frame = await(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainFrame && f.isShowing() && !before.contains(f)) {
                    return (MainFrame) f;
                }
            }
            return null;
        });
        // Waits up to 20 seconds for main to return, then goes on either way, because the frame is
        // already showing.
        main.join(20000);
        return frame.getModel();
    }

    /**
     * Up to 200 polls 50 ms apart, about ten seconds, with each poll run on the event thread. A
     * result of null or Boolean.FALSE means "not yet". An exception thrown by value is not
     * retried; it leaves at once through onEdt.
     */
    public static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            T result = onEdt(value);
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("waited in vain");
    }

    public static void awaitTrue(BooleanSupplier condition) throws Exception {
        // Maps false to null so that await keeps polling; the Boolean it returns is dropped.
        await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    public static <T> T onEdt(Callable<T> value) throws Exception {
        // Calls directly on the event thread, because invokeAndWait throws when it is called from
        // that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return value.call();
        }
        // One-element arrays carry the result and any exception out of the Runnable. The exception
        // is rethrown on the calling thread as it was, not wrapped.
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = value.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static void edt(Runnable r) throws Exception {
        // Unlike onEdt, this must not be called from the event thread, and exceptions from r
        // arrive wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test((T) c)) {
                return (T) c;
            }
            T found = c instanceof Container ? find((Container) c, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The showing dialog holding a component of the type. */
    public static <T extends Component> T awaitInDialog(Class<T> type) throws Exception {
        return await(() -> {
            for (Window w : Window.getWindows()) {
                T found = w instanceof JDialog && w.isShowing() ? find(w, type, c -> true) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    public static AbstractButton button(Container root, String text) {
        // Exact match on the button text; null when no button matches.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Clicks the button of the showing dialog titled title. */
    public static void clickInDialog(String title, String text) throws Exception {
        AbstractButton b = await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    // The first showing dialog with the title is taken; if its button is not there
                    // yet, the null result makes await poll again.
                    return button(w, text);
                }
            }
            return null;
        });
        // Queued and not waited for: doClick on a button that opens a modal dialog would block
        // until that dialog closes.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Runs a call that opens a modal dialog later on the event thread; its result, or its exception, arrives in the reference. */
    public static java.util.concurrent.atomic.AtomicReference<Object> later(Callable<?> call) {
        // Starts as the string "pending", so a caller can tell "no result yet" apart from a call
        // that returned null.
        java.util.concurrent.atomic.AtomicReference<Object> result = new java.util.concurrent.atomic.AtomicReference<>("pending");
        SwingUtilities.invokeLater(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // The exception itself becomes the value, so a caller must check its type.
                result.set(e);
            }
        });
        return result;
    }

    public static String browsed() throws Exception {
        // An empty string when nothing has been logged yet, so contains checks simply fail until
        // the log is written.
        return BROWSER_LOG.exists() ? Files.readString(BROWSER_LOG.toPath()) : "";
    }

    public static void assertBrowsed(String url) throws Exception {
        // Polls until the log holds the url; a failed read counts as "not yet".
        awaitTrue(() -> {
            try {
                return browsed().contains(url);
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(browsed().contains(url));
    }
}
