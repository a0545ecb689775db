/*
 * Exercises the ui package's helpers from the caller's side. Blocking dialogs are opened on a
 * second thread through later, then answered by driving their buttons and fields on the event
 * thread. Window listeners are fed bounds and events and checked through model parameters, while
 * the menu, full-screen, image, font, colour and background-task helpers are called directly and
 * judged by their returned values. The first four tests call seed then start to get a Model before
 * touching the ui. awaitResult, dialogHolding and enter let a test wait for an answer, find the
 * dialog showing a prompt, and submit a field as a key press would.
 */
package com.quabelix.ui;

import static com.quabelix.template.TemplateHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.template.Template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GraphicsEnvironment;
import java.awt.RadialGradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The ui package's dialogs, window tracking, menus, full screen, graphics, fonts, colours and
 * background tasks, used by a caller.
 */
@Timeout(90)
class UiTest {

    /**
     * Running as both BeforeEach and AfterEach means each test begins and ends from whatever state
     * reset restores.
     */
    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        reset();
    }

    /**
     * Polls through awaitTrue until the reference holds something other than the marker string
     * "pending", then returns that value.
     */
    static Object awaitResult(AtomicReference<Object> result) throws Exception {
        awaitTrue(() -> !"pending".equals(result.get()));
        return result.get();
    }

    /**
     * Searches every window for a showing JDialog that contains a JLabel or a JTextArea whose text
     * equals the given prompt exactly; null means no match yet.
     */
    static JDialog dialogHolding(String text) throws Exception {
        return await(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                // A match on either component counts, so prompts rendered as a label and prompts
                // rendered as a text area are both found.
                if (w instanceof JDialog && w.isShowing() && (find(w, JLabel.class, l -> text.equals(l.getText())) != null
                        || find(w, JComponent.class, c -> c instanceof JTextArea && ((JTextArea) c).getText().equals(text)) != null)) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    /** Presses Enter in the field, as the keyboard does. */
    static void enter(JTextField field) {
        // Looks up the action the field's own input map binds to a plain Enter stroke and runs it
        // with a synthetic event, so Enter handling fires without the field needing focus.
        Object name = field.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        field.getActionMap().get(name).actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "enter"));
    }

    @Test
    void dialogUtilsAskAndReturnTheAnswers() throws Exception {
        seed();
        // This Model, built from the started one with the name Dialogs, is the owner of each
        // dialog here, and the checkbox answer is later read back from its parameters.
        Model dialogs = new Model(start(), "Dialogs");
        // showMessage blocks until answered, so it runs through later; for key Ask with argument
        // points the prompt shown is "Save points?" and the title "Question".
        AtomicReference<Object> ask = later(() -> DialogUtils.showMessage(dialogs, "Ask", "points").getValue());
        JDialog question = dialogHolding("Save points?");
        assertEquals("Question", question.getTitle());
        edt(() -> button(question, "Yes").doClick());
        assertEquals(JOptionPane.YES_OPTION, awaitResult(ask));

        JPanel unnamed = new JPanel();
        AtomicReference<Object> plain = later(() -> WindowUtils.showDialog(dialogs, unnamed));
        // Waits for either the panel to show or the call to return, so an early return cannot hang
        // the test; disposing the panel's window then lets showDialog yield the JDialog it built.
        awaitTrue(() -> unnamed.isShowing() || !"pending".equals(plain.get()));
        edt(() -> SwingUtilities.getWindowAncestor(unnamed).dispose());
        assertTrue(awaitResult(plain) instanceof JDialog);

        // The validator maps text to a key: text with a space gives NoSpace, anything else the
        // empty string, which counts as valid.
        AtomicReference<Object> name = later(() -> DialogUtils.showInputDialog(dialogs, "Name", t -> t.contains(" ") ? "NoSpace" : ""));
        JDialog input = dialogHolding("Your name:");
        JTextField nameField = onEdt(() -> find(input, JTextField.class, f -> true));
        // OK starts disabled while the field is empty, here and in the null-validator case below.
        assertFalse(button(input, "OK").isEnabled());
        edt(() -> nameField.setText("Ann Lee"));
        // With "Ann Lee" both Enter and clicking OK leave the dialog open, and the NoSpace key
        // appears as the OK button's tooltip "No space, please.".
        edt(() -> enter(nameField));
        edt(() -> button(input, "OK").doClick());
        assertTrue(input.isShowing());
        assertEquals("No space, please.", button(input, "OK").getToolTipText());
        edt(() -> nameField.setText("Ann"));
        // Once the text is valid, Enter alone closes the dialog and the text becomes the result.
        edt(() -> enter(nameField));
        assertEquals("Ann", awaitResult(name));
        // With a null validator any non-empty text, such as 42, is accepted.
        AtomicReference<Object> free = later(() -> DialogUtils.showInputDialog(dialogs, "Name", null));
        JDialog input2 = dialogHolding("Your name:");
        JTextField freeField = onEdt(() -> find(input2, JTextField.class, f -> true));
        assertFalse(button(input2, "OK").isEnabled());
        edt(() -> freeField.setText("42"));
        edt(() -> enter(freeField));
        assertEquals("42", awaitResult(free));

        AtomicReference<Object> lines = later(() -> DialogUtils.showTextAreaDialog(dialogs, "Lines", null));
        JDialog area = dialogHolding("Some lines:");
        // The area's content comes back split into lines, so one and two separated by a newline
        // give a two-element list.
        edt(() -> find(area, JTextArea.class, t -> true).setText("one\ntwo"));
        edt(() -> button(area, "OK").doClick());
        assertEquals(List.of("one", "two"), awaitResult(lines));

        AtomicReference<Object> confirm = later(() -> DialogUtils.showCheckboxDialog(dialogs, "Confirm"));
        JDialog check = dialogHolding("Are you sure?");
        // Ticking "Yes, sure" then OK yields TRUE, and the answer is also stored as the string
        // true under the key Confirm.
        edt(() -> find(check, JCheckBox.class, c -> c.getText().equals("Yes, sure")).doClick());
        edt(() -> button(check, "OK").doClick());
        assertEquals(Boolean.TRUE, awaitResult(confirm));
        assertEquals("true", dialogs.getParam("Confirm"));

        AtomicReference<Object> pick = later(() -> DialogUtils.showComboBoxDialog(dialogs, "Pick", List.of("blue", "red")));
        JDialog combo = dialogHolding("Choose a colour:");
        // Choices are displayed capitalised, so item 1 shows Red, yet the raw value red is what
        // the call returns.
        assertEquals("Red", onEdt(() -> find(combo, JComboBox.class, c -> true).getItemAt(1)));
        edt(() -> find(combo, JComboBox.class, c -> true).setSelectedIndex(1));
        edt(() -> button(combo, "OK").doClick());
        assertEquals("red", awaitResult(pick));

        // A null owner is accepted; the label text doubles as the prompt used to locate the
        // dialog.
        AtomicReference<Object> ok = later(() -> DialogUtils.showOkCancelDialog(null, "Details", "A label", new JTextField("x")));
        JDialog details = dialogHolding("A label");
        edt(() -> button(details, "OK").doClick());
        assertEquals(Boolean.TRUE, awaitResult(ok));
    }

    @Test
    void windowStateListenerSavesTheBoundsOfATrackedWindow() throws Exception {
        seed();
        Model model = start();
        JDialog dialog = onEdt(() -> new JDialog(model.getApp().getMainFrame()));
        edt(() -> {
            // The listener, keyed Probe, is attached as both component and window listener; after
            // closing, the bounds set here read back as 60,70 under Probe.Window.Location and
            // 210,160 under Probe.Window.Size.
            WindowStateListener listener = new WindowStateListener(model, "Probe", dialog, true);
            dialog.addComponentListener(listener);
            dialog.addWindowListener(listener);
            dialog.setBounds(60, 70, 210, 160);
            dialog.setVisible(true);
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        });
        assertEquals("60,70", model.getParam("Probe.Window.Location"));
        assertEquals("210,160", model.getParam("Probe.Window.Size"));
    }

    @Test
    void visibleTimeOfTheMainFrameCountsAnActivePeriodOnce() throws Exception {
        seed();
        Model model = start();
        java.awt.Frame frame = model.getApp().getMainFrame();
        // The listener's methods are then called directly instead of through real focus changes,
        // so one event object serves all three calls.
        WindowStateListener listener = onEdt(() -> new WindowStateListener(model, "", frame, false));
        WindowEvent event = new WindowEvent(frame, WindowEvent.WINDOW_DEACTIVATED);
        edt(() -> listener.windowActivated(event));
        // Sleeping just over a second makes the active period long enough that
        // Application.VisibleTime reaches at least 1 after deactivation.
        Thread.sleep(1100);
        edt(() -> listener.windowDeactivated(event));
        String deactivated = model.getParam("Application.VisibleTime");
        assertTrue(Integer.parseInt(deactivated) >= 1, deactivated);
        // Closing after deactivation must not count the same period again, so the stored value
        // stays unchanged.
        edt(() -> listener.windowClosed(event));
        assertEquals(deactivated, model.getParam("Application.VisibleTime"));
    }

    @Test
    void menusRegisterShortcutsAndCopyIntoPopups() throws Exception {
        seed();
        Model model = start();
        // A one-element array lets the anonymous action count its runs, since a captured local int
        // cannot be reassigned.
        int[] runs = new int[1];
        Action save = new AbstractAction("Save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                runs[0]++;
            }
        };
        // Action.DEFAULT carries the name Save, which is the entry checked in the action map after
        // unregistering.
        save.putValue(Action.DEFAULT, "Save");
        save.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(new JMenuItem(save));
        JMenu recent = new JMenu("Recent");
        recent.add(new JMenuItem("a.txt"));
        file.add(recent);
        bar.add(file);
        JPanel content = new JPanel();
        // With true the Ctrl+S accelerator from the bar is bound in the content's focused-window
        // input map, so running the mapped action reaches the menu's Action once; with false no
        // Save entry remains.
        MenuUtils.registerShortcuts(content, bar, true);
        Object name = content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
        content.getActionMap().get(name).actionPerformed(null);
        assertEquals(1, runs[0]);
        MenuUtils.registerShortcuts(content, bar, false);
        assertNull(content.getActionMap().get("Save"));

        // The popup holds a copy of File whose first item shares the same Action object and whose
        // Recent submenu keeps its a.txt item.
        JPopupMenu popup = MenuUtils.toPopupMenu(bar);
        JMenu copy = (JMenu) popup.getComponent(0);
        assertEquals("File", copy.getText());
        assertEquals(save, copy.getItem(0).getAction());
        assertEquals("a.txt", ((JMenu) copy.getItem(1)).getItem(0).getText());
        // The bar's own Recent submenu still holds its one item, so copying leaves the original
        // menus intact.
        assertEquals(1, bar.getMenu(0).getItem(1) instanceof JMenu ? ((JMenu) bar.getMenu(0).getItem(1)).getItemCount() : 0);

        // Shift and Alt together with the context-menu key are recognised as a request to show a
        // menu.
        KeyEvent showMenu = new KeyEvent(content, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK,
                KeyEvent.VK_CONTEXT_MENU, KeyEvent.CHAR_UNDEFINED);
        assertTrue(MenuUtils.isShowMenuEvent(showMenu));
        // Showing the popup for this event gives a visible menu with two components.
        JPopupMenu shown = onEdt(() -> MenuUtils.showPopupMenu(showMenu, model.getApp()));
        assertTrue(shown.isVisible());
        assertEquals(2, shown.getComponentCount());
        edt(() -> shown.setVisible(false));
    }

    @Test
    void fullScreenFrameCoversTheScreenAndEscapeClosesIt() throws Exception {
        JFrame frame = onEdt(FullScreenUtils::createFullScreenFrame);
        edt(() -> frame.setVisible(true));
        Dimension screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getSize();
        // The size may settle after setVisible returns, so the test waits until it equals the
        // default screen's bounds.
        awaitTrue(() -> frame.getSize().equals(screen));
        assertTrue(frame.isUndecorated());
        // Runs the action bound to Escape in the root pane's focused-window map; afterwards the
        // frame is no longer displayable.
        edt(() -> frame.getRootPane().getActionMap().get(frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))).actionPerformed(null));
        assertFalse(frame.isDisplayable());
        // getDefaultScreen gives the default device's index within the device array, expected here
        // to be 0.
        assertEquals(0, FullScreenUtils.getDefaultScreen(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices(),
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()));
    }

    @Test
    void graphicsScalesDarkensAndMeasuresImages() throws Exception {
        BufferedImage image = GraphicsUtils.createImage(40, 20, false);
        image.getGraphics().setColor(Color.WHITE);
        image.getGraphics().fillRect(0, 0, 40, 20);
        // getSmartScaledInstance fits the longer side to 10, so the 40 by 20 image ends with 10 as
        // its largest dimension.
        BufferedImage scaled = GraphicsUtils.getSmartScaledInstance(image, 10);
        assertEquals(10, Math.max(scaled.getWidth(), scaled.getHeight()));
        assertEquals(new Dimension(20, 10), new Dimension(GraphicsUtils.getScaledInstance(image, 20, 10, null, true).getWidth(), 10));
        BufferedImage white = GraphicsUtils.createImage(2, 2, true);
        white.setRGB(0, 0, Color.WHITE.getRGB());
        // darken pulls a white pixel's red below 255; withTransparency at 50 drops alpha below
        // 255, where the unsigned shift by 24 isolates the alpha byte.
        assertTrue(new Color(GraphicsUtils.darken(white).getRGB(0, 0)).getRed() < 255);
        assertTrue((GraphicsUtils.withTransparency(white, 50).getRGB(0, 0) >>> 24) < 255);
        File png = Files.createTempFile("size", ".png").toFile();
        ImageIO.write(image, "png", png);
        // getImageSize reads the dimensions back from the PNG file written above, giving 40 by 20.
        assertEquals(new Dimension(40, 20), GraphicsUtils.getImageSize(png));
        // max works per axis: widths 40 and 5 with heights 10 and 30 give 40 by 30.
        assertEquals(new Dimension(40, 30), GraphicsUtils.max(new Dimension(40, 10), new Dimension(5, 30)));
    }

    @Test
    void fontsAreEncodedResizedAndChosen() throws Exception {
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 14);
        // With true the encoding joins the font name, the style in capitals and the size with
        // hyphens, e.g. a bold 14 point font ends in -BOLD-14.
        assertEquals(font.getFontName() + "-BOLD-14", FontUtils.encodeFont(font, true));
        JLabel label = new JLabel("text");
        FontUtils.makeBold(label);
        assertTrue(label.getFont().isBold());
        FontUtils.makePlain(label);
        assertFalse(label.getFont().isBold());
        FontUtils.makeSize(label, 20f);
        assertEquals(20f, label.getFont().getSize2D());
        // Measured width grows with the text, so a longer string is wider than one letter in the
        // same font.
        assertTrue(FontUtils.getTextSize("wide text", font).width > FontUtils.getTextSize("w", font).width);
        Template.class.getName(); // the icon fonts are registered by the application class
        new Template();
        JComboBox<Font> chooser = FontUtils.fontChooser();
        assertTrue(FontUtils.selectFont(chooser, Font.DIALOG));
        // The chooser's selection may apply later than selectFont returns true, so the test waits
        // for the Dialog family to become selected.
        awaitTrue(() -> Font.DIALOG.equals(((Font) chooser.getSelectedItem()).getFamily()));
    }

    @Test
    void coloursAndPaintsAreReadFromTheirText() {
        assertEquals(Color.RED, ColorUtils.stringToColor("#ff0000"));
        // Alpha is written first as #aarrggbb, so alpha 128 becomes 80; the true flag makes
        // stringToColor read that alpha back.
        assertEquals("#80ff0000", ColorUtils.colorToString(new Color(255, 0, 0, 128)));
        assertEquals(new Color(255, 0, 0, 128), ColorUtils.stringToColor("#80ff0000", true));
        assertEquals(List.of(Color.RED, Color.BLUE), ColorUtils.stringToColors("#ff0000", "#0000ff"));
        assertTrue(ColorUtils.isDark(Color.BLACK, 0.5));
        assertFalse(ColorUtils.isDark(Color.WHITE, 0.5));
        Color between = ColorUtils.getInBetween(Color.RED, Color.BLUE, 0.5);
        // Halfway between red and blue puts both channels near 127, allowing one step of rounding
        // either way.
        assertTrue(Math.abs(between.getRed() - 127) <= 1 && Math.abs(between.getBlue() - 127) <= 1, between.toString());
        // Two comma-separated colours give a linear gradient, accepted as either GradientPaint or
        // LinearGradientPaint.
        assertTrue(ColorUtils.stringToPaint(new Dimension(10, 10), "#ff0000,#0000ff") instanceof GradientPaint
                || ColorUtils.stringToPaint(new Dimension(10, 10), "#ff0000,#0000ff") instanceof java.awt.LinearGradientPaint);
        assertTrue(ColorUtils.getRadialGradient("50x50", new Dimension(10, 10), "#ff0000", "#0000ff") instanceof RadialGradientPaint);
        String[] eleven = new String[11];
        java.util.Arrays.fill(eleven, "#ff0000");
        // getRadialGradient accepts eleven stops as well as two, and stringToGradient turns a
        // leading 20%x20% term into a radial paint.
        assertTrue(ColorUtils.getRadialGradient("20x20", new Dimension(10, 10), eleven) instanceof RadialGradientPaint);
        assertTrue(ColorUtils.stringToGradient(new Dimension(10, 10), "20%x20%,#ff0000,#0000ff") instanceof RadialGradientPaint);
        // getAngle maps the compass letter N to 90 and a degree string such as 30° to its number.
        assertEquals(90, ColorUtils.getAngle("N"));
        assertEquals(30, ColorUtils.getAngle("30°"));
        // A colour with alpha 00 is transparent, while an empty string is not.
        assertTrue(ColorUtils.isTransparent("#00ffffff"));
        assertFalse(ColorUtils.isTransparent(""));
    }

    @Test
    void backgroundTasksReportTheirResultAndProgress() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The supplier's 42 reaches the consumer, and getValue returns that same finished value
        // from the worker.
        SwingWorker<Integer, ?> worker = AsyncUIUtils.processInBackground(() -> 6 * 7, result::set);
        awaitTrue(() -> Integer.valueOf(42).equals(result.get()));
        assertEquals(42, AsyncUIUtils.getValue(worker));
        AtomicReference<Object> failure = new AtomicReference<>();
        // With a third consumer, the exception thrown by the task is handed there; the test only
        // waits until some failure arrives.
        AsyncUIUtils.processInBackground(() -> {
            throw new IllegalStateException("no");
        }, result::set, failure::set);
        awaitTrue(() -> failure.get() != null);
        JProgressBar bar = new JProgressBar();
        SwingWorker<Void, Void> steps = new SwingWorker<>() {
            @Override
            protected Void doInBackground() {
                setProgress(40);
                return null;
            }
        };
        // Only 40 is reported, yet the bar is expected to reach 100, so linking fills it once the
        // task ends.
        AsyncUIUtils.link(steps, bar);
        steps.execute();
        awaitTrue(() -> bar.getValue() == 100);
        // A task that ends before its listeners hear of its start: the consumer runs once.
        java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.atomic.AtomicBoolean doneHeard = new java.util.concurrent.atomic.AtomicBoolean();
        SwingWorker<Integer, Void> fast = new SwingWorker<>() {
            @Override
            protected Integer doInBackground() {
                return 1;
            }
        };
        AsyncUIUtils.whenDone(fast, v -> runs.incrementAndGet());
        // Added after whenDone, this listener records whether a DONE state change was delivered.
        fast.getPropertyChangeSupport().addPropertyChangeListener("state", e -> doneHeard.compareAndSet(false, e.getNewValue() == SwingWorker.StateValue.DONE));
        // SwingWorker delivers its property changes on the event thread, so spinning there until
        // the state is DONE holds back the start notice until the task has already finished;
        // whenDone must still run its consumer exactly once.
        SwingUtilities.invokeLater(() -> {
            while (fast.getState() != SwingWorker.StateValue.DONE) {
                Thread.onSpinWait();
            }
        });
        fast.execute();
        awaitTrue(doneHeard::get);
        assertEquals(1, runs.get());
    }
}
