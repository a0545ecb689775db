package com.quabelix.template;

import com.quabelix.ui.MainFrame;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Starts Template, resizes its window and closes it as its close button does; run in its own
 * process, since closing the window ends the program.
 */
public final class CloseTemplateWindow {

    public static void main(String[] args) throws Exception {
        Template.main(args);
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainFrame) {
                    f.setSize(420, 310);
                }
            }
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainFrame) {
                    f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        Thread.sleep(5000);
        System.exit(2);
    }
}
