package com.quabelix.ui;

import com.quabelix.io.LogManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.AbstractMultiResolutionImage;
import java.awt.image.BandedSampleModel;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Static image helpers: scaling, copying, per-pixel effects, header-only size reads and image
 * creation.
 */
public final class GraphicsUtils {
    /**
     * Set on the first createImage call and reused by every later call.
     */
    private static GraphicsConfiguration compatibleConfiguration = null;

    private GraphicsUtils() {
    }

    /**
     * Resize an image to different size but still trying to keep the same image proportion
     *
     * @param img
     * @param size
     * @return BufferedImage of the resized image
     */
    public static BufferedImage getSmartScaledInstance(BufferedImage img, final int size) {
        int width = img.getWidth();
        int height = img.getHeight();
        Dimension newSize;
        // Images smaller than size in both dimensions keep their size, so this method never
        // enlarges them.
        if (width < size && height < size) {
            newSize = new Dimension(width, height);
        } else if (width / height > 20) {
            newSize = new Dimension(size, 5);
        } else if (height / width > 20) {
            newSize = new Dimension(5, size);
        } else {
            // reduce the size but keep the same width/height ratio
            double ratio = (double) width / height;
            if (ratio > 1) {
                // Scales the height by size/width. For example, 400x200 with size 100 becomes
                // 100x50.
                newSize = new Dimension(size, (int) (height / ((double) width / size)));
            } else if (ratio < 1) {
                // Same as above with the axes swapped. For example, 200x400 with size 100 becomes
                // 50x100.
                newSize = new Dimension((int) (width / ((double) height / size)), size);
            } else {
                newSize = new Dimension(size, size);
            }
        }
        // Returns the same instance, not a copy.
        if (newSize.width == img.getWidth() && newSize.height == img.getHeight()) {
            // Don't need to resize
            return img;
        }
        // Bilinear is used only when an INT_ARGB or INT_RGB image shrinks in both dimensions.
        // Every other case uses bicubic.
        if (newSize.width < img.getWidth() && newSize.height < img.getHeight()) {
            if ((img.getType() == BufferedImage.TYPE_INT_ARGB) || (img.getType() == BufferedImage.TYPE_INT_RGB)) {
                return getScaledInstance(img, newSize.width, newSize.height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
            }
        }
        return getScaledInstance(img, newSize.width, newSize.height, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);
    }

    /**
     * Convenience method that returns a scaled instance of the provided {@code BufferedImage}.
     *
     * @param img the original image to be scaled
     * @param targetWidth the desired width of the scaled instance, in pixels
     * @param targetHeight the desired height of the scaled instance, in pixels
     * @param hint one of the rendering hints that corresponds to {@code RenderingHints.KEY_INTERPOLATION} (e.g. {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR}, {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR}, {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC}), defaults to bilinear when null
     * @param higherQuality if true, this method will use a multi-step scaling technique that provides higher quality than the usual one-step technique (only useful in down-scaling cases, where {@code targetWidth} or {@code targetHeight} is smaller than the original dimensions, and generally only when the {@code BILINEAR} hint is specified)
     * @return a scaled version of the original {@code BufferedImage}
     */
    public static BufferedImage getScaledInstance(BufferedImage img, int targetWidth, int targetHeight, Object hint, boolean higherQuality) {
        if (hint == null) {
            hint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
        }
        BufferedImage ret = img;
        // Images whose colour space is not sRGB are first redrawn at full size into a translucent
        // compatible image, and scaling starts from that copy.
        if (!img.getColorModel().getColorSpace().isCS_sRGB())
        {
            ret = createImage(img.getWidth(), img.getHeight());
            Graphics2D g2 = ret.createGraphics();
            g2.drawImage(img, 0, 0, null);
            g2.dispose();
        }

        int w, h;
        if (higherQuality) {
            // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached
            w = img.getWidth();
            h = img.getHeight();
        } else {
            // Use one-step technique: scale directly from original
            // size to target size with a single drawImage() call
            w = targetWidth;
            h = targetHeight;
        }

        // Each pass halves a dimension that is still above its target and clamps it at the target.
        // The loop ends when both match. For example, 1000x800 to 250x200 takes passes 500x400 and
        // 250x200. For 1000 to 300, the width goes 500 and then 250, which is clamped to 300. When
        // enlarging, the first pass reaches the target. The loop runs at least once, so the result
        // is always a new image.
        do {
            if (higherQuality && w > targetWidth) {
                w /= 2;
            }
            if (w < targetWidth) {
                w = targetWidth;
            }

            if (higherQuality && h > targetHeight) {
                h /= 2;
            }
            if (h < targetHeight) {
                h = targetHeight;
            }

            // Each pass allocates a fresh translucent image. Only the last one is returned.
            BufferedImage tmp = createImage(w, h);
            Graphics2D g2 = tmp.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            g2.drawImage(ret, 0, 0, w, h, null);
            g2.dispose();

            ret = tmp;
        } while (w != targetWidth || h != targetHeight);

        return ret;
    }

    /**
     * Clear an image
     *
     * @param img
     */
    public static void clearImage(BufferedImage img) {
        Graphics2D g2d = img.createGraphics();
        // clearRect fills with the background colour, and that colour has alpha 0.
        g2d.setBackground(new Color(255,255,255,0));
        g2d.clearRect(0, 0, img.getWidth(), img.getHeight());
        g2d.dispose();
    }

    /**
     * Copy an image into a buffered image to store the icon
     * The image is drawn at the top left corner of the buffered image
     *
     * @param img
     * @param bufImg
     */
    public static void copyImage(Image img, BufferedImage bufImg) {
        copyImage(img, bufImg, 0, 0);
    }

    /**
     * Copy an image into a buffered image to store the icon
     * The buffered image must be greater than the image + offset
     *
     * @param img
     * @param bufImg
     * @param xOffset
     * @param yOffset
     */
    public static void copyImage(Image img, BufferedImage bufImg, int xOffset, int yOffset) {
        Graphics2D g2d = bufImg.createGraphics();
        // With a null observer, an image that is not fully loaded draws only what is available.
        g2d.drawImage(img, xOffset, yOffset, null);
        g2d.dispose();
    }

    /**
     * Get an image size by reading just few bytes of it without having to request fully the file
     *
     * @param imageUrl
     * @return Dimension
     */
    public static Dimension getImageSize(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            return getImageSize(url);
        } catch (MalformedURLException e) {
            // Failures return a 0x0 Dimension instead of throwing. Callers detect failure by that
            // size.
            LogManager.logInfo("# Invalid URL: " + imageUrl);
            return new Dimension();
        }
    }

    /**
     * Get an image size by reading just few bytes of it without having to request fully the file
     *
     * @param imageUrl
     * @return Dimension
     */
    public static Dimension getImageSize(URL imageUrl) {
        try (InputStream is = imageUrl.openStream()){
            try (ImageInputStream in = ImageIO.createImageInputStream(is)) {
                // Both streams are closed here. Any exception, including one from the reader,
                // gives 0x0.
                return readDimensions(in);
            }
        } catch (Exception e) {
            LogManager.logInfo("# Failed to read image dimensions for " + imageUrl);
            return new Dimension();
        }
    }

    /**
     * Get an image size by reading just few bytes of it without having to request fully the file
     *
     * @param imageFile
     * @return Dimension
     */
    public static Dimension getImageSize(File imageFile) {
        try (ImageInputStream in = ImageIO.createImageInputStream(imageFile)) {
            return readDimensions(in);
        } catch (Exception e) {
            LogManager.logInfo("# Failed to read image dimensions for file " + imageFile.getAbsolutePath());
            return new Dimension();
        }
    }

    /**
     * Get an image size by reading just few bytes of it without having to request fully the file
     *
     * @param is
     * @return Dimension
     */
    public static Dimension getImageSize(InputStream is) {
        // Closing the ImageInputStream does not close the caller's stream, so the caller still
        // owns it.
        try (ImageInputStream in = ImageIO.createImageInputStream(is)) {
            return readDimensions(in);
        } catch (Exception e) {
            LogManager.logInfo("Failed to read image dimensions for input stream");
            return new Dimension();
        }
    }

    /**
     * Reads only the header of image 0 with the first matching reader. The reader is always
     * disposed. Returns 0x0 when no reader recognises the data.
     */
    private static Dimension readDimensions(ImageInputStream in) throws IOException {
        final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        if (readers.hasNext()) {
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                return new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        } else {
            return new Dimension();
        }
    }

    /**
     * Darken an image
     *
     * @param image
     * @return darken image
     */
    public static Image darken(Image image) {
        return withEffect(image, GraphicsUtils::darken);
    }

    /**
     * Darken an image
     *
     * @param image
     * @return darken image
     */
    public static BufferedImage darken(BufferedImage image) {
        // The output is always TYPE_INT_ARGB, whatever the source type. Alpha is kept because each
        // Color is built with hasalpha set to true.
        BufferedImage darkImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int x=0; x<image.getWidth(); x++) {
            for (int y=0; y<image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                Color color = new Color(rgb, true);
                darkImg.setRGB(x, y, ColorUtils.darken(color, 0.2).getRGB());
            }
        }
        return darkImg;
    }

    /**
     * Return the image with more transparency
     *
     * @param image
     * @return the image with more transparency
     */
    public static Image withTransparency(Image image, final int percent) {
        return withEffect(image, img -> withTransparency(img, percent));
    }

    /**
     * Return the image with more transparency
     *
     * @param image
     * @return the image with more transparency
     */
    public static BufferedImage withTransparency(BufferedImage image, int percent) {
        BufferedImage transparentImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int x=0; x<image.getWidth(); x++) {
            for (int y=0; y<image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                Color color = new Color(rgb, true);
                // Removes percent of the current alpha. For example, alpha 200 at 25 gives 200 -
                // 50 = 150, and alpha 255 at 10 gives 255 - 25 = 230 after truncation. A percent
                // of 0 to 100 keeps the result between 0 and the original alpha.
                int newTransparency = color.getAlpha() - (color.getAlpha() * percent / 100);
                transparentImg.setRGB(x, y, ColorUtils.withTransparency(color, newTransparency).getRGB());
            }
        }
        return transparentImg;
    }

    /**
     * Apply an effect on all resolution variants images
     *
     * @param image
     * @param effect
     */
    public static Image withEffect(Image image, Function<BufferedImage, BufferedImage> effect) {
        // The effect is applied only to variants that are BufferedImages. Other variants are
        // carried over unchanged.
        if (image instanceof AbstractMultiResolutionImage) {
            List<Image> resolutionVariants = ((AbstractMultiResolutionImage) image).getResolutionVariants();
            List<Image> newResolutionVariants = new ArrayList<>();
            for (Image i: resolutionVariants) {
                if (i instanceof BufferedImage) {
                    newResolutionVariants.add(effect.apply((BufferedImage) i));
                } else {
                    newResolutionVariants.add(i);
                }
            }
            // The base is the first variant as wide as the source image. If none matches, the
            // first variant is used.
            final int baseIndex = IntStream
                    .range(0, resolutionVariants.size())
                    .filter(i -> resolutionVariants.get(i).getWidth(null) == image.getWidth(null))
                    .findFirst()
                    .orElse(0);
            // Reports the source's logical size, so the size stays the same even when the base
            // index fell back to 0.
            return new BaseMultiResolutionImage(baseIndex, newResolutionVariants.toArray(Image[]::new)) {
                @Override
                public int getWidth(ImageObserver imageObserver) {
                    return image.getWidth(imageObserver);
                }
                @Override
                public int getHeight(ImageObserver imageObserver) {
                    return image.getHeight(imageObserver);
                }
            };
        } else if (image instanceof BufferedImage) {
            return effect.apply((BufferedImage) image);
        } else {
            // Other Image types are returned as the same instance, without the effect.
            return image;
        }
    }

    /**
     * Return the maximum of the 2 dimension
     * @param dim1
     * @param dim2
     * @return the union dimension (max)
     */
    public static Dimension max(Dimension dim1, Dimension dim2) {
        return new Dimension(Math.max(dim1.width, dim2.width),Math.max(dim1.height, dim2.height));
    }

    /**
     * Return the maximum of the 2 rectangles
     * @param rect1
     * @param rect2
     * @return the union rectangle (max)
     */
    public static Rectangle2D max(Rectangle2D rect1, Rectangle2D rect2) {
        // The origin is the smaller x and y and the size is the larger width and height. Offsets
        // do not widen the size: (0,0,10,10) and (5,5,10,10) give (0,0,10,10).
        return new Rectangle2D.Double(
                Math.min(rect1.getX(), rect2.getX()),
                Math.min(rect1.getY(), rect2.getY()),
                Math.max(rect1.getWidth(), rect2.getWidth()),
                Math.max(rect1.getHeight(), rect2.getHeight()));
    }

    /**
     * Create a buffered image supporting transparency and compatible to the current graphics config
     *
     * @param width
     * @param height
     */
    public static BufferedImage createImage(int width, int height) throws OutOfMemoryError {
        return createImage(width, height, true);
    }

    /**
     * Create a buffered image, optionally supporting transparency, compatible to the current graphics config
     *
     * @param width
     * @param height
     * @param transparent
     */
    public static BufferedImage createImage(int width, int height, boolean transparent) throws OutOfMemoryError {
        if (compatibleConfiguration == null) {
            // Fetched once from the default screen device and cached in compatibleConfiguration.
            compatibleConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        }
        try {
            return compatibleConfiguration.createCompatibleImage(width, height, transparent ? Transparency.TRANSLUCENT : Transparency.OPAQUE);
        } catch (Exception e) {
        	// If the compatible image cannot be created, falls back to a plain INT_ARGB or INT_RGB
        	// image of the same size.
        	return new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        }
    }

    /**
     * Create a 1x1 image that reports the given dimension
     *
     * @param width
     * @param height
     */
    public static BufferedImage createFakeImage(int width, int height) {
    	return new FakeImage(width, height);
    }

	/**
	 * Pixel storage stays 1x1. Only the size getters and the rasters returned below report the
	 * given width and height.
	 */
	static final class FakeImage extends BufferedImage {
		private int width;
		private int height;

		public FakeImage(int width, int height) {
			super(1, 1, BufferedImage.TYPE_INT_ARGB);
			this.width = width;
			this.height = height;
		}

		@Override
		public int getWidth() {
            return width;
        }

		@Override
		public int getWidth(ImageObserver imageObserver) {
            return width;
        }

		@Override
        public int getHeight() {
            return height;
        }

		@Override
        public int getHeight(ImageObserver imageObserver) {
            return height;
        }

        @Override
        public Raster getData() {
            Raster raster = super.getData();
            // Builds a raster with the reported size over the same 1x1 data buffer.
            return Raster.createRaster(raster.getSampleModel().createCompatibleSampleModel(width, height), raster.getDataBuffer(), new Point(0, 0));
        }

        @Override
        public Raster getData(Rectangle rect) {
            Raster raster = super.getData(rect);
            return Raster.createRaster(raster.getSampleModel().createCompatibleSampleModel(width, height), raster.getDataBuffer(), new Point(0, 0));
        }

        @Override
        public WritableRaster getRaster() {
            WritableRaster raster = super.getRaster();
            // Uses a banded INT layout of the reported size with the backing raster's band count,
            // over the same data buffer.
            SampleModel sm = new BandedSampleModel(DataBuffer.TYPE_INT, width, height, raster.getNumBands());
            return Raster.createWritableRaster(sm, raster.getDataBuffer(), new Point(0, 0));
        }
	}
}
