/*
 * Writes images to files and takes window screenshots. saveImage picks an ImageIO writer from the
 * file's extension, adds application tEXt metadata for PNG, and flattens alpha onto black for
 * other formats before writing. takeLookAndFeelScreenshots builds a fresh application for each
 * installed look and feel or each theme.json file on the event thread, waits, captures its main
 * frame with a Robot into a PNG, then ends the process.
 */
package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.LookAndFeelManager;
import com.quabelix.util.StringUtils;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class IOImage {

	private IOImage() {
		// Do nothing
	}

	/**
	 * Save an image
	 * 
	 * @param model the model to get the app name
	 * @param img   the image to save
	 * @param file  the target file
	 * @return true if saved
	 */
	public static boolean saveImage(Model model, BufferedImage img, File file) {
		// A missing parent folder is created first; if that fails nothing is written.
		if (!file.getParentFile().exists()) {
			boolean created = file.getParentFile().mkdirs();
			if (!created) {
				return false;
			}
		}
		try (FileImageOutputStream imageOutput = new FileImageOutputStream(file);) {
			String format = StringUtils.stringAfterLast(file.getName(), ".").toLowerCase();
			// An extension with no registered writer throws here, which the catch below turns into
			// a false result.
			ImageWriter writer = ImageIO.getImageWritersBySuffix(format).next();
			writer.setOutput(imageOutput);
			ImageWriteParam param = writer.getDefaultWriteParam();
			IIOMetadata metadata = null;
			if ("png".equals(format)) {
				// Only PNG gets metadata; for other formats it stays null and the image is written
				// without any.
				metadata = addApplicationMetadata(model, writer.getDefaultImageMetadata(
						ImageTypeSpecifier.createFromBufferedImageType(img.getType()), param));
			}
			// Non-PNG targets may not store alpha, so the image is drawn onto a black-filled copy
			// and transparent pixels end up black.
			if (!"png".equals(format) && img.getColorModel().hasAlpha()) {
				BufferedImage source = img;
				ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
				img = new BufferedImage(source.getWidth(), source.getHeight(), colorSpace.getType());
				Graphics2D graphics = img.createGraphics();
				graphics.setColor(Color.BLACK);
				graphics.fillRect(0, 0, source.getWidth(), source.getHeight());
				graphics.drawImage(source, 0, 0, null);
				graphics.dispose();
			}
			// Explicit 0.95 quality applies only when the suffix is exactly "jpg"; other suffixes
			// keep the writer's default settings.
			if ("jpg".equals(format)) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(0.95f);
			}
			writer.write(null, new IIOImage(img, null, metadata), param);
			imageOutput.flush();
		} catch (Exception e) {
			LogManager.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Merges name, version and website text entries into PNG native metadata; returns null on null
	 * input or when the merge fails, so the caller writes without metadata.
	 */
	public static IIOMetadata addApplicationMetadata(Model model, IIOMetadata metadata) {
		if (metadata == null) {
			return null;
		}

		// Add application metadata
		String metaFormatName = "javax_imageio_png_1.0";
		// The root node must be named after the native PNG metadata format for mergeTree to accept
		// it.
		IIOMetadataNode root = new IIOMetadataNode(metaFormatName);
		IIOMetadataNode text = new IIOMetadataNode("tEXt");
		addTextEntry(text, "Software_Name", model.getRscString("Application.FullName"));
		addTextEntry(text, "Software_Version", model.getRscString("Application.Version"));
		addTextEntry(text, "Software_Website", "https://" + model.getRscString("Application.Website"));
		root.appendChild(text);
		try {
			metadata.mergeTree(metaFormatName, root);
			return metadata;
		} catch (Exception e) {
			// Ignore metadata
		}
		return null;
	}

	private static void addTextEntry(IIOMetadataNode text, String key, String value) {
		IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
		entry.setAttribute("keyword", key);
		entry.setAttribute("value", value);
		text.appendChild(entry);
	}

	public static void takeLookAndFeelScreenshots(Class classApp, boolean flatIntelliJ, Consumer<Application> showApp)
			throws Exception {
		// Waits before the first capture, and again before each one, so windows have time to
		// appear and paint.
		Thread.sleep(2500);
		// A one-element array lets the lambda run on the event thread hand the created application
		// back to this thread.
		final Application[] app = new Application[1];
		File currentDir = IOUtils.getAppDirectory();
		File targetDir = IOUtils.getDataDirectory(classApp.getName());
		// A ".portable" marker in the application folder sends screenshots there instead of the
		// per-application data folder.
		if (new File(currentDir, ".portable").exists()) {
			targetDir = currentDir;
		}
		if (flatIntelliJ) {
			File themesDir = new File(targetDir, "themes");
			for (File theme : themesDir.listFiles(new GenericFileFilter("themes", new String[] { "theme.json" }))) {
				SwingUtilities.invokeAndWait(
						() -> app[0] = createApplication(classApp, "Flat IntelliJ", theme.getAbsolutePath(), showApp));
				// invokeAndWait has returned, so app[0] is already set when the capture runs.
				saveMainFrameScreenshot(app, targetDir, theme.getName());
			}
		} else {
			for (String LAFName : LookAndFeelManager.getInstalledNames()) {
				SwingUtilities.invokeAndWait(
						() -> app[0] = createApplication(classApp, LAFName, "", showApp));
				saveMainFrameScreenshot(app, targetDir, LAFName);
			}
		}
		// Ends the JVM once every screenshot is saved.
		System.exit(0);
	}

	private static Application createApplication(Class classApp, String LAFName, String theme,
			Consumer<Application> showApp) {
		try {
			Application app = (Application) classApp.getDeclaredConstructor().newInstance();
			if (!theme.isEmpty()) {
				app.init(new String[] { "-LookAndFeel=Flat IntelliJ", "-FlatIntelliJ.Theme.json=" + theme });
			} else {
				app.init(new String[] { "-LookAndFeel=" + LAFName });
			}
			showApp.accept(app);
			return app;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void saveMainFrameScreenshot(Application[] app, File targetDir, String name) throws Exception {
		// Creation failures leave app[0] null, so that look and feel is skipped.
		if (app[0] == null) {
			return;
		}
		Thread.sleep(2500);
		JFrame frame = app[0].getMainFrame();
		saveWindow(frame, targetDir, name);
		frame.dispose();
	}

	public static void saveWindow(Window win, File targetDir, String name) throws IOException, AWTException {
		Robot robot = new Robot();
		BufferedImage img = robot.createScreenCapture(win.getBounds());
		// Trims 6 pixels from left, right and bottom; an 800x600 capture becomes 788x594 starting
		// at x=6.
		int border = 6;
		img = img.getSubimage(border, 0, img.getWidth() - 2 * border, img.getHeight() - border);
		ImageIO.write(img, "png", new File(targetDir, IOUtils.toFileName(name) + ".png"));
	}
}
