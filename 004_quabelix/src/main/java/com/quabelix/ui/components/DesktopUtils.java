package com.quabelix.ui.components;

import com.quabelix.io.IOUtils;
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
 * Utility using java.awt.Desktop and fall back to OS if needed
 */
public final class DesktopUtils {

    /**
     * Static helpers only; never instantiated.
     */
    private DesktopUtils() {
    }

    /**
     * Adds an operation to catch a quit requests from the application
     */
    public static boolean setQuitHandler(Action exitAction) {
        // Returns false when no platform quit handler exists, so the caller keeps its own exit
        // path.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            Desktop.getDesktop().setQuitHandler((QuitEvent e, QuitResponse response) -> {
                exitAction.actionPerformed(new ActionEvent(e.getSource(), 0, "ExitHandler"));
                // The quit goes ahead once exitAction returns; this handler never cancels it.
                response.performQuit();
            });
            return true;
        }
        return false;
    }

    /**
     * Adds an operation to catch an about menu click
     *
     * @param model       Model used to check if in applet
     * @param aboutAction Action performed on about
     * @return true if action added
     */
    public static boolean setAboutHandler(Model model, Action aboutAction) {
        // Applets never get the about handler; false tells the caller to provide its own menu
        // entry.
        if (model.getApp().isApplet() || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
            return false;
        }
        Desktop.getDesktop().setAboutHandler((AboutEvent e) ->
            aboutAction.actionPerformed(new ActionEvent(e.getSource(), 0, "AboutHandler"))
        );
        return true;
    }

    /**
     * Adds an operation to catch a preferences menu click
     *
     * @return true if action added
     */
    public static boolean setPreferencesHandler(Model model, Action preferencesAction) {
        // Applets never get the preferences handler; false tells the caller to provide its own
        // menu entry.
        if (model.getApp().isApplet() || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.APP_PREFERENCES)) {
            return false;
        }
        Desktop.getDesktop().setPreferencesHandler((PreferencesEvent e) ->
            preferencesAction.actionPerformed(new ActionEvent(e.getSource(), 0, "PreferencesHandler"))
        );
        return true;
    }

    /**
     * Set the menu bar for the whole app Should be part of an action
     */
    @Deprecated
    public static boolean setMenuBar(JMenuBar menuBar) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_MENU_BAR)) {
            Desktop.getDesktop().setDefaultMenuBar(menuBar);
            return true;
        }
        return false;
    }

    /**
     * Open a web link
     *
     * @return true if website opened or not
     */
    public static boolean browse(String url) {
        // Without Desktop BROWSE support, OS commands are used instead.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            return browseWithSystem(url);
        }
        try {
            // A malformed URL throws here and also falls back to the OS command.
            URI uri = new URI(url);
            Desktop.getDesktop().browse(uri);
            return true;
        } catch (Exception ex) {
            LogManager.logInfo("Fail to browse URL, trying with OS. " + ex.getLocalizedMessage());
            return browseWithSystem(url);
        }
    }

    /**
     * Open a resource or directory into Explorer or Finder
     *
     * @return true if opened or not
     */
    public static boolean explore(File path) {
        // browseFileDirectory shows the file itself in the file manager; if it fails, false is
        // returned without trying the fallbacks below.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
            try {
                Desktop.getDesktop().browseFileDirectory(path);
                return true;
            } catch (Exception ex) {
                LogManager.logError(ex);
                return false;
            }
        }
        // The fallbacks open a folder, so a file is replaced by its parent folder.
        if (!path.isDirectory()) {
            path = path.getParentFile();
        }
        boolean opened = open(path);
        // Last resort on Windows: true as soon as explorer.exe starts, with no check of its
        // outcome.
        if (opened == false && UIUtils.IS_WINDOWS) {
            // Trying to open explorer
            try {
                Runtime.getRuntime().exec(new String[]{"explorer.exe", path.getAbsolutePath()});
                return true;
            } catch (Exception exe) {
            }
        }
        return opened;
    }

    /**
     * Open a file with default editor, open with Shell otherwise
     *
     * @param file File to be executed
     * @return true if opened or not
     */
    public static boolean open(File file) {
        // Windows cmd files
        if (UIUtils.IS_WINDOWS && (file.getName().toLowerCase().endsWith(".bat")
                || file.getName().toLowerCase().endsWith(".cmd"))) {
            // "start" makes the script run in its own console window.
            return execute(file, "cmd", "/c", "start", file.getAbsolutePath());
        }
        // Linux jar files
        if (UIUtils.IS_LINUX && file.getName().toLowerCase().endsWith(".jar")
                && System.getenv("JAVA_HOME") != null) {
            // Skipped when JAVA_HOME is unset, leaving the jar to the generic open below.
            return execute(file, System.getenv("JAVA_HOME") + "/bin/java", "-jar", file.getAbsolutePath());
        }
        // Linux .desktop files
        if (UIUtils.IS_LINUX && file.getName().toLowerCase().endsWith(".desktop")) {
            try {
                String desktopContent = Files.readString(file.toPath(), StandardCharsets.UTF_8);
                // Takes the text from the first "Exec=" up to the next newline.
                String exec = StringUtils.stringBetween(desktopContent, "Exec=", "\n");
                if (StringUtils.isNotBlank(exec)) {
                    // Drops a trailing field code and splits on spaces, e.g. "app --new %U" runs
                    // ["app", "--new"]. A blank Exec or a read error falls through to the generic
                    // open.
                    return execute(file, StringUtils.toStringArray(exec.replaceFirst(" %[a-zA-Z]$", ""), " "));
                }
            } catch (IOException ex) {
                LogManager.logError(ex);
            }
        }
        // Without Desktop support, OS commands are used.
        if (!Desktop.isDesktopSupported()) {
            return openWithSystem(file);
        }
        if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            try {
                String userDir = System.getProperty("user.dir");
                // user.dir points at the file's folder while Desktop.open runs and is set back
                // after it returns.
                System.setProperty("user.dir", file.getParentFile().getAbsolutePath());
                Desktop.getDesktop().open(file);
                System.setProperty("user.dir", userDir);
                return true;
            } catch (Exception e) {
            }
        }
        // Reached when OPEN is unsupported or has failed.
        if (Desktop.getDesktop().isSupported(Desktop.Action.EDIT)) {
            try {
                Desktop.getDesktop().edit(file);
                return true;
            } catch (Exception e) {
                boolean opened = openWithSystem(file);
                if (opened == false) {
                    // The error is logged only when the OS command also fails.
                    LogManager.logError(e);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Open file with OS
     */
    private static boolean openWithSystem(File file) {
        return openWithSystemCommand(file, file.getAbsolutePath());
    }

    /**
     * Open file/directory with OS
     *
     * @param folder the file or folder used to find the working folder
     * @param target the target
     * @return true if opened
     */
    private static boolean openWithSystemCommand(File folder, String target) {
        // Linux tries xdg-open, then gvfs-open, then kde-open, stopping at the first that
        // succeeds. Other systems get false.
        if (UIUtils.IS_WINDOWS) {
            return execute(folder, "rundll32.exe", "SHELL32.DLL", "ShellExec_RunDLL", target);
        } else if (UIUtils.IS_MAC_OS) {
            return execute(folder, "open", target);
        } else if (UIUtils.IS_LINUX) {
            boolean opened = execute(folder, "xdg-open", target);
            if (opened == false) {
                opened = execute(folder, "gvfs-open", target);
            }
            if (opened == false) {
                opened = execute(folder, "kde-open", target);
            }
            return opened;
        }
        return false;
    }

    /**
     * Execute command using OS Runtime
     *
     * @param workingFolder　　Folder to be used as working directory
     * @param commandLine Command line to be executed
     * @return true if opened
     */
    public static boolean execute(File workingFolder, String... commandLine) {
        try {
            // A directory is the working folder itself; for a file, its parent folder is used.
            File workingDir = workingFolder.isDirectory() ? workingFolder : workingFolder.getParentFile();
            Process process;
            // A single string goes through exec(String), which splits it on whitespace; several
            // strings are passed as given.
            if (commandLine.length == 1) {
                process = Runtime.getRuntime().exec(commandLine[0], null, workingDir);
            } else {
                process = Runtime.getRuntime().exec(commandLine, null, workingDir);
            }
            // Success means the process exited within one second. The exit code is not read, and a
            // process still running then counts as false.
            return process.waitFor(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogManager.logError(e);
            return false;
        }
    }

    /**
     * Uses the desktop to move the file to trash
     *
     * @return true if moved or not
     */
    public static boolean moveToTrash(File file) {
        // Returns false when Desktop, trash support or the move fails; the file is never deleted
        // here.
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        if (Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)) {
            try {
                Desktop.getDesktop().moveToTrash(file);
                return true;
            } catch (Exception e) {
                // No trash or delete right
                return false;
            }
        }
        return false;
    }

    /**
     * Use system commands to open the URL with a browser
     *
     * @param url URL
     * @return true if opened
     */
    private static boolean browseWithSystem(String url) {
        try {
            Process process;
            if (UIUtils.IS_WINDOWS) {
                String[] cmd = {"rundll32", "url.dll,FileProtocolHandler", url};
                process = Runtime.getRuntime().exec(cmd);
            } else if (UIUtils.IS_MAC_OS) {
                String[] cmd = {"open", url};
                process = Runtime.getRuntime().exec(cmd);
            } else {
                // On other systems a Firefox install is assumed.
                String[] cmd = {"firefox", "-new-tab", url};
                process = Runtime.getRuntime().exec(cmd);
            }
            // Success is judged by the process still running right after it starts; its exit
            // status is not read.
            return process != null && process.isAlive();
        } catch (IOException ex) {
            String message = ex.getMessage();
            // A "Cannot run " message means the program could not be started; the generic OS open
            // is tried from the home folder.
            if (StringUtils.startsWithAny(message, "Cannot run ")) {
                boolean opened = openWithSystemCommand(IOUtils.getHome(), url);
                if (opened == false) {
                    LogManager.logInfo(message);
                    // Running in a container
                    LogManager.logInfo("You may be running this app in a container that does not have access to the browser.");
                }
                return opened;
            } else {
                LogManager.logError(ex);
            }
        }
        return false;
    }
}
