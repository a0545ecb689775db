/*
 * Exercises the io helpers directly on a Template model made with init: file filters on names in a
 * temporary folder, IOImage writing PNG and JPEG files, the save dialog run on another thread
 * while the test answers it, LogManager with a log folder that does not exist, and
 * TransferableUtils with the system clipboard. Each test stands alone; the log test changes a
 * shared setting and puts it back in a finally block.
 */
package com.quabelix.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.template.Template;
import com.quabelix.template.TemplateHarness;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

/**
 * The io package as a caller uses it: file filters, images with their text entries, the clipboard.
 */
class IoTest {

    /**
     * Builds a Template, runs init with no arguments and hands out its Model; the tests use only
     * the model.
     */
    static Model model() {
        Template template = new Template();
        template.init(new String[0]);
        return template.getModel();
    }

    @Test
    void fileFiltersAcceptTheirNamesAndFolders() throws Exception {
        File dir = Files.createTempDirectory("filters").toFile();
        GlobFileFilter glob = new GlobFileFilter("Reports", "report-??.*");
        // Matching ignores case, so the upper-case name still fits report-??.*.
        assertTrue(glob.accept(new File(dir, "Report-01.TXT")));
        // Each ? stands for exactly one character, so a single digit after report- does not match.
        assertFalse(glob.accept(new File(dir, "report-1.txt")));
        // Folders are accepted whatever their name, so a chooser using the filter can still browse
        // into them.
        assertTrue(glob.accept(dir));
        assertEquals("Reports (report-??.*)", glob.getDescription());
        GenericFileFilter images = new GenericFileFilter("Images", "png", "jpg");
        // The extension check also ignores case, and the description lists each extension as
        // *.ext, joined by commas.
        assertTrue(images.accept(new File(dir, "a.PNG")));
        assertFalse(images.accept(new File(dir, "a.gif")));
        assertEquals("Images (*.png,*.jpg)", images.getDescription());
    }

    @Test
    void savedImagesCarryTheApplicationTextEntries() throws Exception {
        Model model = model();
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(1, 1, Color.RED.getRGB());
        // The sub folder does not exist yet, so saveImage has to create the parent folders before
        // writing.
        File png = new File(Files.createTempDirectory("images").toFile(), "sub/shot.png");
        assertTrue(IOImage.saveImage(model, image, png));
        try (ImageInputStream in = ImageIO.createImageInputStream(png)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            assertEquals(Color.RED.getRGB(), reader.read(0).getRGB(1, 1));
            IIOMetadata metadata = reader.getImageMetadata(0);
            // The PNG metadata is read as the standard javax_imageio_png_1.0 tree, where each text
            // chunk is a tEXtEntry with keyword and value attributes.
            NodeList entries = ((org.w3c.dom.Element) metadata.getAsTree("javax_imageio_png_1.0")).getElementsByTagName("tEXtEntry");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < entries.getLength(); i++) {
                org.w3c.dom.Element e = (org.w3c.dom.Element) entries.item(i);
                text.append(e.getAttribute("keyword")).append('=').append(e.getAttribute("value")).append(';');
            }
            // The expected string fixes the three keywords, their values and the order they were
            // written in.
            assertEquals("Software_Name=Template;Software_Version=1.0;Software_Website=https://www.vendor.example/template;", text.toString());
        }
        File jpg = new File(png.getParentFile(), "shot.jpg");
        assertTrue(IOImage.saveImage(model, image, jpg));
        assertEquals(4, ImageIO.read(jpg).getWidth());
        // An extension with no image writer makes saveImage return false rather than throw.
        assertFalse(IOImage.saveImage(model, image, new File(png.getParentFile(), "shot.unknown")));
    }

    @Test
    void saveDialogKeepsAPlainNameAndOverwritesOnlyWithConsent() throws Exception {
        Model model = model();
        File dir = Files.createTempDirectory("save").toFile();
        // later runs the dialog call away from the test thread and holds pending until it returns,
        // so the test can work the modal chooser meanwhile.
        java.util.concurrent.atomic.AtomicReference<Object> plain = TemplateHarness.later(() -> JFileChooserUtils.showSaveDialog(model, null, "Data", dir));
        javax.swing.JFileChooser chooser = TemplateHarness.awaitInDialog(javax.swing.JFileChooser.class);
        TemplateHarness.edt(() -> {
            chooser.setSelectedFile(new File(dir, "plain"));
            chooser.approveSelection();
        });
        TemplateHarness.awaitTrue(() -> !"pending".equals(plain.get()));
        // A name typed without an extension comes back unchanged.
        assertEquals(new File(dir, "plain"), plain.get());

        File existing = new File(dir, "kept.txt");
        Files.writeString(existing.toPath(), "kept");
        java.util.concurrent.atomic.AtomicReference<Object> closed = TemplateHarness.later(() -> JFileChooserUtils.showSaveDialog(model, null, "Data", dir));
        javax.swing.JFileChooser again = TemplateHarness.awaitInDialog(javax.swing.JFileChooser.class);
        TemplateHarness.edt(() -> again.setSelectedFile(existing));
        // approveSelection is queued rather than run through edt, because the overwrite question
        // it opens is modal and would block that call.
        javax.swing.SwingUtilities.invokeLater(again::approveSelection);
        // The overwrite question is closed without an answer: the chooser stays open.
        javax.swing.JOptionPane question = TemplateHarness.awaitInDialog(javax.swing.JOptionPane.class);
        TemplateHarness.edt(() -> javax.swing.SwingUtilities.getWindowAncestor(question).dispose());
        TemplateHarness.awaitTrue(() -> !question.isShowing());
        TemplateHarness.edt(again::cancelSelection);
        TemplateHarness.awaitTrue(() -> !"pending".equals(closed.get()));
        // Cancelling after the unanswered question makes the dialog return null, so the existing
        // file was never chosen.
        assertEquals(null, closed.get());
    }

    @Test
    void anErrorThatCannotBeWrittenToTheLogFileIsStillLogged() throws Exception {
        File missing = new File(Files.createTempDirectory("logs").toFile(), "missing");
        // A log folder that does not exist makes writing the log file fail.
        LogManager.setLogsDirectory(missing);
        try {
            LogManager.logError(new Exception("unwritable"));
            // The error still appears as the newest in-memory log entry.
            assertTrue(LogManager.getLogs().get(LogManager.getLogs().size() - 1).contains("unwritable"));
        } finally {
            // Setting null again in finally keeps the missing folder from reaching later tests.
            LogManager.setLogsDirectory(null);
        }
    }

    @Test
    void clipboardCopiesAndPastesTextImagesAndComponents() throws Exception {
        TransferableUtils.copyToClipboard("copied text");
        assertEquals("copied text", TransferableUtils.getStringClipboardContent());

        BufferedImage image = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        TransferableUtils.copyToClipboard(image);
        // The image is read back from the system clipboard directly, not through
        // TransferableUtils.
        Image pasted = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertEquals(5, pasted.getWidth(null));

        Transferable both = TransferableUtils.createTransferable(Map.of(DataFlavor.stringFlavor, "s", DataFlavor.imageFlavor, image));
        assertTrue(both.isDataFlavorSupported(DataFlavor.imageFlavor));
        // Joining two single-flavour transferables offers their flavours in the order given, and
        // each flavour is answered by the transferable that supplied it.
        Transferable joined = TransferableUtils.createTransferable(TransferableUtils.createTransferable("x", DataFlavor.stringFlavor),
                TransferableUtils.createTransferable(image, DataFlavor.imageFlavor));
        assertArrayEquals(new DataFlavor[] { DataFlavor.stringFlavor, DataFlavor.imageFlavor }, joined.getTransferDataFlavors());
        assertEquals("x", joined.getTransferData(DataFlavor.stringFlavor));
    }
}
