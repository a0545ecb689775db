package com.quabelix.ui.components;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;
import com.quabelix.util.StringUtils;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JMenuBar;

/**
 * Utility methods using OS Desktop API when supported or in a safe manner using OS commands.
 *
 */
public final class DesktopUtils {

	private DesktopUtils() {
	}

	/**
	 * Returns false when the desktop or APP_QUIT_HANDLER is unsupported, so the caller must then
	 * handle quitting through its own exit path.
	 */
	public static boolean setQuitHandler(Action exitAction) {
		if (Desktop.isDesktopSupported()) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
				// The exit action runs first, and the quit goes ahead once it returns; nothing
				// here can cancel the quit.
				Desktop.getDesktop().setQuitHandler((QuitEvent event, QuitResponse response) -> {
					exitAction.actionPerformed(new ActionEvent(event.getSource(), 0, "ExitHandler"));
					response.performQuit();
				});
				return true;
			}
		}
		return false;
	}

	public static boolean setAboutHandler(Model model, Action aboutAction) {
		// Applets never get an about handler, and false is returned so the caller can keep an
		// in-app menu item.
		if (!model.getApp().isApplet() && Desktop.isDesktopSupported()) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
				Desktop.getDesktop().setAboutHandler((AboutEvent event)
						-> aboutAction.actionPerformed(new ActionEvent(event.getSource(), 0, "AboutHandler"))
				);
				return true;
			}
		}
		return false;
	}

	public static boolean setPreferencesHandler(Model model, Action preferencesAction) {
		if (!model.getApp().isApplet() && Desktop.isDesktopSupported()) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.APP_PREFERENCES)) {
				Desktop.getDesktop().setPreferencesHandler((PreferencesEvent event)
						-> preferencesAction.actionPerformed(new ActionEvent(event.getSource(), 0, "PreferencesHandler"))
				);
				return true;
			}
		}
		return false;
	}

	@Deprecated
	public static boolean setMenuBar(JMenuBar menuBar) {
		if (Desktop.isDesktopSupported()) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.APP_MENU_BAR)) {
				Desktop.getDesktop().setDefaultMenuBar(menuBar);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when Desktop.browse succeeds. If the URI is malformed or browse throws,
	 * the OS commands are still tried, but false is returned whatever they do.
	 */
	public static boolean browse(String url) {
		if (Desktop.isDesktopSupported()) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				try {
					URI uri = new URI(url);
					Desktop.getDesktop().browse(uri);
					return true;
				} catch (Exception ex) {
					LogManager.logInfo("Fail to browse URL, trying with OS. " + ex.getLocalizedMessage());
					browseWithOs(url);
					return false;
				}
			}
		}
		return browseWithOs(url);
	}

	/**
	 * Explore a file with the OS file manager
	 *
	 * @param path the local file path (local file or directory)
	 * @return true if the file manager was found and could be launched
	 */
	public static boolean explore(File path) {
		// When BROWSE_FILE_DIR is supported, a failure returns false with no fallback. Otherwise
		// open() is tried, and explorer.exe only on Windows after open() fails.
		if (Desktop.isDesktopSupported()) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
				try {
					Desktop.getDesktop().browseFileDirectory(path);
					return true;
				} catch (Exception e) {
					LogManager.logError(e);
					return false;
				}
			}
		}
		if (!open(path)) {
			if (System.getProperty("os.name").contains("Windows")) {
				try {
					Runtime.getRuntime().exec(new String[]{"explorer.exe", path.getAbsolutePath()});
					return true;
				} catch (Exception ex) {
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Open a file or directory using OS desktop method, falling back to OS commands.
	 *
	 * @param file the file (or directory)
	 */
	public static boolean open(File file) {
		// Launch scripts and jars through their interpreter rather than the desktop association:
		// "cmd /c start" for .bat/.cmd on Windows, and JAVA_HOME/bin/java -jar on Linux when
		// JAVA_HOME is set.
		if (UIUtils.IS_WINDOWS && (file.getName().toLowerCase().endsWith(".bat") || file.getName().toLowerCase().endsWith(".cmd"))) {
			return execute(file, "cmd", "/c", "start", file.getAbsolutePath());
		} else if (UIUtils.IS_LINUX && file.getName().toLowerCase().endsWith(".jar") && System.getenv("JAVA_HOME") != null) {
			return execute(file, System.getenv("JAVA_HOME") + "/bin/java", "-jar", file.getAbsolutePath());
		} else if (UIUtils.IS_LINUX && file.getName().toLowerCase().endsWith(".desktop")) {
			try {
				String desktopFile = Files.readString(file.toPath(), StandardCharsets.UTF_8);
				String exec = StringUtils.stringBetween(desktopFile, "Exec=", "\n");
				if (StringUtils.isNotBlank(exec)) {
					// A trailing field code is dropped, then the rest is split on spaces. For
					// example, "Exec=gedit %U" runs "gedit". Quoted arguments containing spaces
					// are split as well.
					return execute(file, StringUtils.toStringArray(exec.replaceFirst(" %[a-zA-Z]$", ""), " "));
				}
			} catch (IOException ex) {
				LogManager.logError(ex);
			}
		}
		// A .desktop file with a blank Exec line, or one that can't be read, falls through to the
		// generic open below.
		if (!Desktop.isDesktopSupported()) {
			return openWithOs(file);
		}
		if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			try {
				String originalCurrent = System.getProperty("user.dir");
				// user.dir points at the file's parent while the desktop opens it.
				System.setProperty("user.dir", file.getParentFile().getAbsolutePath());
				Desktop.getDesktop().open(file);
				System.setProperty("user.dir", originalCurrent);
				return true;
			} catch (Exception ex) {
			}
		}
		// EDIT is tried when OPEN is unsupported or fails. If edit throws, the OS commands run,
		// and the error is logged only when they fail too.
		if (Desktop.getDesktop().isSupported(Desktop.Action.EDIT)) {
			try {
				Desktop.getDesktop().edit(file);
				return true;
			} catch (Exception e) {
				if (!openWithOs(file)) {
					LogManager.logError(e);
				}
			}
		}
		return false;
	}

	/**
	 * Use all possible commands to open a file
	 *
	 * @param file the file to open
	 */
	private static boolean openWithOs(File file) {
		if (UIUtils.IS_WINDOWS) {
			return execute(file, "rundll32.exe", "SHELL32.DLL", "ShellExec_RunDLL", file.getAbsolutePath());
		} else if (UIUtils.IS_MAC_OS) {
			return execute(file, "open", file.getAbsolutePath());
		} else if (UIUtils.IS_LINUX) {
			// Launchers are tried in order, stopping at the first that finishes within a second.
			boolean opened = execute(file, "xdg-open", file.getAbsolutePath());
			if (!opened) {
				opened = execute(file, "gvfs-open", file.getAbsolutePath());
			}
			if (!opened) {
				opened = execute(file, "kde-open", file.getAbsolutePath());
			}
			return opened;
		}
		return false;
	}

	/**
	 * Given a command: "cmd arg1 arg2 arg3", execute the command in blocking mode for 1s. Handle the exception
	 *
	 * @param rootDirectory the file whose parent directory is the working directory of the command
	 * @param commandLine   the command to execute
	 * @return true if the command finished within 1 second, false otherwise
	 */
	public static boolean execute(File rootDirectory, String... commandLine) {
		/*
		 * Use specific list of parameters instead of full command line to avoid identifying parameters
		 * Even if in some OS, there can be problems with quotes arguments (typically Windows OS).
		 */
		try {
			// Passing an array keeps each argument whole with no shell splitting. The environment
			// is inherited, and the working directory is the parent of rootDirectory.
			Process process = Runtime.getRuntime().exec(commandLine, null, rootDirectory.getParentFile());
			// True only if the process exits within 1s, whatever its exit code. A slower launcher
			// yields false but keeps running.
			return process.waitFor(1, TimeUnit.SECONDS);
		} catch (Exception ex) {
			LogManager.logError(ex);
		}
		return false;
	}

	/**
	 * Move the file to the trash
	 *
	 * @param file the file to move to trash
	 * @return true if the trash is supported and the file was moved
	 */
	public static boolean moveToTrash(File file) {
		if (!Desktop.isDesktopSupported()) {
			return false;
		}
		if (Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)) {
			try {
				Desktop.getDesktop().moveToTrash(file);
				return true;
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Open the OS default browser using OS commands.
	 *
	 * @param url the URL to open
	 */
	private static boolean browseWithOs(String url) {
		try {
			Process process;
			if (UIUtils.IS_WINDOWS) {
				String[] cmd = {"rundll32", "url.dll,FileProtocolHandler", url};
				process = Runtime.getRuntime().exec(cmd);
			} else if (UIUtils.IS_MAC_OS) {
				String[] cmd = {"open", url};
				process = Runtime.getRuntime().exec(cmd);
			} else { //assume Unix or Linux
				// Any OS other than Windows or macOS is treated as Unix. waitFor has no timeout
				// here, and a non-zero exit starts a new firefox.
				String[] cmd = {"firefox", "-remote", "openURL(" + url + ")"};
				process = Runtime.getRuntime().exec(cmd);
				int exitCode = process.waitFor();
				if (exitCode != 0) { //was not able to open in existing Firefox, start a new one
					cmd = new String[]{"firefox", url};
					process = Runtime.getRuntime().exec(cmd);
				}
			}
			// Success means the launched process is still alive at this check; one that has
			// already exited yields false.
			if (process!= null && process.isAlive()) {
				return true;
			}
		} catch (IOException | InterruptedException ex) {
			LogManager.logError(ex);
		}
		return false;
	}
}
