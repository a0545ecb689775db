/*
 * Drives the Discotheek program end to end under a display: it starts it as a separate process, as
 * a program object and as an applet, then presses its buttons, menus and keys and reads back the
 * control panel, the flash window, the saved settings files and the browser log. Helpers find
 * components by depth-first search, wait for dialogs and frames by polling, and run Swing work on
 * the event thread. clean() disposes every window and removes the saved settings before and after
 * each test, so no test sees another's state.
 */
package com.quabelix.discotheek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.quabelix.ui.BrowserControl;

/**
 * The jobs of the Discotheek program, run through its own start and classes under a display.
 */
class DiscotheekTest {

	/**
	 * Settings file that the program writes on exit and reads at start, in the working directory.
	 */
	private static final File INI = new File("Discotheek.ini");

	@BeforeEach
	@AfterEach
	void clean() {
		// Disposing every window, deleting the saved settings and clearing the applet before and
		// after each test keep one test's windows, preferences and applet out of the next.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		INI.delete();
		BrowserControl.setApplet(null);
	}

	/**
	 * Arguments are parsed before the root pane is built, so the control panel is filled from
	 * them.
	 */
	static Discotheek start(String... args) {
		Discotheek disco = new Discotheek();
		disco.parseArguments(args);
		disco.initRootPane();
		return disco;
	}

	/**
	 * Depth-first search in component order: each child is tested before its own children, and the
	 * first match wins; null when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test((T) c)) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JButton button(Container root, String text) {
		return find(root, JButton.class, b -> text.equals(b.getText()));
	}

	static ControlPanel panel(Discotheek disco) {
		return find(disco.getFrame().getContentPane(), ControlPanel.class, p -> true);
	}

	static List<?> colors(Discotheek disco) {
		// The first JList in the content pane holds the colour list; its elements are copied out
		// into a new list.
		DefaultListModel<?> model = (DefaultListModel<?>) find(disco.getFrame().getContentPane(), JList.class, l -> true).getModel();
		return java.util.Collections.list(model.elements());
	}

	/** Waits for a visible dialog holding a component of the given type. */
	static <T extends Component> T awaitDialog(Class<T> type) throws Exception {
		// Polls all showing dialogs every 100 ms for up to 100 rounds, about ten seconds, since
		// the dialog is opened on the event thread after the caller has returned.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					T found = find(((JDialog) w).getContentPane(), type, c -> true);
					if (found != null) {
						return found;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run on the event thread, so later checks see its effects.
		SwingUtilities.invokeAndWait(r);
	}

	static void menu(Discotheek disco, int menu, String item) throws Exception {
		JMenu m = disco.getFrame().getJMenuBar().getMenu(menu);
		for (int i = 0; i < m.getItemCount(); i++) {
			// getItem gives null for a separator, which is skipped.
			if (m.getItem(i) != null && item.equals(m.getItem(i).getText())) {
				AbstractButton b = m.getItem(i);
				// The click is queued, not waited for, because an item that opens a modal dialog
				// would otherwise block the test until the dialog closes.
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	static Process run(File dir, String... args) throws Exception {
		// A new JVM with the same Java and class path runs Discotheek's main method in dir, its
		// error output merged into standard output.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Discotheek.class.getName()));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}

	@Test
	void helpPrintsTheOptions() throws Exception {
		Process p = run(new File("."), "-help");
		String out = new String(p.getInputStream().readAllBytes());
		// -help exits with status 0 after printing the usage line.
		assertEquals(0, p.waitFor());
		assertTrue(out.contains("colors:[colors] time:[time] screen:[screen] fadeColors:[true|false] [startNow]"), out);
	}

	@Test
	void optionsFillTheControlPanelAndStartNowFlashes() throws Exception {
		// startNow opens the flash window straight away as well as filling the panel.
		Discotheek disco = start("colors:red;#00ff00", "time:250", "screen:1", "fadeColors:true", "startNow");
		FlashSettings config = panel(disco).readConfig();
		assertEquals(List.of(Color.RED, Color.GREEN), config.getColors());
		assertEquals(250, config.getInterval());
		assertEquals(1, config.getScreen());
		assertTrue(config.isFade());
		assertNotNull(flashFrame());
	}

	static JFrame flashFrame() throws Exception {
		for (int i = 0; i < 50; i++) {
			for (Frame f : Frame.getFrames()) {
				// The flash window is found as an undecorated, showing frame; polls 50 times at
				// 100 ms, about five seconds, then gives null.
				if (f.isUndecorated() && f.isShowing()) {
					return (JFrame) f;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	void addAndRemoveColours() throws Exception {
		Discotheek disco = start();
		// The default list holds five colours: red, green, blue, magenta and yellow, as the saved
		// preferences test shows.
		assertEquals(5, colors(disco).size());
		// Add opens a modal colour chooser, so the click is queued and the dialog awaited.
		SwingUtilities.invokeLater(() -> button(disco.getFrame(), "Add").doClick());
		Component chooser = awaitDialog(javax.swing.JColorChooser.class);
		// OK with the chooser untouched adds black at the end, index 5.
		onEdt(() -> button(SwingUtilities.getWindowAncestor(chooser), "OK").doClick());
		for (int i = 0; i < 50 && colors(disco).size() < 6; i++) {
			Thread.sleep(100);
		}
		assertEquals(Color.BLACK, colors(disco).get(5));
		onEdt(() -> {
			// Selecting indices 0 and 5 and removing drops red and the black just added.
			find(disco.getFrame().getContentPane(), JList.class, l -> true).setSelectedIndices(new int[] {0, 5});
			button(disco.getFrame(), "Remove").doClick();
		});
		assertEquals(List.of(Color.GREEN, Color.BLUE, Color.MAGENTA, Color.YELLOW), colors(disco));
	}

	@Test
	void startOpensTheFlashThatCyclesTheColours() throws Exception {
		Discotheek disco = start("colors:red;blue", "time:50");
		onEdt(() -> button(disco.getFrame(), "Start!!").doClick());
		JFrame light = flashFrame();
		assertNotNull(light);
		Set<Color> seen = new HashSet<>();
		// With a 50 ms interval both colours should show within 100 samples taken 20 ms apart,
		// about two seconds.
		for (int i = 0; i < 100 && !seen.containsAll(List.of(Color.RED, Color.BLUE)); i++) {
			seen.add(light.getContentPane().getBackground());
			Thread.sleep(20);
		}
		assertTrue(seen.containsAll(List.of(Color.RED, Color.BLUE)), seen.toString());
		// Escape closes the flash window.
		press(light, KeyEvent.VK_ESCAPE);
		assertFalse(light.isDisplayable());
	}

	@Test
	void fadeBlendsTowardsTheNextColour() throws Exception {
		FlashSettings settings = new FlashSettings();
		settings.addColor(Color.BLACK);
		settings.addColor(Color.WHITE);
		settings.setInterval(2000);
		settings.setFade(true);
		SpotLight light = new SpotLight(settings);
		light.start();
		// 700 ms into a 2000 ms step from black to white, a faded background has a red part
		// strictly between 0 and 255.
		Thread.sleep(700);
		Color c = light.getLight().getContentPane().getBackground();
		light.stop();
		assertTrue(c.getRed() > 0 && c.getRed() < 255, c.toString());
	}

	static void press(JFrame frame, int key) {
		// The event goes to the frame's key listeners directly on this thread, so no focus or
		// event queue is needed and the change is done when press returns.
		KeyEvent e = new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : frame.getKeyListeners()) {
			l.keyPressed(e);
		}
	}

	@Test
	void everyKeyOfTheHelpOverlay() {
		FlashSettings settings = FlashSettings.rainbow(1);
		SpotLight light = new SpotLight(settings);
		JFrame frame = light.getLight();
		JLabel help = find(frame.getContentPane(), JLabel.class, l -> true);
		// F2 shows the help label and F1 hides it.
		press(frame, KeyEvent.VK_F2);
		assertTrue(help.isVisible());
		press(frame, KeyEvent.VK_F1);
		assertFalse(help.isVisible());
		// rainbow(1) starts at 100 ms: page up adds 50 (150), up adds 5 (155), then down and page
		// down take 5 and 50 back to 100.
		press(frame, KeyEvent.VK_PAGE_UP);
		assertEquals(150, light.getSettings().getInterval());
		press(frame, KeyEvent.VK_UP);
		assertEquals(155, light.getSettings().getInterval());
		press(frame, KeyEvent.VK_DOWN);
		press(frame, KeyEvent.VK_PAGE_DOWN);
		assertEquals(100, light.getSettings().getInterval());
		press(frame, KeyEvent.VK_F);
		assertTrue(light.getSettings().isFade());
		// S switches to ten colours at 15 ms; C then brings back the rainbow colours.
		press(frame, KeyEvent.VK_S);
		assertEquals(10, light.getSettings().getColors().size());
		assertEquals(15, light.getSettings().getInterval());
		press(frame, KeyEvent.VK_C);
		assertEquals(FlashSettings.rainbow(1).getColors(), light.getSettings().getColors());
		// V keeps fading and sets 2000 ms; L gives white only and D black only, while the screen
		// number stays 1.
		press(frame, KeyEvent.VK_V);
		assertTrue(light.getSettings().isFade());
		assertEquals(2000, light.getSettings().getInterval());
		press(frame, KeyEvent.VK_L);
		assertEquals(List.of(Color.WHITE), light.getSettings().getColors());
		press(frame, KeyEvent.VK_D);
		assertEquals(List.of(Color.BLACK), light.getSettings().getColors());
		assertEquals(1, light.getSettings().getScreen());
		press(frame, KeyEvent.VK_ESCAPE);
		assertFalse(frame.isDisplayable());
	}

	@Test
	void savePreferencesThenLoadThem() throws Exception {
		Discotheek disco = start();
		File prefs = new File("prefs-test");
		// A 300 ms spinner value and a checked fade box are expected in the saved file.
		onEdt(() -> {
			((JSpinner) find(disco.getFrame().getContentPane(), JSpinner.class, s -> true)).setValue(300);
			find(disco.getFrame().getContentPane(), JCheckBox.class, c -> true).setSelected(true);
		});
		menu(disco, 0, "Save preferences");
		JFileChooser chooser = awaitDialog(JFileChooser.class);
		onEdt(() -> {
			// Given prefs-test, the file is written as prefs-test.ini.
			chooser.setSelectedFile(prefs.getAbsoluteFile());
			chooser.approveSelection();
		});
		File saved = new File("prefs-test.ini");
		for (int i = 0; i < 50 && !saved.exists(); i++) {
			Thread.sleep(100);
		}
		// The file can exist before it is fully written, so the test waits a little longer before
		// reading it.
		Thread.sleep(200);
		Properties p = new Properties();
		p.load(Files.newInputStream(saved.toPath()));
		assertEquals("300", p.getProperty("time"));
		assertEquals("true", p.getProperty("fadeColors"));
		// Colours are saved as #rrggbb entries joined by semicolons.
		assertEquals("#ff0000;#00ff00;#0000ff;#ff00ff;#ffff00", p.getProperty("colors"));

		// Loading accepts names too: #ff00ff reads as magenta, white by name, and fadeColors=false
		// clears the box.
		Files.writeString(saved.toPath(), "colors=#ff00ff;white\nfadeColors=false\n");
		menu(disco, 0, "Load preferences");
		JFileChooser loader = awaitDialog(JFileChooser.class);
		onEdt(() -> {
			loader.setSelectedFile(saved.getAbsoluteFile());
			loader.approveSelection();
		});
		for (int i = 0; i < 50 && colors(disco).size() != 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of(Color.MAGENTA, Color.WHITE), colors(disco));
		assertFalse(find(disco.getFrame().getContentPane(), JCheckBox.class, c -> true).isSelected());
		saved.delete();
	}

	@Test
	void exitSavesTheSettingsAndTheNextStartReadsThem() throws Exception {
		Discotheek disco = start();
		onEdt(() -> {
			DefaultListModel<Color> model = (DefaultListModel<Color>) find(disco.getFrame().getContentPane(), JList.class, l -> true).getModel();
			// removeRange is inclusive, so 1 to 4 leaves only red, to which 0x123456 is added.
			model.removeRange(1, 4);
			model.addElement(new Color(0x123456));
			((JSpinner) find(disco.getFrame().getContentPane(), JSpinner.class, s -> true)).setValue(420);
		});
		// Exit writes Discotheek.ini and disposes the frame; the loop waits up to five seconds for
		// that.
		menu(disco, 0, "Exit");
		for (int i = 0; i < 50 && disco.getFrame().isDisplayable(); i++) {
			Thread.sleep(100);
		}
		assertFalse(disco.getFrame().isDisplayable());
		Properties p = new Properties();
		p.load(Files.newInputStream(INI.toPath()));
		assertEquals("#ff0000;#123456", p.getProperty("colors"));
		assertEquals("420", p.getProperty("time"));

		// A new start reads the file back into the list and the spinner.
		Discotheek again = start();
		assertEquals(List.of(Color.RED, new Color(0x123456)), colors(again));
		assertEquals(420, panel(again).readConfig().getInterval());
	}

	@Test
	void helpMenuAsksTheBrowserForTheUrls() throws Exception {
		// BROWSER_LOG names the file in which the calls to the browser are recorded; it is deleted
		// first so that only this test's calls appear.
		File log = new File(System.getenv("BROWSER_LOG"));
		log.delete();
		Discotheek disco = start();
		for (String item : new String[] {"Help", "Home page", "Run online"}) {
			menu(disco, 1, item);
			// The empty run waits until the queued click has finished, so the calls reach the log
			// in menu order.
			onEdt(() -> { });
		}
		String home = disco.getValue("Application.homepage");
		// Help opens help.html, Home page the home page itself and Run online runonline.html, each
		// under the Application.homepage value.
		assertEquals("-remote openURL(" + home + "help.html)\n-remote openURL(" + home + ")\n-remote openURL("
				+ home + "runonline.html)\n", Files.readString(log.toPath()));
	}

	@Test
	void anAppletTakesTheOptionsOfItsPage() throws Exception {
		Properties page = new Properties();
		page.setProperty("colors", "red;blue");
		page.setProperty("time", "75");
		page.setProperty("fadeColors", "true");
		// Dynamic proxies implement the applet context, answering null to every call, and the
		// stub, which answers parameters from page and both bases with one URL.
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AppletContext.class}, (proxy, m, a) -> null);
		URL base = new URL("http://www.vendor.example/discotheek/");
		Discotheek disco = new Discotheek();
		disco.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
				(proxy, m, a) -> switch (m.getName()) {
					case "getAppletContext" -> context;
					case "getDocumentBase", "getCodeBase" -> base;
					case "getParameter" -> page.getProperty((String) a[0]);
					default -> null;
				}));
		// start() builds the control panel in the applet's own content pane, filled from the page
		// parameters.
		disco.start();
		FlashSettings config = find(disco.getContentPane(), ControlPanel.class, p -> true).readConfig();
		assertEquals(List.of(Color.RED, Color.BLUE), config.getColors());
		assertEquals(75, config.getInterval());
		assertTrue(config.isFade());
	}

	@Test
	void aboutShowsTheApplicationAndCloses() throws Exception {
		Discotheek disco = start();
		menu(disco, 1, "About");
		com.quabelix.ui.AboutPanel about = awaitDialog(com.quabelix.ui.AboutPanel.class);
		// The about box shows the name with version 1.0.
		assertNotNull(find(about, JLabel.class, l -> l.getText().contains("Discotheek 1.0")));
		Window dialog = SwingUtilities.getWindowAncestor(about);
		// Running the click on the event thread and waiting ensures the dialog is disposed before
		// the check.
		onEdt(() -> about.getCloseButton().doClick());
		assertFalse(dialog.isDisplayable());
	}

	@Test
	void aBadSavedValueShowsTheErrorWindowAndPutsTheSettingsAside() throws Exception {
		File aside = new File("Discotheek_error.ini");
		aside.delete();
		// A time that is no number makes the start fail while reading the saved settings.
		Files.writeString(INI.toPath(), "time=abc\n");
		start();
		// The error window is a frame titled Error; get() fails the test when there is none.
		Frame error = List.of(Frame.getFrames()).stream().filter(f -> "Error".equals(f.getTitle())).findFirst().get();
		assertTrue(error.isShowing());
		assertTrue(find(error, javax.swing.JTextArea.class, t -> t.getText().contains("NumberFormatException")) != null);
		// The bad file is put aside: Discotheek_error.ini now exists and Discotheek.ini is gone.
		assertTrue(aside.delete());
		assertFalse(INI.exists());
	}
}
