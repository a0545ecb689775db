package com.quabelix.actions;

import com.quabelix.template.Template;
import com.quabelix.ui.MainFrame;

import java.awt.Frame;

/**
 * Starts Template and, when its arguments ask for it, generates its help as a caller does; run in
 * its own process, since the generation ends the program.
 */
public final class GenerateHelp {

    public static void main(String[] args) throws Exception {
        Template.main(args);
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && HelpGeneratorAction.shouldGenerateHelp(((MainFrame) f).getModel())) {
                HelpGeneratorAction.generateHelp(((MainFrame) f).getModel());
                Thread.sleep(120_000);
            }
        }
        System.exit(3);
    }
}
