/*
 * Paints its own icon and text so that text and background can use any Paint, such as a gradient,
 * and the glyphs can carry a stroked outline. A plain Color is always passed through the standard
 * foreground or background property and clears the matching custom Paint. Other paints are stored
 * here and announced with their own property-change events. Painting fills or clears the
 * background, centers the icon, places the text from the bounds computed by getTextBounds, strokes
 * the outline and then draws the text over it. A label with no size yet borrows the size of its
 * content pane, and duplicate can return a copy that keeps following this label's changes.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Label to display gradient text with possibility of outline text
 * Will display differently on Mac or Windows than on Linux
 */
public class GradientLabel extends JLabel {

    /**
     * Text paint, used instead of the foreground color while non-null; setForeground always resets
     * it to null.
     */
    private Paint paint;
    /**
     * Background paint, used only when the label is opaque; setBackground always resets it to
     * null.
     */
    private Paint backgroundPaint;
    private Paint outlinePaint;
    /**
     * Outline stroke width in pixels; zero or less disables the outline and leaves the text bounds
     * unchanged.
     */
    private int outlineThickness;
    private boolean imageFit = true;
    /**
     * Set only while focusable, so a mouse click requests keyboard focus; null otherwise.
     */
    private MouseListener focusMouseListener;

    public GradientLabel() {
        super();
        // Centered text positions are the default cases of the placement logic in paintComponent.
        setHorizontalTextPosition(CENTER);
        setVerticalTextPosition(CENTER);
    }

    public GradientLabel(String text) {
        super(text);
        setHorizontalTextPosition(CENTER);
        setVerticalTextPosition(CENTER);
    }

    public void setPaint(Paint paint) {
        // Plain colors go through setForeground, so getForeground stays the single source for them
        // and the stored paint is cleared.
        if (paint instanceof Color) {
            // prevent getForeground() to return pain intead of color in UIMAnager  Graphics2d
            setForeground((Color) paint);
            return;
        }
        Paint oldValue = this.paint;
        this.paint = paint;
        // The "foregroundPaint" event is what duplicate's listener watches to copy the paint.
        firePropertyChange("foregroundPaint", oldValue, paint);
        repaint();
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setForeground(Color foreground) {
        // Clearing the paint lets a later plain color override an earlier gradient in
        // paintComponent.
        paint = null;
        super.setForeground(foreground);
    }

    public void setBackgroundPaint(Paint paint) {
        if (paint instanceof Color) {
            setBackground((Color) paint);
            return;
        }
        Paint oldValue = this.backgroundPaint;
        this.backgroundPaint = paint;
        firePropertyChange("backgroundPaint", oldValue, paint);
        repaint();
    }

    @Override
    public void setBackground(Color background) {
        backgroundPaint = null;
        super.setBackground(background);
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    public void setOutline(int outlineThickness, Paint outlinePaint) {
        int oldThickness = this.outlineThickness;
        Paint oldPaint = this.outlinePaint;
        this.outlineThickness = outlineThickness;
        this.outlinePaint = outlinePaint;
        // Two separate events are fired, one per property; no repaint is requested here.
        firePropertyChange("outlineThickness", oldThickness, outlineThickness);
        firePropertyChange("outlinePaint", oldPaint, outlinePaint);
    }

    public Paint getOutlinePaint() {
        return outlinePaint;
    }

    public int getOutlineThickness() {
        return outlineThickness;
    }

    public boolean isImageFit() {
        return imageFit;
    }

    /**
     * If Icon must be fit on the image or displayed without any scale.
     * @param imageFit
     */
    public void setImageFit(boolean imageFit) {
        this.imageFit = imageFit;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        Dimension componentSize = getSize();
        // An opaque label fills with backgroundPaint when set, else the background color. A
        // transparent one is cleared with clearRect only on platforms other than macOS and
        // Windows.
        if (isOpaque()) {
            g2d.setPaint((backgroundPaint != null) ? backgroundPaint : getBackground());
            g2d.fillRect(0, 0, componentSize.width, componentSize.height);
        } else if (UIUtils.IS_MAC_OS == false && UIUtils.IS_WINDOWS == false) {
            g2d.clearRect(0, 0, componentSize.width, componentSize.height);
        }
        // Any icon set on this label must be an ImageIcon, because of this cast.
        ImageIcon icon = (ImageIcon) getIcon();
        if (icon != null) {
            Dimension imageDimension = new Dimension(icon.getIconWidth(), icon.getIconHeight());
            if (imageFit) {
                imageDimension = UIUtils.getFitDimension(imageDimension, componentSize);
            }
            // Example: a 300-wide component and a 100-wide image give 150 - 50 = 100. A wider
            // image gives a negative value, clamped to 0 so the image starts at the left edge.
            int xPos = componentSize.width / 2 - imageDimension.width / 2; // Integer division
            xPos = (xPos < 0) ? 0 : xPos;
            int yPos = componentSize.height / 2 - imageDimension.height / 2; // Integer division
            yPos = (yPos < 0) ? 0 : yPos;
            g2d.drawImage(icon.getImage(), xPos, yPos, imageDimension.width, imageDimension.height, icon.getImageObserver());
        }
        if (getText() != null) {
            g2d.setFont(getFont());

            // Bounds come from normalized text, so the text position stays steady while its digits
            // change.
            Rectangle2D textBounds = getTextBounds();
            Dimension size = getSize();

            // X Position
            int xPosition = 0;
            if (getHorizontalTextPosition() == CENTER) {
                // Example: a width of 300 and text 120 wide give x = 150 - 60 = 90.
                xPosition = (int) (size.width / 2 - textBounds.getWidth() / 2);
            } else if (getHorizontalTextPosition() == RIGHT || getHorizontalTextPosition() == TRAILING) {
                xPosition = (int) (size.width - textBounds.getWidth());
            }
            // Avoid under the init position
            xPosition = Math.max(0, xPosition);

            // Bottom Y Position
            int yPosition = 0;
            if (getVerticalTextPosition() == CENTER) {
                yPosition = (int) (size.height / 2 - textBounds.getHeight() / 2);
            } else if (getVerticalTextPosition() == BOTTOM) {
                yPosition = (int) (size.height - textBounds.getHeight());
            }
            // Avoid under the init position
            yPosition = Math.max(yPosition, 0);
            // Move according to the font
            yPosition = (int) (yPosition + textBounds.getY());

            // Outline
            Point point = new Point(xPosition, yPosition);
            // The outline is stroked before the text is filled, so the fill covers the inner half
            // of the stroke and only the outer half shows.
            if (outlineThickness > 0) {
                g2d.setPaint(outlinePaint);
                GlyphVector glyphVector = g2d.getFont().createGlyphVector(
                        g2d.getFontRenderContext(),
                        getText());
                Shape outline = glyphVector.getOutline(point.x, point.y);
                // The stroke and antialiasing hint set here stay on g2d for the rest of this paint
                // call.
                g2d.setStroke(new BasicStroke(outlineThickness,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.draw(outline);
            }
            // Foreground
            g2d.setPaint(paint != null ? paint : getForeground());
            g2d.drawString(getText(), point.x, point.y);
        }
    }

    @Override
    public Dimension getSize() {
        // Use the content pane size when this label has no size yet
        Dimension size = super.getSize();
        // This fallback also feeds paintComponent and getPreferredSize, so an unsized label lays
        // out and paints at the content pane's size.
        if (size.width <= 0 || size.height <= 0) {
            Container contentPanel = WindowUtils.getContentPane(this);
            if (contentPanel != null && contentPanel != this) {
                return contentPanel.getSize();
            }
        }
        return size;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = getSize();
        // Once any real or borrowed size exists, it is returned as the preferred size; otherwise
        // the default label computation is used.
        if (size.width > 0 && size.height > 0) {
            return size;
        }
        return super.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        // Fixed bounds for layout managers, whatever the text or icon.
        return new Dimension(10, 10);
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(10000, 10000);
    }

    public Dimension getTextDimension() {
        Rectangle2D r2 = getTextBounds();
        return new Dimension((int) r2.getWidth(), (int) r2.getHeight());
    }

    /**
     * Return text rectangle bound simulating Linux behavior for proper positioning.
     * Digits of times are normalized so the bounds do not change while the time changes.
     *
     * @return the text bounds, including the outline thickness
     */
    private Rectangle2D getTextBounds() {
        String text = getText();
        if (text == null) {
            return new Rectangle(0, 0);
        }
        // Antialiasing and fractional metrics are both on, matching the hints paintComponent sets
        // before drawing.
        FontRenderContext frc = new FontRenderContext(getFont().getTransform(), true, true);
        // Seconds after a time are replaced by zeros, e.g. "12:34:56" becomes "12:34:00". Then
        // three digits after "00." become zeros, e.g. "00.987" becomes "00.000".
        text = text.replaceAll("([0-9]{1,2}:[0-9]{2})([:\\.][0-9]{2})", "$1:00");
        text = text.replaceAll("00\\.[0-9]{3}", "00.000");
        GlyphVector gv = getFont().createGlyphVector(frc, text);

        // Simulate Linux font rendering
        Rectangle gvPixelBounds = gv.getPixelBounds(frc, 0f, 0f);
        Rectangle2D r2 = gv.getVisualBounds();
        r2.setRect(gvPixelBounds.x, -gvPixelBounds.y, r2.getWidth(), r2.getHeight());
        // Example: an outline of 4 adds 4 to Y, width and height, leaving room for the stroke.
        if (outlineThickness > 0) {
            r2.setRect(r2.getX(), r2.getY() + outlineThickness, r2.getWidth() + outlineThickness, r2.getHeight() + outlineThickness);
        }
        return r2;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // Guarded by the null check, so repeated calls with true add only one listener.
        if (focusable == true && focusMouseListener == null) {
            focusMouseListener = new MouseAdapter() {
                @Override
                public final void mouseClicked(MouseEvent me) {
                    GradientLabel.this.requestFocus();
                }
            };
            addMouseListener(focusMouseListener);
        } else if (focusable == false && focusMouseListener != null) {
            removeMouseListener(focusMouseListener);
            focusMouseListener = null;
        }
    }

    /**
     * Copies text, icon, color or paint, font, fit flag and outline. Background and text positions
     * are not copied. With synchronization, a listener on this label forwards later changes. It
     * stays registered for this label's lifetime and keeps the copy referenced.
     */
    public GradientLabel duplicate(boolean synchronizeContent) {
        GradientLabel dup = new GradientLabel();
        dup.setText(getText());
        dup.setIcon(getIcon());
        // With no custom paint, copying through setForeground keeps the copy's paint null as well.
        if (paint == null) {
            dup.setForeground(getForeground());
        } else {
            dup.setPaint(getPaint());

        }
        dup.setFont(getFont());
        dup.setImageFit(isImageFit());
        dup.setOutline(outlineThickness, outlinePaint);
        if (synchronizeContent) {
            addPropertyChangeListener((PropertyChangeEvent evt) -> {
                String property = evt.getPropertyName();
                if (property.equals("text")) {
                    dup.setText(getText());
                }
                if (property.equals("icon")) {
                    dup.setIcon(getIcon());
                }
                if (property.equals("foreground")) {
                    dup.setForeground(getForeground());
                }
                if (property.equals("foregroundPaint")) {
                    dup.setPaint(getPaint());
                }
                // The font is forwarded only when its name differs, so a size or style change
                // under the same name is not copied.
                if (property.equals("font") && getFont().getName().equals(dup.getFont().getName())
                        == false) {
                    dup.setFont(getFont());
                }
            });
        }
        return dup;
    }
}
