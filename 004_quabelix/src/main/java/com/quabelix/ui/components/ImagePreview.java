/*
 * File-chooser accessory that listens for selection-change events, reads the chosen file with
 * ImageIO and paints a scaled copy with its original pixel size written near the bottom. As main
 * shows, the panel must be added to the chooser both as accessory and as property-change listener
 * to receive selection events.
 */
package com.quabelix.ui.components;

import com.quabelix.io.LogManager;
import com.quabelix.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Show preview of an image to use in a JFileChooser panel
 */
public class ImagePreview extends JPanel implements PropertyChangeListener {

    private Image image;
    private String dimensionText;
    private boolean dimensionVisible = true;

    public ImagePreview() {
        this(200);
    }

    public ImagePreview(int size) {
        setPreferredSize(new Dimension(size, size));
        setOpaque(false);
        // The panel also listens to itself, so its own property events pass through propertyChange
        // and are ignored unless their names match.
        addPropertyChangeListener(this);
    }

    public void printDimension(boolean printDimension) {
        this.dimensionVisible = printDimension;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        try {
            // Single file selection in JFileChooser
            if (evt.getPropertyName().equals("SelectedFileChangedProperty")) {
                File file = (File) evt.getNewValue();
                if (file != null && file.isFile()) {
                    updateImage(file);
                }
            }
            // Multiple files selection in JFileChooser
            if (evt.getPropertyName().equals("SelectedFilesChangedProperty")) {
                // With multiple selection, only the last file in the array is previewed, and only
                // if it is a regular file.
                File[] files = (File[]) evt.getNewValue();
                if (files != null && files.length > 0
                        && files[files.length - 1].isFile()) {
                    updateImage(files[files.length - 1]);
                }
            }
        } catch (IOException ex) {
            LogManager.logError(ex);
        }
    }

    public void updateImage(File file) throws IOException {
        // ImageIO.read returns null for formats it cannot read, so the previous preview simply
        // stays shown.
        BufferedImage img = ImageIO.read(file);
        // Not an image format that can be read
        if (img != null) {
            showImage(img);
        }
    }

    public void showImage(BufferedImage img) {
        dimensionText = img.getWidth() + " x " + img.getHeight();
        // Scaled with a fixed 200 rather than the size given to the constructor, matching the
        // default size.
        image = GraphicsUtils.getSmartScaledInstance(img, 200);
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, null);
            // Size
            if (dimensionVisible) {
                g.setColor(Color.black);
                // A black copy one pixel down and right under the white text gives a shadow
                // readable on light or dark images; the fixed position suits the 200-pixel
                // default.
                g.drawString(dimensionText, 81, 196);
                g.setColor(Color.white);
                g.drawString(dimensionText, 80, 195);
            }
        }
    }

    public static void main(String[] args) {
        JFileChooser fileChooser = new JFileChooser();
        ImagePreview previewPane = new ImagePreview();
        fileChooser.addPropertyChangeListener(previewPane);
        fileChooser.setAccessory(previewPane);
        fileChooser.showOpenDialog(null);
    }
}
