/*
 * Reads and writes the system clipboard and builds Transferable objects. Text reads and writes
 * catch IllegalStateException, which the clipboard throws while busy, and try once more after 200
 * ms; a failed read gives an empty string. Copying an image first edits the default flavor map's
 * natives for imageFlavor to drop or restore JFIF, then sets the contents. The createTransferable
 * overloads serve one flavor, a map of flavors, or a merge of several transferables in argument
 * order. A component is copied by painting it into an RGB image and sending that through the image
 * copy.
 */
package com.quabelix.io;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransferableUtils {

  private TransferableUtils() { }

  /**
   * Returns the clipboard text, or "" when there is no string flavor or the read fails even after
   * the retry.
   */
  public static String getStringClipboardContent() {
    String content;
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    boolean available;
    try {
      available = clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor);
    } catch (IllegalStateException e) {
      available = true; // Busy: reading it below is retried
    }
    if (available) {
      try {
        content = (String) clipboard.getData(DataFlavor.stringFlavor);
      } catch (IllegalStateException e) {
        // Try again after a little wait
        try {
          // Blocks the calling thread for 200 ms, then fetches the clipboard again; any second
          // failure, including an interrupt, ends in "".
          Thread.sleep(200);
          clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
          return (String) clipboard.getData(DataFlavor.stringFlavor);
        } catch (Exception e1) {
          return "";
        }
      } catch (UnsupportedFlavorException e) {
        // The flavor can disappear between the availability check and the read; this is treated as
        // no text.
        return "";
      } catch (IOException e) {
        return "";
      }
    } else {
      content = "";
    }
    return content;
  }
  
  public static void copyToClipboard(String text) {
    StringSelection selection = new StringSelection(text);
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    try {
      // The selection is also the owner, so it is told when other content replaces it.
      clipboard.setContents(selection, selection);
    } catch (IllegalStateException e) {
      try {
        Thread.sleep(200);
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The retry passes no owner, and a second failure is swallowed, so the text may silently
        // not be copied.
        clipboard.setContents(selection, null);
      } catch (Exception e1) {
        // Silent
      }
    }
  }
  
  public static void copyToClipboard(Image image) {
    Transferable transferable = createTransferable(image, DataFlavor.imageFlavor);
    // Only a BufferedImage can report premultiplied alpha; any other Image is treated as not
    // premultiplied.
    boolean alphaPremultiplied = image instanceof BufferedImage && ((BufferedImage)image).isAlphaPremultiplied();
    SystemFlavorMap map = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
    java.util.List<String> nativesForFlavor = map.getNativesForFlavor(DataFlavor.imageFlavor);
    boolean isWindows = System.getProperty("os.name").startsWith("Windows");
    // The edit goes to the shared default flavor map and lasts for later transfers. Windows plus
    // premultiplied alpha removes JFIF, and any other copy puts it back, so an opaque copy after a
    // premultiplied one restores JFIF.
    if (isWindows && alphaPremultiplied) {
      // No JFIF on Windows for premultiplied alpha images
      nativesForFlavor.remove("JFIF");
      // setNativesForFlavor replaces the whole native list for imageFlavor, so the edited list is
      // written back in full.
      map.setNativesForFlavor(DataFlavor.imageFlavor, nativesForFlavor.toArray(new String[0]));
    } else if (!nativesForFlavor.contains("JFIF")) {
      nativesForFlavor.add("JFIF");
      map.setNativesForFlavor(DataFlavor.imageFlavor, nativesForFlavor.toArray(new String[0]));
    } // else JFIF already present
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // No owner is given, and unlike the text copy there is no retry, so an IllegalStateException
    // reaches the caller.
    clipboard.setContents(transferable, null);
  }

  /** Create a transferable providing the given content for a single data flavor. */
  public static Transferable createTransferable(final Object content, final DataFlavor dataFlavor) {
    // Flavors are matched with equals, and every call returns the same content object.
    return new Transferable() {
      public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { dataFlavor };
      }

      public final boolean isDataFlavorSupported(DataFlavor f) {
        return f.equals(dataFlavor);
      }

      public final Object getTransferData(DataFlavor f) throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(f)) {
          return content;
        }
        throw new UnsupportedFlavorException(f);
      }
    };
  }
  
  /**
   * The map itself is kept rather than copied. Flavor order follows the map's key order, and later
   * changes to the map show through.
   */
  public static Transferable createTransferable(final Map<DataFlavor, Object> multiContent) {
    return new Transferable() {
      public final DataFlavor[] getTransferDataFlavors() {
        return multiContent.keySet().toArray(new DataFlavor[0]);
      }

      public final boolean isDataFlavorSupported(DataFlavor f) {
        return multiContent.containsKey(f);
      }

      public final Object getTransferData(DataFlavor f) throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(f)) {
          return multiContent.get(f);
        }
        throw new UnsupportedFlavorException(f);
      }
    };
  }

  public static Transferable createTransferable(final java.awt.datatransfer.Transferable... transferables) {
    return new Transferable() {
      public final DataFlavor[] getTransferDataFlavors() {
        // A LinkedHashSet drops duplicates while keeping first-seen order, e.g. A offering
        // [string, image] and B offering [image, html] give [string, image, html].
        Set<DataFlavor> flavours = new LinkedHashSet<>();
        for (java.awt.datatransfer.Transferable transferable : transferables) {
          for (DataFlavor dataFlavor : transferable.getTransferDataFlavors()) {
            if (!flavours.contains(dataFlavor)) {
              flavours.add(dataFlavor);
            }
          }
        }
        return flavours.toArray(new DataFlavor[0]);
      }

      public final boolean isDataFlavorSupported(DataFlavor flavor) {
        for (java.awt.datatransfer.Transferable transferable : transferables) {
          if (transferable.isDataFlavorSupported(flavor)) {
            return true;
          }
        }
        return false;
      }

      public final Object getTransferData(DataFlavor f) throws UnsupportedFlavorException, IOException {
        // The first transferable that supports the flavor answers, so earlier arguments win on
        // overlaps; with no arguments every flavor throws.
        for (java.awt.datatransfer.Transferable transferable : transferables) {
          if (transferable.isDataFlavorSupported(f)) {
            return transferable.getTransferData(f);
          }
        }
        throw new UnsupportedFlavorException(f);
      }
    };
  }
  

  /**
   * Copies the image of the component, as it is painted, to the clipboard.
   */
  public static void copyToClipboard(Component component) {
    // BufferedImage rejects zero sizes, so a component not yet laid out gives a 1x1 image.
    // TYPE_INT_RGB has no alpha, so unpainted pixels stay black and the image never takes the
    // premultiplied path.
    BufferedImage image = new BufferedImage(Math.max(1, component.getWidth()), Math.max(1, component.getHeight()), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    component.paint(g);
    g.dispose();
    copyToClipboard(image);
  }
}
