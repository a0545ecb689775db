package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.ui.WindowUtils;

import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Manages the logs of an application or a client. When the logs directory is not set, it will not save
 * data to file and so will use system memory over time.
 */
public class LogManager {

    private static List<String> entries = new ArrayList<>();
    private static String lastFlushedEntry;
    private static long lastFlushTime = 0;
    private static File logsDirectory;

    /**
     * Log information like when the application starts, stops or other major steps.
     * The application name is taken from the name of the logs directory.
     * Duplicate logging will be ignored if they are less than 1 second old.
     * @param text The data to save it
     */
    public static void logInfo(String text) {
        String appName = (logsDirectory == null) ? "Unknown" : logsDirectory.getName();
        // Avoid duplicates
        if (isDuplicateEntry(-1, appName, text) 
                || isDuplicateEntry(-2, appName, text)) {
            return;
        }
        String formattedText = System.currentTimeMillis() + ";" + appName + ";info;" + text;
        System.out.println(text);
        entries.add(formattedText);
        if (System.currentTimeMillis() - lastFlushTime > 5 * 3600 * 1000) {
            // Flush when the last flush is more than 5h old
            flushToFile();
        }
    }

    private static boolean isDuplicateEntry(int indexFromLast, String appName, String text) {
        if (entries.size() + indexFromLast < 0 || indexFromLast >= 0) {
            return false;
        }
        String entryToCheck = entries.get(entries.size() + indexFromLast);
        if (entryToCheck.endsWith(";" + appName + ";info;" + text)) {
            long time = Long.parseLong(entryToCheck.substring(0, entryToCheck.indexOf(";")));
            if (System.currentTimeMillis() - time < 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the error including the error message and the stack trace
     * and flushes the logs to the file logs.txt.
     * If the same stack trace is already logged 10 times, then this error will not be saved again.
     * @param e The error/exception
     */
    public static void logError(Exception e) {
        System.err.println("Error: " + e.getMessage());
        e.printStackTrace();
        String text = stackTraceToString(e).replace("\r", "").replace("\n", "\\n");
        long numSameError = entries.stream().filter(entry -> entry.contains(text)).count();
        if (numSameError < 10) {
            String appName = (logsDirectory == null) ? "Unknown" : logsDirectory.getName();
            entries.add(System.currentTimeMillis() + ";" + appName + ";error;" + text);
        }
        flushToFile();
    }

    /**
     * Flush logs into the log file.
     */
    public static void flushToFile() {
        int index = (lastFlushedEntry == null) ? -1 : entries.lastIndexOf(lastFlushedEntry);
        if (index >= entries.size() - 1 || logsDirectory == null) {
            return;
        }
        lastFlushTime = System.currentTimeMillis();
        // Save logs
        File logFile = new File(logsDirectory, "logs.txt");
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true))) {
            // Append every new logs
            for (String line : entries.subList(index + 1, entries.size())) {
                bw.write(line + "\n");
                lastFlushedEntry = line;
            }
            bw.flush();
        } catch (IOException ex) {
            // Not logged with logError, which would flush again and fail again
            ex.printStackTrace();
        }
    }

    public static void setLogsDirectory(File directory) {
        logsDirectory = directory;
    }

    /**
     * Get the logs from the current application session.
     * Does not contains the logs from previous sesssions.
     * @return The logs from the current session.
     */
    public static List<String> getLogs() {
        return entries;
    }

    /**
     * Get all the logs from all sessions.
     * @return All the logs.
     */
    public static List<String> getAllLogs() {
        List<String> allLogs = new ArrayList<>();
        // Load log file first
        File logFile = new File(logsDirectory, "logs.txt");
        if (logFile.exists()) {
            try {
                allLogs.addAll(Files.readAllLines(logFile.toPath()));
            } catch (Exception e) {
                LogManager.logError(e);
            }
        }
        // Then add logs from current session not yet in the file
        if (lastFlushedEntry == null) {
            allLogs.addAll(entries);
        } else {
            int index = entries.indexOf(lastFlushedEntry);
            if (index < entries.size() - 1) {
                allLogs.addAll(entries.subList(index + 1, entries.size()));
            }
        }
        return allLogs;
    }

    /**
     * Get the logs of the current session after a certain time, or all the logs from all sessions if the time is 0.
     * @param time The time (in milliseconds) after which the logs are returned.
     * @return The logs after the given time.
     */
    public static List<String> getAllLogs(long time) {
        // Return all logs
        if (time == 0) {
            return getAllLogs();
        }
        return getLogs().stream().filter(line -> parseTimestamp(line) > time).collect(Collectors.toList());
    }

    private static long parseTimestamp(String line) {
        try {
            return Long.parseLong(line.substring(0, line.indexOf(";")));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Show an error message if the software needs to be stopped due to an error.
     * Closing the window exits the application.
     * @param ex The error to show
     * @param message The custom message to display in the dialog (or null for default one)
     */
    public static void showStartUpError(Exception ex, String message) {
        LogManager.logError(ex);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        JLabel label = new JLabel();
        if (message == null) {
            label.setText("Error: " + ex.getMessage());
        } else {
            label.setText(message);

        }
        panel.add(label, BorderLayout.NORTH);
        String text = "Error details:\n\n"+ex.getClass().getName()+"\n"+ex.getMessage()
                +"\n"+stackTraceToString(ex)
                +"\nPlease contact support@examplevendor.example with this text if you still see this error after restarting the software."
                +"\n\nInfo system: "+System.getProperty("os.name")+"; Java "+System.getProperty("java.version");
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        panel.add(new JScrollPane(area), BorderLayout.CENTER);
        JFrame frame = WindowUtils.showFrame(panel, "Error");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * Format an exception stack to be visually readable or save it in one log line.
     * @param e The exception to format
     * @return The formated string
     */
    private static String stackTraceToString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }


    /**
     * The application version, the system and the Java version, separated by '|'.
     */
    public static String getAppInfos(Model model) {
        return model.getRscString("Application.Version") + "|" + System.getProperty("os.name") + " "
                + System.getProperty("os.version") + "|Java " + System.getProperty("java.version") + "|"
                + Locale.getDefault();
    }
}
