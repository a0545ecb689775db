/*
 * Drives the Example application through Swing: launching it, clicking its menus on the event
 * thread, answering file choosers, and checking the settings file, dialogs, error window, splash
 * screen, resource bundles and applet mode. Helpers find components by type and predicate, and
 * poll with short sleeps for dialogs or conditions. Dynamic proxies answer applet calls and record
 * the shown documents and stored streams in the test's fields. Each test begins and ends with
 * every window disposed, Example.ini deleted and the browser's applet reset, so no test sees
 * another's windows or settings.
 */
package com.quabelix.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.quabelix.ui.AboutPanel;
import com.quabelix.ui.BrowserControl;
import com.quabelix.ui.JarResourceBundle;
import com.quabelix.ui.MainFrame;
import com.quabelix.ui.SplashScreen;

/**
 * The jobs of the framework in 003_quabelix, run through the README's example.
 */
class ExampleTest {

	/**
	 * Settings file in the working directory that the application reads at launch and that tests
	 * inspect after exit.
	 */
	private static final File INI = new File("Example.ini");

	/** What the stand-in applet context was asked: documents shown and streams stored. */
	private final List<String> shown = new ArrayList<>();
	/**
	 * Bytes stored through setStream, keyed by name. getStream serves them back, so a later applet
	 * sees what an earlier one stored.
	 */
	private final Map<String, byte[]> streams = new HashMap<>();

	/**
	 * Runs both before and after each test, so even a failing test leaves no window or file
	 * behind.
	 */
	@BeforeEach
	@AfterEach
	void clean() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		INI.delete();
		// Clears the applet that helpLinksAskTheBrowser installs for opening links.
		BrowserControl.setApplet(null);
	}

	/**
	 * Does the same as main but returns the instance, so tests can reach its frame and properties.
	 */
	static Example launch(String... args) {
		Example example = new Example();
		example.launch(args);
		return example;
	}

	/**
	 * Depth-first search in which each child is tested before its own children. The first match
	 * wins, and null means no match; isInstance guards the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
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

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s), for a showing JDialog whose content pane
	 * holds a component of the type, then fails.
	 */
	static <T extends Component> T awaitDialog(Class<T> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				T found = w instanceof JDialog && w.isShowing() ? find(((JDialog) w).getContentPane(), type, c -> true) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	/**
	 * The item is clicked later on the event thread, so a modal dialog it opens does not block the
	 * test thread. getItem gives null for entries that are not menu items, hence the null check.
	 */
	static void menu(Example example, int menu, String item) throws Exception {
		JMenu m = example.getMainFrame().getJMenuBar().getMenu(menu);
		for (int i = 0; i < m.getItemCount(); i++) {
			if (m.getItem(i) != null && item.equals(m.getItem(i).getText())) {
				SwingUtilities.invokeLater(m.getItem(i)::doClick);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/**
	 * Waits for the chooser that a menu click opened, then selects and approves the file on the
	 * event thread.
	 */
	static void choose(File file) throws Exception {
		JFileChooser chooser = awaitDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
	}

	static Properties read(File file) throws Exception {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			p.load(in);
		}
		return p;
	}

	/**
	 * Tests the condition up to 50 times, 100 ms apart, then asserts it once more, so a timeout
	 * fails the test.
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Each call builds a new proxy, but all of them write into the same shown and streams fields.
	 * getStream returns a fresh stream over the stored bytes, or null for an unknown name; other
	 * methods return null.
	 */
	AppletContext context() {
		return (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletContext.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "showDocument":
				shown.add(a[0].toString());
				return null;
			case "setStream":
				streams.put((String) a[0], ((InputStream) a[1]).readAllBytes());
				return null;
			case "getStream":
				return streams.containsKey(a[0]) ? new ByteArrayInputStream(streams.get(a[0])) : null;
			default:
				return null;
			}
		});
	}

	/**
	 * The stub hands out the proxy context and serves one URL as both document base and code base.
	 * It reports the applet as active, and the size is set before start.
	 */
	void runAsApplet(Example example, String base) {
		AppletContext context = context();
		example.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "getAppletContext":
				return context;
			case "getDocumentBase":
			case "getCodeBase":
				return new URL(base);
			case "isActive":
				return true;
			default:
				return null;
			}
		}));
		example.setSize(400, 300);
		example.start();
	}

	@Test
	void argumentsComeBeforeSettingsAndTheBundle() throws Exception {
		// The file supplies version and vendor; the arguments given next override vendor.
		Files.writeString(INI.toPath(), "Application.version=2.0\nApplication.vendor=Saved\nflag=yes\n");
		Example example = new Example();
		// Three argument forms: -key=value, key=value with a colon inside the key, and a bare
		// -flag, which reads as true.
		example.setArguments(new String[] {"-Application.vendor=Given", "a:b=c", "-debug"});
		// Given, from the arguments, beats Saved, from the file. Version comes from the file, and
		// name from the bundle, since nothing else sets it.
		assertEquals("Given", example.getProperty("Application.vendor"));
		assertEquals("2.0", example.getProperty("Application.version"));
		assertEquals("Example", example.getProperty("Application.name"));
		assertEquals("c", example.getProperty("a:b"));
		assertTrue(example.getBoolProperty("debug"));
		assertTrue(example.getBoolProperty("flag"));
		// A key that no source sets gives null, not an empty string.
		assertNull(example.getProperty("missing"));
		example.setProperty("Application.vendor", "Changed");
		assertEquals("Changed", example.getProperty("Application.vendor"));
	}

	@Test
	void exitSavesTheSettingsAndTheNextStartReadsThemBack() throws Exception {
		Example example = launch();
		List<String> signals = new ArrayList<>();
		// Records the names of property change events, so the save signal sent at exit can be
		// checked.
		example.getPropertiesSupport().addPropertyChangeListener(e -> signals.add(e.getPropertyName()));
		SwingUtilities.invokeAndWait(() -> {
			example.getMainFrame().setSize(333, 222);
			example.getMainFrame().setLocation(40, 50);
		});
		// The frame stores its location in the property after the move, not at once, hence the
		// wait. Its format is x_y with an underscore.
		waitFor(() -> "40_50".equals(example.getProperty(MainFrame.WINDOW_LOCATION)));
		menu(example, 0, "Exit");
		// Exit disposes the frame and writes the size to the file as width_height.
		waitFor(() -> !example.getMainFrame().isDisplayable());
		assertTrue(signals.contains("Signal.SaveSettings"));
		assertEquals("333_222", read(INI).getProperty("Window.Size"));

		// A second launch reads the file back and restores the size and the x position.
		Example again = launch();
		assertEquals(333, again.getMainFrame().getWidth());
		assertEquals(222, again.getMainFrame().getHeight());
		assertEquals(40, again.getMainFrame().getX());
	}

	@Test
	void alwaysOnTopIsTakenFromTheSettings() {
		// An argument without a dash also sets a property, here making the frame stay on top.
		assertTrue(launch("Window.AlwaysOnTop=true").getMainFrame().isAlwaysOnTop());
	}

	@Test
	void settingFileIsReadAndWritten() throws Exception {
		File other = new File("other-settings.ini");
		Files.writeString(other.toPath(), "colour=blue\n");
		// Example.ini points at another file through SettingFile. colour comes from that file
		// (blue beats red), and size, which only Example.ini holds, still counts.
		Files.writeString(INI.toPath(), "SettingFile=" + other.getPath() + "\ncolour=red\nsize=2\n");
		Example example = new Example();
		example.setArguments(new String[0]);
		assertEquals("blue", example.getProperty("colour"));
		assertEquals("2", example.getProperty("size"));

		INI.delete();
		File given = new File("given-settings.ini");
		given.delete();
		// The file named in the argument does not exist yet. Exit writes it instead of
		// Example.ini, and the next launch with the same argument reads black back.
		Example launched = launch("SettingFile=" + given.getPath());
		launched.setProperty("colour", "black");
		launched.exit();
		assertEquals("black", read(given).getProperty("colour"));
		assertFalse(INI.exists());
		assertEquals("black", launch("SettingFile=" + given.getPath()).getProperty("colour"));
		other.delete();
		given.delete();
	}

	@Test
	void savePreferencesThenLoadThem() throws Exception {
		Example example = launch();
		example.setProperty("colour", "blue");
		File prefs = new File("prefs-test");
		// Saving to prefs-test creates prefs-test.ini and stores its absolute path as SettingFile
		// in Example.ini.
		menu(example, 0, "Save preferences");
		choose(prefs);
		File saved = new File("prefs-test.ini");
		waitFor(saved::exists);
		waitFor(() -> INI.exists());
		assertEquals("blue", read(saved).getProperty("colour"));
		assertEquals(saved.getAbsolutePath(), read(INI).getProperty("SettingFile"));

		// The saved file is changed on disk; Load preferences reads it and fires
		// Signal.SettingsLoaded.
		Files.writeString(saved.toPath(), "colour=green\n");
		List<String> signals = new ArrayList<>();
		example.getPropertiesSupport().addPropertyChangeListener(e -> signals.add(e.getPropertyName()));
		menu(example, 0, "Load preferences");
		choose(saved);
		waitFor(() -> signals.contains("Signal.SettingsLoaded"));
		assertEquals("green", example.getProperty("colour"));
		example.setProperty("colour", "red");
		// The value set after loading survives exit and a new launch that has no arguments.
		SwingUtilities.invokeAndWait(example::exit);
		assertEquals("red", launch().getProperty("colour"));
		saved.delete();
	}

	@Test
	void aboutDialogShowsTheApplicationAndCloses() throws Exception {
		Example example = launch();
		menu(example, 1, "About");
		// The About item opens a dialog whose AboutPanel shows the name and version.
		AboutPanel about = awaitDialog(AboutPanel.class);
		assertNotNull(find(about, JLabel.class, l -> l.getText().contains("Example 1.0")));
		Window dialog = SwingUtilities.getWindowAncestor(about);
		SwingUtilities.invokeAndWait(() -> about.getCloseButton().doClick());
		// The close button disposes the dialog rather than only hiding it.
		assertFalse(dialog.isDisplayable());
	}

	@Test
	void helpLinksAskTheBrowser() throws Exception {
		Example example = launch();
		java.applet.Applet host = new java.applet.Applet();
		// An Applet whose stub returns a recording context, so that the links BrowserControl opens
		// land in shown.
		host.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
				(p, m, a) -> m.getName().equals("getAppletContext") ? context() : null));
		BrowserControl.setApplet(host);
		for (String item : new String[] {"Help", "Home page", "Run online"}) {
			menu(example, 1, item);
		}
		// An empty task on the event thread runs after the queued clicks, so all three have been
		// handled by the time it returns.
		SwingUtilities.invokeAndWait(() -> { });
		String home = "http://www.vendor.example/example/";
		// Help and Run online resolve against the default home page, in the order clicked.
		assertEquals(List.of(home + "help.html", home, home + "runonline.html"), shown);
		// A secure homepage opens too, and a file's display name is decoded once.
		shown.clear();
		menu(launch("Application.homepage=https://www.vendor.example/"), 1, "Home page");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of("https://www.vendor.example/"), shown);
		// toURI encodes the space as %20 and the % as %25. The display name decodes each once,
		// keeps + as it is, and drops the directory and the .txt extension.
		assertEquals("50% a+b", com.quabelix.ui.UIUtils.getDisplayName(new File("/tmp/50% a+b.txt").toURI()));
	}

	@Test
	void aBadSavedValueShowsTheErrorWindowAndPutsTheSettingsAside() throws Exception {
		File aside = new File("Example_error.ini");
		aside.delete();
		// big is not a number, so reading the saved size fails at launch.
		Files.writeString(INI.toPath(), "Window.Size=big_3\n");
		launch();
		// The failure opens a frame titled Error that shows the exception. Example.ini is moved
		// aside to Example_error.ini, so it no longer exists.
		Frame error = List.of(Frame.getFrames()).stream().filter(f -> "Error".equals(f.getTitle())).findFirst().get();
		assertTrue(error.isShowing());
		String text = find(error, JTextArea.class, t -> true).getText();
		assertTrue(text.contains("NumberFormatException") && text.contains("big"), text);
		assertTrue(aside.delete());
		assertFalse(INI.exists());
	}

	@Test
	void splashScreenShowsOnlyUntilTheFrameOpens() throws Exception {
		File image = File.createTempFile("splash", ".png");
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", image);
		JFrame frame = new JFrame();
		// The splash is tied to the frame and closes once that frame becomes visible.
		SplashScreen splash = new SplashScreen(image.toURI().toURL(), frame);
		waitFor(splash::isShowing);
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
		waitFor(() -> !splash.isShowing());
		// A splash made after the frame is already showing: its new loader threads are joined, and
		// two event-thread round trips let their queued work run before it is checked not to show.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SplashScreen late = new SplashScreen(image.toURI().toURL(), frame);
		for (Thread loader : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(loader) && loader.getName().startsWith("Thread-")) loader.join();
		}
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(late.isShowing());
		image.delete();
	}

	@Test
	void bundleTakesTheFrenchOverlayAndTranslationFallsBack() {
		// The French bundle overrides Hello and falls back to the base bundle for Bye.
		ResourceBundle fr = JarResourceBundle.getBundle("com.quabelix.example.resources.Texts", Locale.FRENCH, getClass().getClassLoader());
		assertEquals("Bonjour", fr.getString("Hello"));
		assertEquals("Bye", fr.getString("Bye"));
		Example example = new Example();
		assertEquals("Example", example.getTranslation("Application.name"));
		assertEquals("Load preferences", example.getTranslation("LoadPreferences"));
		// A leading & is kept in front of the translated text.
		assertEquals("&Home page", example.getTranslation("&HomePage"));
	}

	@Test
	void appletOnAnAllowedPageShowsTheInterfaceAndKeepsSettingsInTheBrowser() throws Exception {
		Example example = new Example();
		// A menu bar set before start stays on the applet's root pane.
		example.setJMenuBar(new javax.swing.JMenuBar());
		runAsApplet(example, "http://www.vendor.example/example/");
		assertTrue(example.isApplet());
		assertNotNull(example.getRootPane().getJMenuBar());
		assertNotNull(find(example.getContentPane(), JLabel.class, l -> l.getText().startsWith("The shortest")));
		example.setProperty("colour", "blue");
		// Exit in applet mode shows one document, the root of the page's host, and stores the
		// settings through setStream.
		example.exit();
		assertEquals(List.of("http://www.vendor.example/"), shown);
		Example again = new Example();
		// This applet gets a new context proxy, but it shares the streams field, so it reads the
		// blue stored by the first applet.
		runAsApplet(again, "http://www.vendor.example/example/");
		assertEquals("blue", again.getProperty("colour"));
	}

	@Test
	void appletOnAnotherPageShowsNothing() {
		Example example = new Example();
		// On a page of another host, the applet builds no frame and adds no content.
		runAsApplet(example, "http://www.elsewhere.example/");
		assertNull(example.getMainFrame());
		assertEquals(0, example.getContentPane().getComponentCount());
	}
}
