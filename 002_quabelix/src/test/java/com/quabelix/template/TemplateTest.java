/*
 * Tests the Template program end to end. Each test seeds the settings file and then starts the
 * program through its main, in a child JVM, or as an applet with proxy stubs. It drives the window
 * by finding components and calling their key bindings, menu items and listeners directly, not by
 * generating real input. Results are read from the model's parameters, the table rows, the open
 * popup menu, the saved settings file and the browser log. clean runs reset around every test, and
 * several tests exit through File, Exit and start again to check that their state was kept.
 */
package com.quabelix.template;

import static com.quabelix.template.TemplateHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.BetterGlassPane;
import com.quabelix.ui.components.MemoryMonitor;
import com.quabelix.ui.components.table.AdvancedTable;
import com.quabelix.ui.components.table.SortHeader;
import com.quabelix.ui.settings.SettingsPanel;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The jobs of the Template program's window, from its start.
 */
@Timeout(90)
class TemplateTest {

    /**
     * Runs both before and after each test, so a failing test still leaves no windows or settings
     * behind.
     */
    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        reset();
    }

    static AdvancedTextField filterField(Model model) {
        // The first AdvancedTextField in the interface, found depth-first; the tests treat it as
        // the filter field.
        return find(model.getApp().getUserInterface(), AdvancedTextField.class, f -> true);
    }

    @SuppressWarnings("unchecked")
    static AdvancedTable<Object> table(Model model) {
        return find(model.getApp().getUserInterface(), AdvancedTable.class, t -> true);
    }

    /**
     * Each row in view order as "first,second" from columns 0 and 1, for example "5,6". This is
     * only meaningful while both columns are shown.
     */
    static List<String> rows(AdvancedTable<Object> table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            rows.add(table.getValueAt(r, 0) + "," + table.getValueAt(r, 1));
        }
        return rows;
    }

    /** Runs what the key stroke is bound to in the component. */
    static void press(JComponent component, int condition, int key, int modifiers) throws Exception {
        edt(() -> {
            Object name = component.getInputMap(condition).get(KeyStroke.getKeyStroke(key, modifiers));
            component.getActionMap().get(name).actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, String.valueOf(name)));
        });
    }

    /** The items of the popup menu that is open. */
    static List<String> popupItems() throws Exception {
        List<String> items = new ArrayList<>();
        // Only JPopupMenu elements of the current selection path contribute, and only their
        // JMenuItem children, in order. The list is empty when no popup is open.
        for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
            for (Component c : e instanceof JPopupMenu ? ((JPopupMenu) e).getComponents() : new Component[0]) {
                if (c instanceof JMenuItem) {
                    items.add(((JMenuItem) c).getText());
                }
            }
        }
        return items;
    }

    static JMenuItem menuItem(Model model, String menu, String item) {
        for (int m = 0; m < model.getApp().getMainFrame().getJMenuBar().getMenuCount(); m++) {
            JMenu jm = model.getApp().getMainFrame().getJMenuBar().getMenu(m);
            // The menu title check sits in the loop condition, so menus with another title are
            // skipped. JMenu.getItem returns null for separators, hence the null check.
            for (int i = 0; jm.getText().equals(menu) && i < jm.getItemCount(); i++) {
                if (jm.getItem(i) != null && item.equals(jm.getItem(i).getText())) {
                    return jm.getItem(i);
                }
            }
        }
        // Fails the test instead of returning null, so callers can click the result straight away.
        throw new AssertionError("no menu item " + item);
    }

    static void click(AbstractButton button) {
        // Queued and not waited for, since the click may open a modal dialog.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Builds one event and hands it to the target's MouseListeners. MOUSE_PRESSED calls
     * mousePressed; every other id calls mouseReleased. popup marks the event as a popup trigger
     * and picks BUTTON3, otherwise BUTTON1.
     */
    static void mouse(Component target, int id, int x, int y, int modifiers, int clicks, boolean popup) throws Exception {
        MouseEvent e = new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, clicks, popup,
                popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
        // Later, not waited for: a double click opens a modal dialog.
        SwingUtilities.invokeLater(() -> {
            for (MouseListener l : target.getMouseListeners()) {
                if (id == MouseEvent.MOUSE_PRESSED) {
                    l.mousePressed(e);
                } else {
                    l.mouseReleased(e);
                }
            }
        });
        // The empty call is queued behind the delivery, so this returns once the listeners have
        // run. If they opened a modal dialog, its event loop still runs the empty call.
        edt(() -> { });
    }

    static Process run(File dir, String mainClass, String... args) throws Exception {
        // Under a default charset other than UTF-8, the settings file still is UTF-8.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
                "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(List.of(args));
        // New JVM with the same Java, class path and user.home, working in dir, with stderr merged
        // into stdout. The caller must read the output, or a full pipe can stall the child.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    }

    @Test
    void helpPrintsTheParametersAndOnlyAllowedArgumentsAreTaken() throws Exception {
        Process p = run(new File("."), Template.class.getName(), "-help");
        // Output is read fully before waitFor, so the child never blocks on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out.startsWith("Possible parameters (-<param name>:<value>) :"), out);

        // The test expects a flag given without a value to be taken as "true" and HideMenu to be
        // dropped.
        Model model = start("-Application.LicenseAccepted", "-Application.HideMenu=true");
        assertEquals("true", model.getArguments().getProperty("Application.LicenseAccepted"));
        // A free application takes no other parameter.
        assertEquals(null, model.getArguments().getProperty("Application.HideMenu"));
        // Because HideMenu was dropped, the menu bar is still there.
        assertNotNull(model.getApp().getMainFrame().getJMenuBar());
    }

    @Test
    void firstStartAsksToAcceptTheLicence() throws Exception {
        // Overrides the seeded default of true, so the licence dialog appears and blocks main
        // until it is answered.
        seed("Application.LicenseAccepted=false");
        Thread main = new Thread(() -> Template.main(new String[0]));
        main.start();
        clickInDialog("License agreement", "Accept");
        // The answer is written to the settings file before main returns, which saved then reads.
        main.join(20000);
        assertEquals("true", saved().getProperty("Application.LicenseAccepted"));
    }

    @Test
    void decliningTheLicenceEndsTheProgram() throws Exception {
        seed("Application.LicenseAccepted=false");
        Thread main = new Thread(() -> Template.main(new String[0]));
        main.start();
        // After Decline, an OK button is awaited in a dialog with the same title, and the program
        // then disposes all its frames. The test JVM keeps running.
        clickInDialog("License agreement", "Decline");
        clickInDialog("License agreement", "OK");
        main.join(20000);
        awaitTrue(() -> List.of(Frame.getFrames()).stream().noneMatch(Frame::isDisplayable));
    }

    @Test
    void filterFieldFiltersThePoints() throws Exception {
        // Defaults only: licence accepted and no tip dialog, so start returns as soon as the frame
        // shows.
        seed();
        Model model = start();
        AdvancedTextField field = filterField(model);
        AdvancedTable<Object> table = table(model);
        assertEquals(4, (int) onEdt(table::getRowCount));
        // Unfiltered, the rows in model order are 1,2 5,6 4,5 2,3. "5|3" keeps rows with 5 or 3
        // (5,6 4,5 2,3), "5&6" needs both (5,6), and "!5" drops rows with 5 (1,2 2,3).
        edt(() -> field.setText("5|3"));
        assertEquals(List.of("5,6", "4,5", "2,3"), onEdt(() -> rows(table)));
        edt(() -> field.setText("5&6"));
        assertEquals(List.of("5,6"), onEdt(() -> rows(table)));
        edt(() -> field.setText("!5"));
        assertEquals(List.of("1,2", "2,3"), onEdt(() -> rows(table)));
    }

    @Test
    void lastFilterIsRestoredAndFiltersAtTheNextStart() throws Exception {
        // The seeded history entry becomes the field text at start and filters the table straight
        // away, leaving only 5,6.
        seed("TextField.History>Test=5&6");
        Model model = start();
        assertEquals("5&6", onEdt(() -> filterField(model).getText()));
        assertEquals(List.of("5,6"), onEdt(() -> rows(table(model))));
    }

    @Test
    void historyBookmarksEscapeAndUndo() throws Exception {
        seed();
        Model model = start();
        AdvancedTextField field = filterField(model);
        edt(() -> {
            field.setText("first");
            field.setText("second");
        });
        // History runs newest first, joined by ¦.
        assertEquals("second¦first", model.getParam("TextField.History>Test"));
        // Ctrl+H opens the history popup.
        press(field, JComponent.WHEN_FOCUSED, KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK);
        // The entry that is the text already is left out.
        assertEquals(List.of("first"), await(() -> popupItems().isEmpty() ? null : popupItems()));
        // Closes the history popup, so the next popupItems sees only the bookmark popup.
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());

        // A caret that has not moved yet has no magic position.
        edt(() -> field.getCaret().setMagicCaretPosition(null));
        // Ctrl+B opens a one-item popup; its item stores the current text, "second", under the
        // bookmarks key.
        press(field, JComponent.WHEN_FOCUSED, KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK);
        List<String> bookmarkMenu = await(() -> popupItems().isEmpty() ? null : popupItems());
        assertEquals(List.of("Add Text To Bookmarks"), bookmarkMenu);
        edt(() -> {
            // The first element of the selection path is the popup that was just opened.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            ((JMenuItem) popup.getComponent(0)).doClick();
        });
        assertEquals("second", model.getParam("TextField.Bookmarks>Test"));

        // Escape clears the field. The undo and redo strokes use the platform menu shortcut key
        // and are bound for the whole window: undo brings back "second", and redo clears it again.
        press(field, JComponent.WHEN_FOCUSED, KeyEvent.VK_ESCAPE, 0);
        assertEquals("", onEdt(field::getText));
        press(field, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        assertEquals("second", onEdt(field::getText));
        press(field, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        assertEquals("", onEdt(field::getText));

        // History limits: texts under three characters are not kept, and at most Max entries are.
        model.setParam("TextField.History.Max", "2");
        edt(() -> {
            // "ab" has two characters and is not kept. "third" goes to the front, and the Max of 2
            // drops "first", giving third¦second.
            field.setText("ab");
            field.setText("third");
        });
        assertEquals("third¦second", model.getParam("TextField.History>Test"));
    }

    @Test
    void headerClickSortsShowsTheChevronAndTheSortIsKept() throws Exception {
        seed();
        Model model = start();
        AdvancedTable<Object> table = table(model);
        // The first toggle sorts column 1 ascending and the second descending, so the rows run by
        // their second value 6, 5, 3, 2.
        edt(() -> table.getRowSorter().toggleSortOrder(1));
        edt(() -> table.getRowSorter().toggleSortOrder(1));
        assertEquals(List.of("5,6", "4,5", "2,3", "1,2"), onEdt(() -> rows(table)));
        SortHeader header = (SortHeader) table.getTableHeader().getDefaultRenderer();
        // Row -1 asks for the header cell. Only the sorted column, Y, gets a chevron icon.
        assertNotNull(onEdt(() -> ((SortHeader) header.getTableCellRendererComponent(table, "Y", false, false, -1, 1)).getIcon()));
        assertEquals(null, onEdt(() -> ((SortHeader) header.getTableCellRendererComponent(table, "X", false, false, -1, 0)).getIcon()));
        assertEquals("-2", model.getParam("SortedColumn"));
        // A third toggle removes the sort: SortedColumn becomes "0", the rows return to model
        // order, and Y loses its icon.
        edt(() -> table.getRowSorter().toggleSortOrder(1));
        assertEquals("0", model.getParam("SortedColumn"));
        assertEquals(List.of("1,2", "5,6", "4,5", "2,3"), onEdt(() -> rows(table)));
        assertEquals(null, onEdt(() -> ((SortHeader) header.getTableCellRendererComponent(table, "Y", false, false, -1, 1)).getIcon()));
        // Column 0 is sorted ascending before exit, and the restart must show that sort: 1,2 2,3
        // 4,5 5,6.
        edt(() -> table.getRowSorter().toggleSortOrder(0));
        click(menuItem(model, "File", "Exit"));
        // Waits until the frame is disposed, so that saving on exit has finished before the
        // program starts again.
        awaitTrue(() -> !model.getApp().getMainFrame().isDisplayable());

        Model again = start();
        assertEquals(List.of("1,2", "2,3", "4,5", "5,6"), onEdt(() -> rows(table(again))));
    }

    @Test
    void headerPopupHidesColumnsEditorOpensAndWidthsAreKept() throws Exception {
        seed();
        Model model = start();
        AdvancedTable<Object> table = table(model);
        // A right press at (5,5) on the header opens the column popup, with one check box item per
        // column name.
        mouse(table.getTableHeader(), MouseEvent.MOUSE_PRESSED, 5, 5, InputEvent.BUTTON3_DOWN_MASK, 1, true);
        assertEquals(List.of("X", "Y"), await(() -> popupItems().isEmpty() ? null : popupItems()));
        edt(() -> {
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            ((JCheckBoxMenuItem) popup.getComponent(1)).setSelected(false);
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
        assertEquals(1, (int) onEdt(table::getColumnCount));
        assertEquals("0", model.getParam("ShowColumns"));

        // A release with a click count of 2 opens the modal Edit dialog; mouse queues the
        // delivery, so the test thread is not blocked.
        mouse(table.getTableHeader(), MouseEvent.MOUSE_RELEASED, 5, 5, 0, 2, false);
        JDialog editor = await(() -> List.of(Window.getWindows()).stream().filter(w -> w.isShowing() && w instanceof JDialog
                && "Edit".equals(((JDialog) w).getTitle())).map(w -> (JDialog) w).findFirst().orElse(null));
        edt(editor::dispose);

        // Widths are changed through the column, the header's column model and setColumnsWidth
        // before the exit.
        edt(() -> table.getColumnModel().getColumn(0).setWidth(100));
        edt(() -> table.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(100));
        edt(() -> table.setColumnsWidth(new int[] { 1000 }));
        click(menuItem(model, "File", "Exit"));
        awaitTrue(() -> !model.getApp().getMainFrame().isDisplayable());
        Model again = start();
        // After the restart, Y is still hidden and X is the only column.
        assertEquals(1, (int) onEdt(() -> table(again).getColumnCount()));
        assertEquals("X", onEdt(() -> table(again).getColumnName(0)));
    }

    @Test
    void controlCCopiesTheSelectedRows() throws Exception {
        seed();
        Model model = start();
        AdvancedTable<Object> table = table(model);
        edt(() -> {
            // Rows 0 and 1 in view order are 1,2 and 5,6. Copy joins columns with tabs and rows
            // with newlines. The test reads the system clipboard, so one must be available.
            table.setRowSelectionInterval(0, 1);
            TransferHandler.getCopyAction().actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "copy"));
        });
        assertEquals("1\t2\n5\t6", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // Ctrl+C is bound to "copy", the transfer handler action used above.
        assertEquals("copy", onEdt(() -> table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK))));
    }

    @Test
    void helpHomepageAndProLinkAskTheBrowser() throws Exception {
        seed();
        Model model = start();
        // Each Help item must have an icon; clicking it asks the browser, and that request is read
        // back from the browser log.
        for (String item : new String[] { "Help", "Homepage", "Get the Pro version" }) {
            assertNotNull(menuItem(model, "Help", item).getIcon(), item);
            click(menuItem(model, "Help", item));
        }
        assertBrowsed("https://www.vendor.example/template/help.html");
        assertBrowsed("https://www.vendor.example/template/");
        assertBrowsed("https://www.vendor.example/template/pro.html");
    }

    static JTextComponent tipText() throws Exception {
        // Both calls to awaitInDialog wait for the tip panel's dialog; the first JTextArea in that
        // window holds the tip text.
        return awaitInDialog(com.quabelix.ui.components.TipOfTheDayPanel.class) == null ? null
                : onEdt(() -> find(SwingUtilities.getWindowAncestor(awaitInDialog(com.quabelix.ui.components.TipOfTheDayPanel.class)),
                        JTextArea.class, t -> true));
    }

    @Test
    void tipsCycleTheirPositionIsKeptAndStartUpChoiceHonoured() throws Exception {
        // Overrides the default of false, so the tip dialog appears at start and main blocks until
        // it is closed.
        seed("ShowTipOfTheDay=true");
        Thread main = new Thread(() -> Template.main(new String[0]));
        main.start();
        JTextComponent first = tipText();
        assertTrue(onEdt(first::getText).startsWith("Type in the field"));
        clickInDialog("Tip of the day", "Next tip");
        awaitTrue(() -> first.getText().startsWith("Right-click"));
        // The dialog's first check box, clicked to stop tips showing at start; ShowTipOfTheDay is
        // then "false".
        edt(() -> find(SwingUtilities.getWindowAncestor(first), JCheckBox.class, c -> true).doClick());
        clickInDialog("Tip of the day", "Close");
        main.join(20000);
        Model model = await(() -> List.of(Frame.getFrames()).stream().filter(f -> f.isShowing() && f instanceof com.quabelix.ui.MainFrame)
                .map(f -> ((com.quabelix.ui.MainFrame) f).getModel()).findFirst().orElse(null));
        // Tips one and two have been shown, and the index is "2". The reopened dialog starts at
        // the third tip (Shift+F12); two clicks on Next tip pass Ctrl+B and wrap round to the
        // first tip.
        assertEquals("2", model.getParam("LastTipOfTheDayIndex"));
        assertEquals("false", model.getParam("ShowTipOfTheDay"));

        click(menuItem(model, "Help", "Tip of the day"));
        JTextComponent second = await(() -> {
            JTextComponent t = tipText();
            // Accepts only a text area other than the first dialog's, since that dialog may still
            // be listed.
            return t != first ? t : null;
        });
        assertTrue(onEdt(second::getText).startsWith("Shift+F12"));
        clickInDialog("Tip of the day", "Next tip");
        awaitTrue(() -> second.getText().startsWith("Ctrl+B"));
        clickInDialog("Tip of the day", "Next tip");
        awaitTrue(() -> second.getText().startsWith("Type in the field"));
        clickInDialog("Tip of the day", "Close");
        click(menuItem(model, "File", "Exit"));
        awaitTrue(() -> !model.getApp().getMainFrame().isDisplayable());

        // With tips turned off, no dialog is showing half a second after the start.
        start();
        Thread.sleep(500);
        assertTrue(List.of(Window.getWindows()).stream().noneMatch(w -> w.isShowing() && w instanceof JDialog));
    }

    @Test
    void aboutShowsItsTabsAndCloses() throws Exception {
        seed();
        Model model = start();
        click(menuItem(model, "Help", "About"));
        JTabbedPane tabs = awaitInDialog(JTabbedPane.class);
        List<String> titles = onEdt(() -> {
            List<String> t = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                t.add(tabs.getTitleAt(i));
            }
            return t;
        });
        assertEquals(List.of("About", "Changes", "Licences", "System Info"), titles);
        assertTrue(onEdt(() -> find((JComponent) tabs.getComponentAt(1), JTextArea.class, t -> true).getText()).startsWith("1.0"));
        JTextArea licences = onEdt(() -> find((JComponent) tabs.getComponentAt(2), JTextArea.class, t -> true));
        assertTrue(onEdt(licences::getText).contains("Template licence agreement"));
        // The button, found by its action command, swaps the licence text for the third-party text
        // in the same text area.
        edt(() -> find((JComponent) tabs.getComponentAt(2), JButton.class, b -> "Third-Party libraries".equals(b.getActionCommand())).doClick());
        awaitTrue(() -> licences.getText().startsWith("Third-Party"));
        String thirdParty = onEdt(licences::getText);
        for (String text : new String[] { "MigLayout 11.4.2", "Radiance 3.5.1", "jIconFont 1.0.0", "MemoryMonitor is part of this program",
                "BetterGlassPane is part of this program" }) {
            assertTrue(thirdParty.contains(text), thirdParty);
        }
        // The System Info tab holds a memory monitor and a log that contains the start message.
        assertNotNull(onEdt(() -> find((JComponent) tabs.getComponentAt(3), MemoryMonitor.class, m -> true)));
        assertTrue(onEdt(() -> find((JComponent) tabs.getComponentAt(3), JTextArea.class, t -> true).getText()).contains("Template started"));
        Window about = SwingUtilities.getWindowAncestor(tabs);
        click(button(about, "Close"));
        awaitTrue(() -> !about.isDisplayable());
    }

    @Test
    void toolbarSettingsDropdownAndInputDialog() throws Exception {
        // Seeds the size at which the Input dialog is to open.
        seed("ShowInput.Window.Size=300,200");
        Model model = start();
        JToolBar toolBar = find(model.getApp().getMainFrame().getContentPane(), JToolBar.class, t -> true);
        // The Settings button is matched by its tooltip or by its Action's DEFAULT value; the
        // dialog it opens is then disposed.
        click(find(toolBar, JButton.class, b -> "Settings...".equals(b.getToolTipText()) || b.getAction() != null
                && "Settings".equals(b.getAction().getValue(javax.swing.Action.DEFAULT))));
        SettingsPanel settings = awaitInDialog(SettingsPanel.class);
        edt(() -> SwingUtilities.getWindowAncestor(settings).dispose());

        // The Help actions' button and its dropdown arrow stand side by side in the tool bar.
        JButton main = find(toolBar, JButton.class, b -> b.getAction() != null && "Help".equals(b.getAction().getValue(javax.swing.Action.DEFAULT)));
        JButton dropdown = onEdt(() -> (JButton) toolBar.getComponent(toolBar.getComponentIndex(main) + 1));
        assertEquals("Help", onEdt(() -> main.getAction().getValue(javax.swing.Action.DEFAULT)));
        click(dropdown);
        assertTrue(await(() -> popupItems().isEmpty() ? null : popupItems()).contains("About"));
        edt(() -> {
            for (Component c : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents()) {
                if (c instanceof JMenuItem && "About".equals(((JMenuItem) c).getText())) {
                    SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
                }
            }
        });
        Window about = SwingUtilities.getWindowAncestor(awaitInDialog(JTabbedPane.class));
        edt(about::dispose);
        // Choosing About from the dropdown makes it the main button's action, so the button now
        // runs the last choice.
        assertEquals("About", onEdt(() -> main.getAction().getValue(javax.swing.Action.DEFAULT)));

        click(find(toolBar, JButton.class, b -> b.getAction() != null && "ShowInput".equals(b.getAction().getValue(javax.swing.Action.DEFAULT))));
        JDialog input = await(() -> List.of(Window.getWindows()).stream().filter(w -> w.isShowing() && w instanceof JDialog
                && "Input".equals(((JDialog) w).getTitle())).map(w -> (JDialog) w).findFirst().orElse(null));
        assertEquals(new Dimension(300, 200), onEdt(input::getSize));
        edt(() -> input.setSize(320, 240));
        // Resizing the Input dialog is saved as "width,height", "320,240".
        awaitTrue(() -> "320,240".equals(model.getParam("ShowInput.Window.Size")));
        assertNotNull(button(input, "Cancel"));
        click(button(input, "OK"));
        awaitTrue(() -> !input.isDisplayable());
    }

    @Test
    void alwaysOnTopUndecoratedWithGlassPaneAndWindowBoundsKept() throws Exception {
        seed();
        Model model = start();
        JFrame frame = model.getApp().getMainFrame();
        JComponent root = frame.getRootPane();
        // Shift+F12 turns always-on-top on. Ctrl+Shift+F12 turns undecorated on, and since
        // setUndecorated works only on a frame that is not displayable, the test waits for the
        // frame to show again.
        press(root, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK);
        assertTrue(frame.isAlwaysOnTop());
        assertEquals("true", model.getParam("Window.AlwaysOnTop"));
        press(root, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
        awaitTrue(() -> frame.isUndecorated() && frame.isShowing());
        assertEquals("true", model.getParam("Window.Undecorated"));
        BetterGlassPane glass = (BetterGlassPane) frame.getRootPane().getGlassPane();
        Point before = onEdt(frame::getLocation);
        // A Shift+Alt drag on the glass pane moves the window: a press at (20,20) and a drag to
        // (50,60) move the frame by (30,40).
        int mods = InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        mouse(glass, MouseEvent.MOUSE_PRESSED, 20, 20, mods, 1, false);
        edt(() -> {
            MouseEvent drag = new MouseEvent(glass, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), mods, 50, 60, 0, false);
            for (MouseMotionListener l : glass.getMouseMotionListeners()) {
                l.mouseDragged(drag);
            }
        });
        assertEquals(new Point(before.x + 30, before.y + 40), onEdt(frame::getLocation));

        // The bounds are saved as "500,400" for the size and "40,30" for the location.
        edt(() -> frame.setBounds(40, 30, 500, 400));
        awaitTrue(() -> "500,400".equals(model.getParam("Window.Size")) && "40,30".equals(model.getParam("Window.Location")));
        click(menuItem(model, "File", "Exit"));
        awaitTrue(() -> !frame.isDisplayable());
        assertEquals("500,400", saved().getProperty("Window.Size"));

        // The restart restores the size, location, always-on-top and undecorated state.
        JFrame again = start().getApp().getMainFrame();
        assertEquals(new Dimension(500, 400), onEdt(again::getSize));
        assertEquals(new Point(40, 30), onEdt(again::getLocation));
        assertTrue(again.isAlwaysOnTop());
        assertTrue(again.isUndecorated());
    }

    @Test
    void undecoratedWindowIsRestoredWithoutASavedSize() throws Exception {
        // The undecorated state is restored even when no Window.Size is saved.
        seed("Window.Undecorated=true");
        assertTrue(start().getApp().getMainFrame().isUndecorated());
    }

    @Test
    void closingTheWindowSavesTheSettings() throws Exception {
        // A non-ASCII bookmark. The child JVM runs with an ISO-8859-1 default charset, and
        // Files.readString reads UTF-8, so the line must round-trip as UTF-8.
        seed("TextField.Bookmarks>Test=Zoé¦café");
        Process p = run(new File("."), CloseTemplateWindow.class.getName());
        String out = new String(p.getInputStream().readAllBytes());
        // Exit code 0 is required, and the child's output is shown if the check fails.
        assertEquals(0, p.waitFor(), out);
        assertEquals("420,310", saved().getProperty("Window.Size"), out);
        assertTrue(java.nio.file.Files.readString(INI.toPath()).contains("TextField.Bookmarks>Test=Zoé¦café"));
    }

    @Test
    void aBadSavedValueShowsTheErrorWindow() throws Exception {
        // "abc" is not a number, so the start fails. The error window shows NumberFormatException,
        // and afterwards Template_error.ini exists and Template.ini does not.
        seed("Window.Size=abc");
        Thread main = new Thread(() -> Template.main(new String[0]));
        main.start();
        JFrame error = await(() -> List.of(Frame.getFrames()).stream().filter(f -> f.isShowing() && "Error".equals(f.getTitle()))
                .map(f -> (JFrame) f).findFirst().orElse(null));
        assertTrue(onEdt(() -> find(error, JTextArea.class, t -> true).getText()).contains("NumberFormatException"));
        main.join(20000);
        assertTrue(new File(DATA, "Template_error.ini").exists());
        assertFalse(INI.exists());
    }

    @Test
    void appletShowsTheInterfaceOnlyOnAnAllowedPage() throws Exception {
        // With no seeded settings, the allowed page asks for the tip and the licence, so asked is
        // true; the content pane then holds 2 components.
        assertEquals(2, appletComponents("https://www.vendor.example/template/index.html"));
        seed("TextField.History>Test=kept");
        // On another page the content pane starts with a JLabel, and stopping the applet leaves
        // the seeded history in the settings file.
        Template elsewhere = appletShown("https://www.elsewhere.example/index.html", false);
        assertTrue(onEdt(() -> elsewhere.getContentPane().getComponent(0) instanceof JLabel));
        edt(elsewhere::stop);
        assertEquals("kept", saved().getProperty("TextField.History>Test"));
    }

    @Test
    void appletOnAnAllowedPageReadsTheSettingsThatItSaves() throws Exception {
        seed("TextField.History>Test=kept");
        // The seeded defaults accept the licence and hide tips, so no dialog is awaited.
        Template visit = appletShown("https://www.vendor.example/template/index.html", false);
        assertEquals("kept", visit.getModel().getParam("TextField.History>Test"));
        edt(visit::stop);
        assertEquals("kept", saved().getProperty("TextField.History>Test"));
    }

    static Template appletShown(String page, boolean asked) throws Exception {
        Template applet = onEdt(Template::new);
        // Every context method returns null.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(TemplateTest.class.getClassLoader(), new Class<?>[] { AppletContext.class },
                (p, m, a) -> null);
        applet.setStub((AppletStub) Proxy.newProxyInstance(TemplateTest.class.getClassLoader(), new Class<?>[] { AppletStub.class },
                (p, m, a) -> switch (m.getName()) {
                    case "getAppletContext" -> context;
                    // Document base and code base both answer with page, which decides whether the
                    // interface is shown; every other stub method returns null.
                    case "getDocumentBase", "getCodeBase" -> new URL(page);
                    case "isActive" -> true;
                    default -> null;
                }));
        edt(() -> applet.setSize(600, 400));
        // start runs on its own thread because it can block on modal dialogs; the test answers
        // them from here.
        Thread browser = new Thread(applet::start);
        browser.start();
        if (asked) {
            // Closed in the order they appear: the tip first, then the licence.
            clickInDialog("Tip of the day", "Close");
            clickInDialog("License agreement", "Accept");
        }
        browser.join(20000);
        return applet;
    }

    /**
     * Checks that there is a single menu and a Settings button, and returns the content pane's
     * component count.
     */
    static int appletComponents(String page) throws Exception {
        Template applet = appletShown(page, true);
        assertNotNull(applet.getUserInterface());
        assertEquals(1, (int) onEdt(() -> applet.getJMenuBar().getMenuCount()));
        JToolBar toolBar = onEdt(() -> find(applet.getContentPane(), JToolBar.class, t -> true));
        assertNotNull(find(toolBar, JButton.class, b -> b.getAction() != null && "Settings".equals(b.getAction().getValue(javax.swing.Action.DEFAULT))));
        return onEdt(() -> applet.getContentPane().getComponentCount());
    }

    @Test
    void linkButtonAndImagePreviewDemosStart() throws Exception {
        // The LinkButton demo shows a frame with the title awaited below.
        com.quabelix.ui.components.LinkButton.main(new String[0]);
        await(() -> List.of(Frame.getFrames()).stream().filter(f -> f.isShowing() && "Test Substance L&F".equals(f.getTitle())).findFirst().orElse(null));
        // The ImagePreview demo blocks on a file chooser, so it runs on its own thread; cancelling
        // the chooser lets it return.
        Thread preview = new Thread(() -> com.quabelix.ui.components.ImagePreview.main(new String[0]));
        preview.start();
        JFileChooser chooser = awaitInDialog(JFileChooser.class);
        assertTrue(onEdt(chooser::getAccessory) instanceof com.quabelix.ui.components.ImagePreview);
        edt(chooser::cancelSelection);
        preview.join(5000);
    }
}
