/*
 * Tests the reusable Swing components through the shared template harness. Dialogs such as the
 * bookmark editor and the font and gradient choosers are started off the test thread with later,
 * found with awaitInDialog and driven on the event thread with edt and onEdt. Their returned
 * values are read from the AtomicReference once awaitTrue sees them. Components that only paint
 * draw into off-screen BufferedImages, so they need no window. Tests that call seed and start work
 * against a running Model, and clean calls reset both before and after every test so state from
 * one test cannot reach the next.
 */
package com.quabelix.ui.components;

import static com.quabelix.template.TemplateHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Bookmark;
import com.quabelix.model.Model;
import com.quabelix.template.Template;
import com.quabelix.ui.ColorUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The components a caller builds from the framework.
 */
@Timeout(90)
class ComponentsTest {

    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        reset();
    }

    /**
     * Returns the window holding the first component of the given class that awaitInDialog finds;
     * the cast expects that window to be a JDialog.
     */
    static JDialog showing(Class<? extends java.awt.Component> holding) throws Exception {
        return (JDialog) SwingUtilities.getWindowAncestor(awaitInDialog(holding));
    }

    @Test
    void bookmarkEditorChangesTheBookmarkOnlyWhenConfirmed() throws Exception {
        seed();
        Model model = start();
        // The editor is expected to open with "5&6" in its first text field, even though the
        // bookmark's first argument is empty.
        Bookmark bookmark = new Bookmark("", "5&6");
        // editBookmark runs through later so the test thread stays free to drive the dialog; its
        // result lands in edited, where Boolean.TRUE is expected after OK.
        AtomicReference<Object> edited = later(() -> BookmarkEditor.editBookmark(model, model.getApp().getUserInterface(), bookmark));
        BookmarkEditor editor = awaitInDialog(BookmarkEditor.class);
        // Collects only the editor's direct JTextField children, in component order; the indexes 0
        // and 1 used below depend on that order.
        List<JTextField> fields = onEdt(() -> {
            List<JTextField> f = new java.util.ArrayList<>();
            for (java.awt.Component c : editor.getComponents()) {
                if (c instanceof JTextField) {
                    f.add((JTextField) c);
                }
            }
            return f;
        });
        assertEquals("5&6", onEdt(() -> fields.get(0).getText()));
        assertEquals("Bookmark", onEdt(() -> ((JDialog) SwingUtilities.getWindowAncestor(editor)).getTitle()));
        edt(() -> fields.get(1).setText(""));
        // With the second field empty, OK must not accept; the refusal is read back as the OK
        // button's tooltip from the same window.
        edt(() -> button(SwingUtilities.getWindowAncestor(editor), "OK").doClick());
        assertEquals("The value is empty.", onEdt(() -> button(SwingUtilities.getWindowAncestor(editor), "OK").getToolTipText()));
        edt(() -> fields.get(1).setText("5&6"));
        edt(() -> fields.get(0).setText("Fives"));
        edt(() -> button(SwingUtilities.getWindowAncestor(editor), "OK").doClick());
        // The name is checked only after the call has returned TRUE, because the bookmark is
        // expected to change only on a confirmed edit.
        awaitTrue(() -> Boolean.TRUE.equals(edited.get()));
        assertEquals("Fives", bookmark.getName());
    }

    @Test
    void labelsBarsAndLayoutsPaint() throws Exception {
        // The background gradient runs from red at x 0 to blue at x 10, so the pixel at the left
        // edge and mid-height, (0, 15), must hold the start colour despite the outline of 2.
        GradientLabel label = new GradientLabel("Title");
        label.setBackgroundPaint(new GradientPaint(0, 0, Color.RED, 10, 0, Color.BLUE));
        label.setOutline(2, Color.BLACK);
        label.setOpaque(true);
        label.setSize(120, 30);
        BufferedImage image = new BufferedImage(120, 30, BufferedImage.TYPE_INT_ARGB);
        label.paint(image.getGraphics());
        assertEquals(Color.RED.getRGB(), image.getRGB(0, 15));
        assertEquals(2, label.getOutlineThickness());

        // The progress bar, gradient field and viewport paints have no assertions; they only have
        // to finish at these sizes without throwing.
        DoubleProgressBar bar = new DoubleProgressBar();
        bar.setValue(50);
        bar.setSecondValue(100);
        bar.setSize(200, 20);
        bar.paint(new BufferedImage(200, 20, BufferedImage.TYPE_INT_ARGB).getGraphics());

        JGradientTextField field = new JGradientTextField(10);
        field.setText("#ff0000,#0000ff");
        field.useMaxSize(40);
        field.setSize(100, 20);
        field.paint(new BufferedImage(100, 20, BufferedImage.TYPE_INT_ARGB).getGraphics());

        // Ten labels of 50 by 20 cannot sit in one row across 130 pixels, so the wrapping layout
        // must report a preferred height above 40, that is, more than two rows.
        JPanel wrapped = new JPanel(new WrapLayout());
        for (int i = 0; i < 10; i++) {
            JLabel l = new JLabel("item");
            l.setPreferredSize(new Dimension(50, 20));
            wrapped.add(l);
        }
        wrapped.setSize(130, 100);
        assertTrue(wrapped.getPreferredSize().height > 40, wrapped.getPreferredSize().toString());

        // The status bar takes one text supplier per label; refreshContent pulls their current
        // text, so the first child label reads "Rows: 4".
        StatusBar status = new StatusBar(List.of(() -> "Rows: 4", () -> "Ready"));
        status.refreshContent();
        assertEquals("Rows: 4", ((JLabel) status.getComponent(0)).getText());

        HeaderPanel header = new HeaderPanel();
        header.initUI("Title", "Message", new JPanel(), new JButton[] { new JButton("Close") });
        assertNotNull(find(header, JButton.class, b -> "Close".equals(b.getText())));

        TextBackgroundViewport viewport = new TextBackgroundViewport();
        viewport.setBackgroundText("Nothing yet");
        JScrollPane textScroll = viewport.createScrollPane(new JList<>());
        textScroll.setSize(200, 100);
        viewport.setSize(200, 100);
        viewport.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB).getGraphics());
    }

    @Test
    void imagePreviewThumbnailsAndLazyIcons() throws Exception {
        // A 300 by 150 PNG is written to a temporary file so the preview has a real image to load
        // and scale into 100 pixels.
        File image = Files.createTempFile("preview", ".png").toFile();
        ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", image);
        ImagePreview preview = new ImagePreview(100);
        preview.printDimension(true);
        // Sends the preview the same property event a JFileChooser fires when its selected file
        // changes, with the image file as the new value.
        preview.propertyChange(new java.beans.PropertyChangeEvent(new JFileChooser(), JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, null, image));
        preview.setSize(100, 100);
        preview.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).getGraphics());

        // The renderer callback receives the label and the value; it upper-cases the text, which
        // the renderer check at 157 reads back as "A".
        ThumbnailList<String> thumbnails = new ThumbnailList<>(64, (label, value) -> {
            label.setText(value.toUpperCase());
            return label;
        });
        thumbnails.addValue("a");
        thumbnails.addValue("b");
        assertEquals(List.of("a", "b"), thumbnails.getValues());
        assertEquals("A", ((JLabel) thumbnails.getCellRenderer().getListCellRendererComponent(thumbnails, "a", 0, false, false)).getText());
        // For a thumbnail size of 64 the list is expected to fix its cell width at 84, that is, 20
        // pixels more than the thumbnail.
        assertEquals(84, thumbnails.getFixedCellWidth());

        // The first icon must report a width of 24 both as an icon and as an image; the second,
        // requested at 64 by 64, must load 64 wide.
        LazyIcon missing = new LazyIcon("resources/none24.gif", Template.class);
        assertEquals(24, missing.getIconWidth());
        assertEquals(24, missing.getImage().getWidth(null));
        LazyIcon icon = new LazyIcon("resources/Template.png", 64, 64, Template.class);
        assertEquals(64, icon.getImage().getWidth(null));
    }

    @Test
    void popupMenuOfAComponentShowsTheActionsOfItsSetting() throws Exception {
        // The Popup setting lists four comma-separated entries, one of them empty; the menu built
        // from it must end up with three components, About first.
        seed("Popup=About,,Help,Unknown");
        Model model = start();
        JPanel target = onEdt(() -> model.getApp().getUserInterface());
        new PopupMenu(model, target, "Popup");
        // A right-button press at (5, 5) with the popup-trigger flag set, dispatched on the event
        // thread so the PopupMenu listener reacts as it would to a real press.
        MouseEvent press = new MouseEvent(target, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3);
        edt(() -> target.dispatchEvent(press));
        // The open popup is read as the first element of the menu selection path, which is empty
        // until the menu shows.
        JPopupMenu popup = await(() -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0
                ? (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0] : null);
        assertEquals(3, onEdt(popup::getComponentCount));
        assertEquals("About", onEdt(() -> ((javax.swing.JMenuItem) popup.getComponent(0)).getText()));
        // Clearing the selection path closes the popup so it does not outlive the test.
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    @Test
    void fontAndGradientChoosersReturnTheChoiceWhenConfirmed() throws Exception {
        new Template();
        JLabel base = new JLabel("base");
        // The chooser starts on Dialog, plain, 12; the chosen Font lands in font once OK closes
        // the dialog.
        AtomicReference<Object> font = later(() -> JFontChooser.chooseFont(base, new Font(Font.DIALOG, Font.PLAIN, 12), "Font", true));
        JFontChooser chooser = awaitInDialog(JFontChooser.class);
        // Waits until the chooser shows the starting family before changing anything, so the bold
        // and size edits are not overwritten by its setup.
        awaitTrue(() -> chooser.getSelectedFont().getFamily().equals(Font.DIALOG));
        edt(() -> {
            chooser.getBoldButton().doClick();
            // The first spinner found is taken as the size; 18.0 must come back as a size of 18 in
            // the returned Font.
            find(chooser, JSpinner.class, s -> true).setValue(18.0);
        });
        edt(() -> button(SwingUtilities.getWindowAncestor(chooser), "OK").doClick());
        awaitTrue(() -> font.get() instanceof Font);
        Font chosen = (Font) font.get();
        assertTrue(chosen.isBold());
        assertEquals(18f, chosen.getSize2D());

        // With no change, OK must return exactly the text the chooser displays, and that text must
        // equal the input "N,#ff0000,#0000ff".
        AtomicReference<Object> gradient = later(() -> JGradientChooser.showDialog(base, "Gradient", "N,#ff0000,#0000ff"));
        JGradientChooser gradients = awaitInDialog(JGradientChooser.class);
        String value = onEdt(gradients::getGradient);
        edt(() -> button(SwingUtilities.getWindowAncestor(gradients), "OK").doClick());
        // The wait treats the string "pending" in the reference as no answer yet.
        awaitTrue(() -> !"pending".equals(gradient.get()));
        assertEquals(value, gradient.get());
        assertEquals("N,#ff0000,#0000ff", value);
        AtomicReference<Object> cancelled = later(() -> JGradientChooser.showDialog(base, "Gradient", "#ff0000"));
        JGradientChooser again = awaitInDialog(JGradientChooser.class);
        edt(() -> button(SwingUtilities.getWindowAncestor(again), "Cancel").doClick());
        awaitTrue(() -> !"pending".equals(cancelled.get()));
        // Cancel must make showDialog return null.
        assertNull(cancelled.get());

        // A centre given in percent opens on its numbers.
        JGradientChooser centred = onEdt(() -> new JGradientChooser("50%x30%,#ff0000,#0000ff"));
        // The spinner holding 30 comes from the second percentage in "50%x30%".
        assertNotNull(onEdt(() -> find(centred, JSpinner.class, spinner -> Integer.valueOf(30).equals(spinner.getValue()))));

        JTextField paint = new JTextField("#ff0000,#0000ff");
        // The button is tied to the text field: the chooser it opens starts from the field's text,
        // and OK writes the chooser's gradient back into the field.
        JButton choose = ColorUtils.createGradientChooserButton(paint);
        // The click is queued with invokeLater and not waited on, so the test can go on to find
        // the dialog the click opens.
        SwingUtilities.invokeLater(choose::doClick);
        JGradientChooser fromButton = awaitInDialog(JGradientChooser.class);
        String fromField = onEdt(fromButton::getGradient);
        edt(() -> button(SwingUtilities.getWindowAncestor(fromButton), "OK").doClick());
        awaitTrue(() -> fromField.equals(paint.getText()));
    }

    @Test
    void welcomeVideosLinkButtonsAndListsUseTheApplication() throws Exception {
        seed();
        Model model = start();
        // A freshly seeded model is expected not to ask for the welcome videos.
        assertFalse(WelcomeVideos.shouldShowWelcomeVideos(model));
        JDialog dialog = onEdt(() -> new JDialog(model.getApp().getMainFrame()));
        WelcomeVideos videos = onEdt(() -> new WelcomeVideos(model));
        edt(() -> {
            dialog.add(videos);
            dialog.pack();
            dialog.setVisible(true);
        });
        // The first button in the panel must be Skip, and clicking it must close or hide the
        // dialog that holds the panel.
        assertEquals("Skip", onEdt(() -> find(videos, JButton.class, b -> true).getText()));
        edt(() -> find(videos, JButton.class, b -> true).doClick());
        awaitTrue(() -> !dialog.isDisplayable() || !dialog.isShowing());

        // A LinkButton wraps the Homepage action; clicking it must make the harness record a
        // browse to the homepage address.
        LinkButton link = onEdt(() -> new LinkButton(model.getActionContext().getAction("Homepage")));
        edt(link::doClick);
        assertBrowsed("https://www.vendor.example/template/");

        // With row 0 selected, addValue inserts after the selection: one, two becomes one, middle,
        // two.
        AdvancedList<String> list = onEdt(AdvancedList::new);
        edt(() -> {
            list.addValue("one");
            list.addValue("two");
            list.setSelectedIndex(0);
            list.addValue("middle");
        });
        assertEquals(List.of("one", "middle", "two"), list.getValues());

        JTextField limited = new JTextField("abc");
        // A limit of 5 characters still lets the text be cleared to empty.
        TextComponentUtils.setMaxLength(limited, 5);
        limited.setText("");
        assertEquals("", limited.getText());
        // Two rows moved down together keep their order.
        edt(() -> {
            // Trace: with no selection, "three" is appended, giving one, middle, two, three;
            // moving rows 1 and 2 down one step gives one, three, middle, two.
            list.clearSelection();
            list.addValue("three");
            // Editing is enabled with an add callback that returns the value unchanged and a
            // change callback that does nothing.
            list.enableEditing((add, value) -> value, changed -> {
            });
            list.setSelectedIndices(new int[] { 1, 2 });
            list.getActionMap().get("moveDown").actionPerformed(null);
        });
        assertEquals(List.of("one", "three", "middle", "two"), list.getValues());

        // Rows 0 and 2 removed together are reported as two rows.
        RefreshableListModel<String> rows = new RefreshableListModel<>();
        List.of("a", "b", "c", "d").forEach(rows::addElement);
        // The listener adds index1 - index0 + 1 for each removal event, so one event spanning rows
        // 0 to 2 would count 3; only separate single-row events give the expected 2.
        int[] reported = new int[1];
        rows.addListDataListener(new javax.swing.event.ListDataListener() {
            public void intervalAdded(javax.swing.event.ListDataEvent e) {
            }

            public void intervalRemoved(javax.swing.event.ListDataEvent e) {
                reported[0] += e.getIndex1() - e.getIndex0() + 1;
            }

            public void contentsChanged(javax.swing.event.ListDataEvent e) {
            }
        });
        rows.removeElementsAt(new int[] { 0, 2 });
        assertEquals(2, reported[0]);
    }
}
