/*
 * Drives the settings dialog of a running Template through its Swing components, one section per
 * test, and checks both the model parameters each control writes and what a fresh start reads
 * back. A VendorServer started once for the class, on a port the system picks, answers feedback,
 * anonymous data and update checks when the settings send requests through it as proxy. The
 * helpers open a section, find components by type and order, and answer dialogs; modal windows are
 * opened with invokeLater so the test thread stays free to answer them.
 */
package com.quabelix.template;

import static com.quabelix.template.TemplateHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.io.ConnectionManager;
import com.quabelix.model.Model;
import com.quabelix.ui.settings.SettingsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.Authenticator;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import vendorsite.VendorServer;

/**
 * The settings dialog's sections and the vendor services they reach, from the running Template,
 * against the vendor server stand-in on a free loopback port.
 */
@Timeout(90)
class SettingsTest {

    /**
     * Folder the server answers from; the update test writes version.txt and changes.txt into it.
     */
    static File files;
    static VendorServer server;

    @BeforeAll
    static void startVendorServer() throws Exception {
        files = Files.createTempDirectory("vendor").toFile();
        // Port 0 lets the system choose a free port, which viaStandIn later reads back through
        // getPort.
        server = new VendorServer(files, new File("vendor-certificates"), 0);
    }

    @AfterAll
    static void stopVendorServer() throws Exception {
        server.close();
    }

    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        reset();
        edt(() -> {
            try {
                // The look is process-wide and some tests switch it, so Metal is set back before
                // and after each test.
                UIManager.setLookAndFeel(new MetalLookAndFeel());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // English keeps the titles and labels the tests look for, and undoes the translation
        // test's switch to French.
        Locale.setDefault(Locale.ENGLISH);
        for (String p : new String[] { "http.proxyHost", "https.proxyHost", "http.proxyPort", "https.proxyPort", "http.proxyUser",
                "https.proxyUser", "http.proxyPassword", "https.proxyPassword", "http.nonProxyHosts", "https.nonProxyHosts" }) {
            // The connection test sets these JVM proxy properties; clearing them keeps any later
            // start from inheriting them.
            System.clearProperty(p);
        }
    }

    /** The program's settings pointing its proxy at the stand-in. */
    static String[] viaStandIn() {
        // Settings arguments for seed that send requests through the server as proxy, using the
        // port it actually got.
        return new String[] { "ProxyType=server", "ProxyHost=127.0.0.1", "ProxyPort=" + server.getPort(), "NonProxyHosts=localhost" };
    }

    /** Opens File > Settings on the section titled title. */
    static Container section(Model model, String title) throws Exception {
        // The action opens a modal dialog, so it is queued with invokeLater inside edt; edt then
        // returns at once instead of blocking until the dialog closes.
        edt(() -> SwingUtilities.invokeLater(() -> model.getActionContext().getAction("Settings").actionPerformed(
                new ActionEvent(model.getApp().getMainFrame(), ActionEvent.ACTION_PERFORMED, "Settings"))));
        SettingsPanel settings = awaitInDialog(SettingsPanel.class);
        JList<?> list = onEdt(() -> find(settings, JList.class, l -> true));
        edt(() -> list.setSelectedValue(title, true));
        // Sections sit in a CardLayout panel and carry their title as the Title client property;
        // the one shown is the visible child, and null keeps await polling until the switch is
        // done.
        return await(() -> {
            for (Component c : find(settings, JPanel.class, p -> p.getLayout() instanceof java.awt.CardLayout).getComponents()) {
                if (c.isVisible() && title.equals(((JComponent) c).getClientProperty("Title"))) {
                    return (Container) c;
                }
            }
            return null;
        });
    }

    /** Answers the showing input dialog with the text. */
    static void answerInput(String text) throws Exception {
        JOptionPane pane = awaitInDialog(JOptionPane.class);
        edt(() -> {
            JTextField field = find(pane, JTextField.class, f -> true);
            field.setText(text);
            button(pane, "OK").doClick();
        });
    }

    @Test
    void generalSavesTheSettingsToAChosenFileThatTheNextStartLoads() throws Exception {
        seed();
        Model model = start();
        Container general = section(model, "General");
        // The first text field of General shows the settings file path, at first the harness's INI
        // file.
        JTextField path = onEdt(() -> find(general, JTextField.class, f -> true));
        assertEquals(INI.getAbsolutePath(), onEdt(path::getText));
        // The marker set straight on the model must appear in the file written next.
        model.setParam("Marker", "42");
        File chosen = new File(DATA, "chosen.ini");
        chosen.delete();
        List<AbstractButton> buttons = onEdt(() -> {
            List<AbstractButton> b = new ArrayList<>();
            for (Component c : path.getParent().getComponents()) {
                if (c instanceof AbstractButton && !(c instanceof JToggleButton)) {
                    b.add((AbstractButton) c);
                }
            }
            return b;
        });
        // The second plain button, toggles excluded, saves the settings to a chosen file; it opens
        // a modal chooser, hence invokeLater.
        SwingUtilities.invokeLater(buttons.get(1)::doClick);
        JFileChooser chooser = awaitInDialog(JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
        });
        awaitTrue(chosen::exists);
        assertTrue(Files.readString(chosen.toPath()).contains("Marker=42"));

        // The title shows the settings file while it is not the default one.
        edt(() -> SwingUtilities.getWindowAncestor(general).dispose());
        // After exiting, the next start loads from chosen.ini, which has become the default
        // settings file.
        click(model, "File", "Exit");
        Model again = start();
        assertEquals("42", again.getParam("Marker"));
        assertEquals(chosen, again.getDefaultSettingFile());
        assertTrue(onEdt(() -> again.getApp().getMainFrame().getTitle()).endsWith("[chosen.ini]"));
        Container general2 = section(again, "General");
        JToggleButton inTitle = onEdt(() -> find(general2, javax.swing.JCheckBox.class, c -> c.getText().contains("title")));
        // Unticking the title option drops the file name from the title, leaving just Template.
        edt(inTitle::doClick);
        assertEquals("Template", onEdt(() -> again.getApp().getMainFrame().getTitle()));
        chosen.delete();
    }

    /**
     * Queues the menu item's click so a modal it opens cannot block; for Exit it waits until the
     * main frame is gone, so a following start does not overlap the closing program.
     */
    static void click(Model model, String menu, String item) throws Exception {
        AbstractButton b = TemplateTest.menuItem(model, menu, item);
        SwingUtilities.invokeLater(b::doClick);
        if (item.equals("Exit")) {
            awaitTrue(() -> !model.getApp().getMainFrame().isDisplayable());
        }
    }

    @Test
    void generalLookAndFeelAppliesAtOnceAndIsKeptAndTipChoiceIsSaved() throws Exception {
        seed();
        Model model = start();
        Container general = section(model, "General");
        @SuppressWarnings("unchecked")
        JComboBox<String> looks = onEdt(() -> find(general, JComboBox.class, c -> true));
        List<String> names = onEdt(() -> {
            List<String> n = new ArrayList<>();
            for (int i = 0; i < looks.getItemCount(); i++) {
                n.add(looks.getItemAt(i));
            }
            return n;
        });
        assertTrue(names.contains("Nimbus"), names.toString());
        assertTrue(names.stream().anyMatch(n -> n.startsWith("Substance - ")), names.toString());
        edt(() -> looks.setSelectedItem("Nimbus"));
        // Choosing an entry applies the look at once and stores its name under LookAndFeel.
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertEquals("Nimbus", model.getParam("LookAndFeel"));
        JToggleButton tip = onEdt(() -> find(general, javax.swing.JCheckBox.class, c -> c.getText().contains("tip")));
        edt(tip::doClick);
        // One click makes ShowTipOfTheDay true, so the box started unticked.
        assertEquals("true", model.getParam("ShowTipOfTheDay"));
        edt(() -> SwingUtilities.getWindowAncestor(general).dispose());
        click(model, "File", "Exit");

        // Metal is set back by hand so the next start has to apply the stored Nimbus itself.
        edt(() -> {
            try {
                UIManager.setLookAndFeel(new MetalLookAndFeel());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Model again = start();
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        Container second = section(again, "General");
        @SuppressWarnings("unchecked")
        JComboBox<String> skins = onEdt(() -> find(second, JComboBox.class, c -> true));
        // A look chosen in the second run must also be applied by the third start.
        edt(() -> skins.setSelectedItem("Substance - Business Black Steel"));
        edt(() -> SwingUtilities.getWindowAncestor(second).dispose());
        click(again, "File", "Exit");
        start();
        assertTrue(UIManager.getLookAndFeel().getName().startsWith("Substance"), UIManager.getLookAndFeel().getName());
    }

    @Test
    void mainFrameSectionSetsTheWindow() throws Exception {
        // Both saved sizes are seeded so the reset button has values to clear.
        seed("Window.Size=500,400", "Settings.Window.Size=700,500");
        Model model = start();
        Container section = section(model, "Main window");
        List<JToggleButton> toggles = onEdt(() -> {
            List<JToggleButton> t = new ArrayList<>();
            collect(section, JToggleButton.class, t);
            return t;
        });
        // The first toggle of the section is the always-on-top option.
        edt(toggles.get(0)::doClick);
        assertTrue(model.getApp().getMainFrame().isAlwaysOnTop());
        assertEquals("true", model.getParam("Window.AlwaysOnTop"));

        JSlider transparency = onEdt(() -> find(section, JSlider.class, s -> true));
        // Setting transparency makes the frame undecorated, which reopens the settings;
        // invokeLater keeps that reopening from blocking the test.
        SwingUtilities.invokeLater(() -> transparency.setValue(30));
        awaitTrue(() -> model.getApp().getMainFrame().isUndecorated());
        assertEquals("30", model.getParam("Window.Transparency"));

        // Waits for a settings dialog to show again, then goes on with the section found before.
        Container again = await(() -> {
            // The decoration change opens the settings again.
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && find(w, SettingsPanel.class, p -> true) != null) {
                    return section;
                }
            }
            return null;
        });
        // Reset position and size clears both the main window size and the settings dialog size.
        List<String> cleared = onEdt(() -> {
            button(again, "Reset position and size").doClick();
            // Read before the packed frame reports its new size, which is stored again.
            return List.of(model.getParam("Window.Size"), model.getParam("Settings.Window.Size"));
        });
        assertEquals(List.of("", ""), cleared);

        // Dialogs open at their saved size only while popups' bounds are remembered.
        edt(toggles.get(1)::doClick);
        // The second toggle turns off remembering popup bounds and stores false.
        assertEquals("false", model.getParam("Window.RememberPopupsPositionAndSize"));
        // All open dialogs are closed so the Input dialog found next is a fresh one.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog) {
                edt(w::dispose);
            }
        }
        // A saved size is set by hand; with remembering off it must be ignored when the dialog
        // opens and left as it is when the dialog is resized.
        model.setParam("ShowInput.Window.Size", "300,200");
        SwingUtilities.invokeLater(() -> model.getActionContext().getAction("ShowInput").actionPerformed(
                new ActionEvent(model.getApp().getMainFrame(), 0, "ShowInput")));
        JDialog input = await(() -> List.of(Window.getWindows()).stream().filter(w -> w.isShowing() && w instanceof JDialog
                && "Input".equals(((JDialog) w).getTitle())).map(w -> (JDialog) w).findFirst().orElse(null));
        assertFalse(onEdt(() -> input.getSize().equals(new java.awt.Dimension(300, 200))));
        edt(() -> input.setSize(330, 230));
        // The pause gives a resize listener time to run before checking that nothing was stored.
        Thread.sleep(300);
        assertEquals("300,200", model.getParam("ShowInput.Window.Size"));
    }

    /**
     * Adds every component of the given type beneath root, depth first in component order; the
     * tests rely on this order to pick fields by index.
     */
    static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    @Test
    void inputFieldsListsEditsAndClearsTheHistory() throws Exception {
        // History and bookmarks for a field named Test are seeded as one parameter each, entries
        // joined by ¦.
        seed("TextField.History>Test=beta¦alpha", "TextField.Bookmarks>Test=gamma");
        Model model = start();
        Container section = section(model, "Input fields");
        List<JList> lists = onEdt(() -> {
            List<JList> l = new ArrayList<>();
            collect(section, JList.class, l);
            return l;
        });
        @SuppressWarnings("unchecked")
        JComboBox<String> fields = onEdt(() -> find(section, JComboBox.class, c -> true));
        edt(() -> {
            // Selecting another field first makes the switch to Test a real change, so the lists
            // load for Test.
            fields.setSelectedItem("SettingFile");
            fields.setSelectedItem("Test");
        });
        // The first list of the section is the history, the second the bookmarks.
        JList history = lists.get(0);
        JList bookmarks = lists.get(1);
        assertEquals(List.of("beta", "alpha"), onEdt(() -> elements(history)));
        assertEquals(List.of("gamma"), onEdt(() -> elements(bookmarks)));

        edt(() -> history.clearSelection());
        // With nothing selected, add appends the answer at the end, giving beta¦alpha¦delta.
        SwingUtilities.invokeLater(() -> action(history, "add"));
        answerInput("delta");
        awaitTrue(() -> "beta¦alpha¦delta".equals(model.getParam("TextField.History>Test")));
        edt(() -> history.setSelectedIndex(2));
        // edit replaces the selected third entry, and moveUp then swaps it with alpha.
        SwingUtilities.invokeLater(() -> action(history, "edit"));
        answerInput("epsilon");
        awaitTrue(() -> "beta¦alpha¦epsilon".equals(model.getParam("TextField.History>Test")));
        edt(() -> action(history, "moveUp"));
        assertEquals("beta¦epsilon¦alpha", model.getParam("TextField.History>Test"));
        edt(() -> {
            history.setSelectedIndex(0);
            // Deleting the first entry removes beta and leaves epsilon¦alpha.
            action(history, "delete");
        });
        assertEquals("epsilon¦alpha", model.getParam("TextField.History>Test"));

        // Clearing the history empties the history parameter but leaves the bookmarks as they
        // were.
        edt(() -> button(section, "Clear all history").doClick());
        assertEquals("", model.getParam("TextField.History>Test"));
        assertEquals("gamma", model.getParam("TextField.Bookmarks>Test"));
    }

    static List<Object> elements(JList list) {
        List<Object> e = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            e.add(list.getModel().getElementAt(i));
        }
        return e;
    }

    /**
     * Runs the named action from the component's ActionMap directly, as its key binding would.
     */
    static void action(JComponent c, String name) {
        c.getActionMap().get(name).actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, name));
    }

    @Test
    void translateSwitchesTheLanguageAndSavesAnEdit() throws Exception {
        seed();
        Model model = start();
        Container section = section(model, "Translation");
        JTextField language = onEdt(() -> find(section, JTextField.class, f -> true));
        // Kept to compare with the interface after the language switch, which must be a rebuilt
        // one.
        JPanel before = model.getApp().getUserInterface();
        // A code typed without Enter leaves the shown language's texts where they are saved.
        File shown = new File(DATA, "Template_" + onEdt(language::getText) + ".properties");
        File other = new File(DATA, "Template_de.properties");
        other.delete();
        // Only the text is set, with no Enter, and writing a cell back saves the table under the
        // language still shown.
        edt(() -> {
            language.setText("de");
            JTable first = find(section, JTable.class, t -> true);
            first.getModel().setValueAt(first.getModel().getValueAt(0, 1), 0, 1);
        });
        // No German file appears while the shown language's file does, so the typed code was not
        // applied.
        assertFalse(other.exists());
        assertTrue(shown.delete());
        edt(() -> {
            language.setText("fr");
            // postActionEvent acts as Enter, applying fr to the Locale parameter and the default
            // locale and rebuilding the interface.
            language.postActionEvent();
        });
        assertEquals("fr", model.getParam("Locale"));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertTrue(before != model.getApp().getUserInterface());
        JTable table = onEdt(() -> find(section, JTable.class, t -> true));
        int row = onEdt(() -> {
            for (int r = 0; r < table.getModel().getRowCount(); r++) {
                if ("Action.Exit.text".equals(table.getModel().getValueAt(r, 0))) {
                    return r;
                }
            }
            return -1;
        });
        // Editing the value column of Action.Exit.text saves the French translation file at once.
        edt(() -> table.getModel().setValueAt("Quitter", row, 1));
        File translation = new File(DATA, "Template_fr.properties");
        Properties saved = new Properties();
        saved.load(Files.newInputStream(translation.toPath()));
        assertEquals("Quitter", saved.getProperty("Action.Exit.text"));
        edt(() -> SwingUtilities.getWindowAncestor(section).dispose());
        click(model, "File", "Exit");

        Model again = start();
        // After a restart the File menu shows the translated Exit text.
        assertNotNull(TemplateTest.menuItem(again, "File", "Quitter"));
        // The locale is put back and the file deleted so later starts run in English.
        again.setParam("Locale", "en");
        translation.delete();
    }

    @Test
    void connectionProxySetsTheJvmAtOnceAndAtTheNextStart() throws Exception {
        seed("ProxyType=none");
        Model model = start();
        Container section = section(model, "Connection");
        // Choosing the proxy server option; its fields then follow in the order host, port, hosts
        // without proxy, user and password.
        edt(() -> find(section, JRadioButton.class, r -> r.getText().equals("Proxy server")).doClick());
        List<JTextField> fields = onEdt(() -> {
            List<JTextField> f = new ArrayList<>();
            collect(section, JTextField.class, f);
            return f;
        });
        edt(() -> {
            fields.get(0).setText("proxy.local");
            fields.get(1).setText("3128");
            fields.get(2).setText("localhost");
            fields.get(3).setText("ann");
            ((JPasswordField) fields.get(4)).setText("secret");
        });
        // The password is awaited first, and the other JVM proxy properties are then checked for
        // both schemes.
        awaitTrue(() -> "secret".equals(System.getProperty("https.proxyPassword")));
        assertEquals("proxy.local", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        assertEquals("ann", System.getProperty("https.proxyUser"));
        assertNotNull(Authenticator.getDefault());
        // The credentials answer the proxy alone, not a server that asks for them.
        assertEquals("ann", Authenticator.requestPasswordAuthentication("proxy.local", null, 3128, "http", "", "basic", null,
                Authenticator.RequestorType.PROXY).getUserName());
        assertNull(Authenticator.requestPasswordAuthentication("server.local", null, 443, "https", "", "basic", null,
                Authenticator.RequestorType.SERVER));
        @SuppressWarnings("unchecked")
        JComboBox<String> frequency = onEdt(() -> find(section, JComboBox.class, c -> true));
        assertEquals(List.of("never", "every month", "every week", "every start"), onEdt(() -> {
            List<String> options = new ArrayList<>();
            for (int i = 0; i < frequency.getItemCount(); i++) {
                options.add(frequency.getItemAt(i));
            }
            return options;
        }));
        // Nothing saved: the check is monthly.
        assertEquals("every month", onEdt(frequency::getSelectedItem));
        // The chosen frequency is stored by its label.
        edt(() -> frequency.setSelectedItem("every week"));
        assertEquals("every week", model.getParam("CheckUpdateFrequency"));
        // Unticking the anonymous-data box stores false.
        edt(() -> find(section, javax.swing.JCheckBox.class, c -> c.getText().contains("anonymous")).doClick());
        assertEquals("false", model.getParam("SendAnonymousData"));
        edt(() -> SwingUtilities.getWindowAncestor(section).dispose());
        click(model, "File", "Exit");

        // Clearing one property shows that the next start sets the JVM proxy again from the saved
        // settings.
        System.clearProperty("https.proxyHost");
        start();
        assertEquals("proxy.local", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("https.proxyPort"));
    }

    @Test
    void feedbackReachesTheVendorServer() throws Exception {
        seed(viaStandIn());
        Model model = start();
        Container section = section(model, "Feedback");
        List<JTextField> fields = onEdt(() -> {
            List<JTextField> f = new ArrayList<>();
            collect(section, JTextField.class, f);
            return f;
        });
        List<JTextArea> areas = onEdt(() -> {
            List<JTextArea> a = new ArrayList<>();
            collect(section, JTextArea.class, a);
            return a;
        });
        edt(() -> {
            fields.get(0).setText("Ann Example");
            fields.get(1).setText("Tester");
            fields.get(2).setText("ann@example.org");
            areas.get(0).setText("The filter");
            areas.get(1).setText("More colours");
        });
        // Counting first means only a message sent by this click is read.
        int before = server.getFeedback().size();
        edt(() -> button(section, "Send feedback").doClick());
        awaitTrue(() -> server.getFeedback().size() > before);
        String received = server.getFeedback().get(before);
        // The message names the program, the kind feedback and version 1.0, followed by the five
        // entries in field order, joined by |.
        assertTrue(received.contains(";Template;feedback;1.0|"), received);
        assertTrue(received.endsWith("|Ann Example|Tester|ann@example.org|The filter|More colours"), received);
        edt(() -> SwingUtilities.getWindowAncestor(section).dispose());
        click(model, "File", "Exit");

        // After a restart the three fields are filled again with what was sent; the text areas are
        // not checked.
        Container again = section(start(), "Feedback");
        List<JTextField> kept = onEdt(() -> {
            List<JTextField> f = new ArrayList<>();
            collect(again, JTextField.class, f);
            return f;
        });
        assertEquals(List.of("Ann Example", "Tester", "ann@example.org"), onEdt(() -> List.of(kept.get(0).getText(), kept.get(1).getText(),
                kept.get(2).getText())));
    }

    @Test
    void anonymousDataIsSentFromTheSecondStartOn() throws Exception {
        seed(viaStandIn());
        Model model = start();
        // The first start records a time in milliseconds as LastSendAnonymousData.
        String firstStart = model.getParam("LastSendAnonymousData");
        assertFalse(firstStart.isEmpty());
        click(model, "File", "Exit");

        Model again = start();
        // A second start within a week leaves that time as it was.
        assertEquals(firstStart, again.getParam("LastSendAnonymousData"));
        // A week later the data goes to the vendor.
        again.setParam("LastSendAnonymousData", String.valueOf(Long.parseLong(firstStart) - 8L * 24 * 3600 * 1000));
        int before = server.getFeedback().size();
        new ConnectionManager(again).sendAnonymousData();
        awaitTrue(() -> server.getFeedback().size() > before);
        assertTrue(server.getFeedback().get(before).contains("Template started"), server.getFeedback().get(before));
    }

    @Test
    void updateCheckAndChangesAgainstTheVendorServer() throws Exception {
        // The server reports version 1.0, the same as the running program.
        Files.writeString(new File(files, "version.txt").toPath(), "1.0");
        seed(viaStandIn());
        Model model = start();
        assertEquals("This is the latest version.", aboutUpdateText(model));

        Files.writeString(new File(files, "version.txt").toPath(), "1.1");
        Files.writeString(new File(files, "changes.txt").toPath(), "1.1\n- Faster filter\n1.0\n- First version\n");
        // The About dialog from the first check is still open, so it is closed before asking
        // again.
        Window old = SwingUtilities.getWindowAncestor(awaitInDialog(JTabbedPane.class));
        edt(old::dispose);
        assertEquals("A new version is available: 1.1", aboutUpdateText(model));
        JTabbedPane tabs = awaitInDialog(JTabbedPane.class);
        edt(() -> button(tabs, "Show changes").doClick());
        JTextArea changes = onEdt(() -> find((JComponent) tabs.getComponentAt(1), JTextArea.class, t -> true));
        awaitTrue(() -> changes.getText().contains("Faster filter"));
        // Only changes newer than the running 1.0 are shown.
        assertFalse(changes.getText().contains("First version"));
        // Show changes also switches to the second tab.
        assertEquals(1, (int) onEdt(tabs::getSelectedIndex));
    }

    /**
     * Opens About and returns the update status label of its first tab; await polls until the
     * check has set one of the three expected texts.
     */
    static String aboutUpdateText(Model model) throws Exception {
        SwingUtilities.invokeLater(() -> model.getActionContext().getAction("About").actionPerformed(
                new ActionEvent(model.getApp().getMainFrame(), 0, "About")));
        JTabbedPane tabs = awaitInDialog(JTabbedPane.class);
        return await(() -> {
            JLabel label = find((JComponent) tabs.getComponentAt(0), JLabel.class,
                    l -> l.getText() != null && l.getText().matches("(This is|A new|The version).*"));
            return label == null ? null : label.getText();
        });
    }

    @Test
    void licenceSectionIsNotOfferedToAFreeApplication() throws Exception {
        seed();
        Model model = start();
        Container general = section(model, "General");
        List<Object> sections = onEdt(() -> elements(find(SwingUtilities.getWindowAncestor(general), JList.class, l -> true)));
        // A program that is not pro has no Licence entry in the section list.
        assertFalse(sections.contains("Licence"));
        assertFalse(model.getApp().isPro());
    }
}
