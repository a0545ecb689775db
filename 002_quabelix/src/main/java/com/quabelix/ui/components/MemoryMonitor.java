package com.quabelix.ui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.HierarchyEvent;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Shows the memory in use by the Java virtual machine: a bar of the used part of the total memory
 * with the used and total megabytes, refreshed every second while shown.
 */
public class MemoryMonitor extends JComponent {

    private final Timer timer = new Timer(1000, e -> repaint());

    public MemoryMonitor() {
        setPreferredSize(new Dimension(120, 80));
        addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                if (isShowing()) {
                    timer.start();
                } else {
                    timer.stop();
                }
            }
        });
    }

    /**
     * @return the used memory in megabytes
     */
    private long getUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
    }

    @Override
    protected void paintComponent(Graphics g) {
        long total = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long used = getUsedMemory();
        int barHeight = getHeight() - 20;
        int usedHeight = total == 0 ? 0 : (int) (barHeight * used / total);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, getWidth(), barHeight);
        g.setColor(Color.GREEN.darker());
        g.fillRect(0, barHeight - usedHeight, getWidth(), usedHeight);
        g.setColor(UIManager.getColor("Label.foreground"));
        g.drawString(used + " / " + total + " MB", 2, getHeight() - 5);
    }
}
