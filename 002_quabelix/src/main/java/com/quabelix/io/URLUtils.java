package com.quabelix.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class URLUtils {

  private URLUtils() {
  }

  public static String readUrl(URL url) throws IOException {
    URLConnection connection = url.openConnection();
    return IOUtils.readFully(connection.getInputStream());
  }

  /**
   * Search for resource relative to the parent class first then with the system class loader.
   * 
   * @param fileName
   *          the file path, relative to the parent class
   * @param parent
   *          a parent class reference
   * @return a URL if exists, null otherwise
   */
  public static URL getURLResource(String fileName, Class parent) {
    URL result;
    // A name without a leading slash is resolved against the parent's package, while the system
    // class loader treats it as relative to the classpath root.
    if ((result = parent.getResource(fileName)) == null) {
      result = ClassLoader.getSystemResource(fileName);
    }
    return result;
  }

  public static boolean isFullUrl(String value) {
    return value.startsWith("http://") || value.startsWith("https://");
  }

  public static String getDisplayName(URI uri) {
    return getDisplayName(uri.toString());
  }

  public static String getDisplayName(URL url) {
    return getDisplayName(url.toString());
  }

  public static String getDisplayName(String path) {
    int index = path.lastIndexOf(".");
    String result;
    if (index == -1 || index < path.lastIndexOf("/")) {
      result = path.substring(path.lastIndexOf("/") + 1);
    } else {
      result = path.substring(path.lastIndexOf("/") + 1, index);
    }
    // Decode URL characters
    return URLDecoder.decode(result);
  }

  /**
   * Return a displayable path from a file URL.
   * 
   * @param path
   *          a file URL
   * @return a path or URL suited for display
   */
  public static String getFullDisplayName(String path) {
    // file: URIs become absolute paths and jar: URLs keep only the last segment. Any parse failure
    // returns the input unchanged.
    try {
      if (path.startsWith("file:")) {
        URI uri = new URI(path);
        File file = new File(uri);
        return file.getAbsolutePath();
      } else if (path.startsWith("jar:")) {
        return path.substring(path.lastIndexOf('/') + 1);
      }
      return URLDecoder.decode(path);
    } catch (Exception ex) {
      return path;
    }
  }
  
  public static void downloadToFile(URL source, File target) throws IOException {
    InputStream stream = source.openStream();
    ReadableByteChannel rbc = Channels.newChannel(stream);
    FileOutputStream fos = new FileOutputStream(target);
    // Long.MAX_VALUE as count lets the copy run until the stream ends. The target file is created
    // or overwritten.
    fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
    fos.close();
    rbc.close();
    stream.close();
  }
}
