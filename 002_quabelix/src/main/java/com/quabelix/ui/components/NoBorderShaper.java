/*
 * Substance button shaper with a plain rectangular outline, an empty border and a preferred width
 * one pixel larger. LinkButton and ComponentFactory.createSmallButton attach it through a client
 * property. One instance is created lazily and shared. The getter returns null when Substance
 * classes are absent.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.LookAndFeelManager;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

import org.pushingpixels.substance.api.shaper.SubstanceButtonShaper;

/**
 * A Substance button shaper that has no border
 */
public class NoBorderShaper implements SubstanceButtonShaper {

    private static SubstanceButtonShaper instance = null;

    /**
     * Unlocked lazy singleton. It returns null without creating anything when LookAndFeelManager
     * reports no Substance classes.
     */
    public static SubstanceButtonShaper getNoBorderShaper() {
        if (!LookAndFeelManager.hasSubstanceClass()) {
            return null;
        }
        if (instance == null) {
            instance = new NoBorderShaper();
        }
        return instance;
    }

    @Override
    public Shape getButtonOutline(AbstractButton button, float insets, float width, float height, boolean useBorderOutline) {
        // The outline covers the full width and height and ignores insets and the border outline.
        return new Rectangle(0, 0, (int) width, (int) height);
    }

    @Override
    public Border getButtonBorder(AbstractButton button) {
        return BorderFactory.createEmptyBorder();
    }

    @Override
    public Dimension getPreferredSize(AbstractButton button, Dimension dimension) {
        // Adds one pixel to the width Substance computed; the height is unchanged.
        return new Dimension(dimension.width + 1, dimension.height);
    }

    @Override
    public boolean isProportionate() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return "Empty shaper";
    }

}
