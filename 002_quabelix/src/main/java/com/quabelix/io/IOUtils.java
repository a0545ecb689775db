package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.ui.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * This utility class contains methods to deal with reading & writing files
 */
public class IOUtils {
    
    private static File appDirectory;
    
    /**
     * Constructor, it is private to block creation as the utility
     * class provides only static methods
     */
    private IOUtils(){ }
    
    /**
     * Gives the main application directory where the jar file is located
     * @return The application directory
     */
    public static File getAppDirectory() {
        if (appDirectory == null) {
            try {
                // Get jar location from the Application class
                String path = Application.class.getProtectionDomain().getCodeSource().getLocation().getFile();
                if (path.endsWith(".jar!/")) {
                    // Remove the trailing "!/" of a path inside a jar
                    path = path.substring(0, path.length() - 2);
                    path = Paths.get(new URI(path)).toString();
                } else {
                    // The URL path is encoded, e.g. a space as %20
                    path = Paths.get(new URI("file:" + path)).toString();
                }
                appDirectory = new File(path).getParentFile();
                if (appDirectory.getName().equals("lib") ) {
                    appDirectory = appDirectory.getParentFile();
                }
                if (appDirectory.getName().equals("app") ) {
                    appDirectory = appDirectory.getParentFile();
                }
                if (appDirectory.getName().equals("ext") ) {
                    appDirectory = appDirectory.getParentFile();
                }
            } catch (Exception e){
                appDirectory = new File(System.getProperty("user.dir"));
            }
        }
        return appDirectory;
    }

    /**
     * Get the data directory where the application will store any files.
     * Use "Portable" to force the data directory to be the app. directory. Else it will chose the common
     * directory for each OS (Windows -> App. Data, Linux -> XDG-PATH, OSX -> Application Support.
     * @param model The application model
     * @return The directory where data can be stored either portable or an OS common directory
     */
    public static File getDataDirectory(Model model) {
        if (model.getBoolParam("Portable", false)) {
            return getAppDirectory();
        } else {
            return getDataDirectory(model.getApp().getName());
        }
    }

    /**
     * Get the data directory for the vendor's software:
     * <ul>
     * <li>Windows: APPDATA</li>
     * <li>Linux: XDG-PATH</li>
     * <li>Mac OSX: Application Support.</li>
     * </ul>
     * @param appName The name of the application
     * @return The subfolder in the OS directory used for data
     */
    public static File getDataDirectory(String appName) {
        String appDataDirectory = System.getenv("APPDATA");
        String localAppDataDirectory = System.getenv("LOCALAPPDATA");
        String applicationSupportDirectory = System.getProperty("user.home") + "/Library/Application Support";
        String defaultDirectory = System.getenv("XDG_DATA_HOME");
        if (appDataDirectory != null && !appDataDirectory.isEmpty() && new File(appDataDirectory).exists()) {
            defaultDirectory = appDataDirectory;
        } else if (localAppDataDirectory != null && !localAppDataDirectory.isEmpty() && new File(localAppDataDirectory).exists()) {
            defaultDirectory = localAppDataDirectory;
        } else if (new File(applicationSupportDirectory).exists()) {
            defaultDirectory = applicationSupportDirectory;
        } else if (defaultDirectory == null || defaultDirectory.isEmpty() || !new File(defaultDirectory).exists() || !new File(defaultDirectory).canWrite()) {
            defaultDirectory = System.getProperty("user.home") + File.separator + ".local" + File.separator + "share";
        }
        File dataDirectory = new File(defaultDirectory, "ExampleVendor");
        File appDir = new File(dataDirectory, appName);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * Gives an input stream from a resource location
     * @param path The path to the resource (either a file or a URL)
     * @param source The source class used to get the resource
     * @return The InputStream
     */
    public static InputStream getInputStream(String path, Class source) {
        // First load from the path as given
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path).getAbsoluteFile());
        } catch(Exception e) {}
        if (in != null) {
            return in;
        }
        // Try from file in the application directory next
        try {
            in = new FileInputStream(new File(getAppDirectory(), path).getAbsoluteFile());
        } catch(Exception e) {}
        if (in != null) {
            return in;
        }
        // Then as a resource in the JAR file
        try {
            in = source.getResourceAsStream(path);
        } catch (Exception e){}
        if (in != null) {
            return in;
        }
        // Finally try to load it from a URL
        try {
            URL url = URLUtils.getURLResource(path, source);
            if (url != null) {
                in = url.openConnection().getInputStream();
            }
        } catch (Exception e){}
        return in;
    }
    
    /**
     * This method will read the input stream and store the result in a string
     * @param is The stream to read
     * @return The data from the input stream
     */
    public static String readFully(InputStream is) {
        if (is == null) {
            return "";
        }
        try {
            // Read data from stream in string buffer
            ByteArrayOutputStream baos = new ByteArrayOutputStream(10*1024);
            byte[] buffer = new byte[2048];
            int read = is.read(buffer);
            while (read != -1) {
                baos.write(buffer, 0, read);
                read = is.read(buffer);
            }
            baos.close();
            return baos.toString();
        } catch (IOException ioe) {
            LogManager.logError(ioe);
        } finally {
            try {
                is.close();
            } catch (IOException ioe2) {}
        }
        return "";
    }

    /**
     * Simple copies a file from the source to a destination
     * @param source The file to be copied
     * @param dest The file where the copy is saved
     * @throws IOException Could be an error opening or creating the files
     */
    public static void copyFile(final File source, final File dest) throws IOException {
        if (source.equals(dest)) {
            return;
        }
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(dest);
        copyStream(in, out);
    }
    
    /**
     * Copies the content of an InputStream into an OutputStream.
     * The streams are closed once completed
     * @param in The input stream
     * @param out The output stream
     * @throws IOException Could be an error in reading or writing to the stream
     */
    public static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        byte[] buf = new byte[4*1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
    
    /**
     * Reads the full file and saves it in a String
     * @param file The file to read
     * @return The content of the file as a string
     * @throws IOException Could happen when opening or reading the file
     */
    public static String readFile(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    /**
     * Reads the properties from a file in the properties format
     * @param file The file
     * @return The properties from the file
     * @throws IOException Could happen when opening or reading the file
     */
    public static Properties readProperties(File file) throws IOException {
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            prop.load(fis);
        }
        return prop;
    }
    
    /**
     * A method to read a line from an input stream and return it as a string.
     * The end of line character won't be included in the result
     * @param in The input stream
     * @return The String line or null if the end of the input stream is reached
     * @throws IOException Could happen when reading the file
     */
    public static String readLine(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        char[] chars = new char[100];
        int index = 0;
        // read line in an efficient way
        int charRead = in.read();
        if (charRead == -1) {
            return null;
        }
        while (charRead != '\n' && charRead != -1 && charRead != '\r') {
            chars[index] = (char) charRead;
            charRead = in.read();
            index++;
            if (index == 100) {
                line.append(chars);
                index = 0;
            }
        }
        if (charRead == '\r') {
            // To avoid \n at the start of next line
            in.read();
        }
        line.append(chars, 0, index);
        return line.toString();
    }

    /**
     * The name with each character that a file name may not hold replaced by '_'.
     */
    public static String toFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
