/*
 * Drives the framework's actions on a running Template: each test seeds settings, starts the
 * program, builds an action around its Model and fires it with a synthetic ActionEvent on the
 * event thread, then waits for the visible effect. clean resets the harness before and after every
 * test, so settings, windows and fonts left by one test do not reach the next. The help test
 * instead starts a second JVM on GenerateHelp, because generating help ends the program, and then
 * checks the files that JVM wrote.
 */
package com.quabelix.actions;

import static com.quabelix.template.TemplateHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.model.Node;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The actions a program makes from the framework, run by a caller.
 */
@Timeout(120)
class ActionsTest {

    /**
     * Resetting on both sides means a test starts from the harness's clean state even when the one
     * before it stopped midway.
     */
    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        reset();
    }

    /**
     * Builds the ACTION_PERFORMED event that the tests pass to actionPerformed, with the given
     * component as its source; the popup test needs a real on-screen button here.
     */
    static ActionEvent event(Object source) {
        return new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "test");
    }

    @Test
    void asyncActionComputesOffTheEventThreadAndHandsTheResultBack() throws Exception {
        seed();
        Model model = start();
        List<String> threads = new ArrayList<>();
        // computeInBackground records which thread it runs on and returns 42, and computationDone
        // records the result and whether it is back on the event thread, so the expected list
        // proves the hand-off.
        AsyncAction action = new AsyncAction(model, "Compute") {
            @Override
            protected Object computeInBackground() {
                threads.add(SwingUtilities.isEventDispatchThread() ? "edt" : "worker");
                return 42;
            }

            @Override
            protected void computationDone(Object result) {
                threads.add("done " + result + (SwingUtilities.isEventDispatchThread() ? " on edt" : ""));
            }
        };
        assertEquals(AsyncAction.State.NOT_STARTED, action.getProgress().getState());
        edt(() -> action.actionPerformed(event(model.getApp())));
        // Both entries arrive after actionPerformed has returned, so the test polls until the
        // background work and the hand-back are done.
        awaitTrue(() -> threads.size() == 2);
        assertEquals(List.of("worker", "done 42 on edt"), threads);
        assertEquals(AsyncAction.State.FINISHED, action.getProgress().getState());

        List<Exception> failures = new ArrayList<>();
        AsyncAction failing = new AsyncAction(model, "Fail") {
            @Override
            protected Object computeInBackground() throws Exception {
                throw new IllegalStateException("broken");
            }

            @Override
            protected void computationFailed(Exception ex) {
                failures.add(ex);
            }
        };
        edt(() -> failing.actionPerformed(event(model.getApp())));
        awaitTrue(() -> !failures.isEmpty());
        assertEquals(AsyncAction.State.FAILED, failing.getProgress().getState());
        // computationFailed receives an exception whose cause is the one thrown in the background,
        // not that exception itself.
        assertTrue(failures.get(0).getCause() instanceof IllegalStateException);
    }

    @Test
    void repeatActionRunsTheLastActionAgain() throws Exception {
        seed();
        Model model = start();
        int[] runs = new int[1];
        // The supplier counts each run and returns true, so the count shows how often the action
        // body ran.
        Action counted = model.getActionContext().getAction("Counted", () -> ++runs[0] > 0);
        RepeatAction repeat = new RepeatAction(model);
        edt(() -> {
            counted.actionPerformed(event(model.getApp()));
            repeat.actionPerformed(event(model.getApp()));
            repeat.actionPerformed(event(model.getApp()));
        });
        // One direct run plus two repeats gives 3, and the last action is still Counted, so a
        // repeat does not record itself as the last action.
        assertEquals(3, runs[0]);
        assertEquals(counted, model.getActionContext().getLastAction());
    }

    @Test
    void nodeActionsShowTheirActionsInAPopup() throws Exception {
        seed();
        Model model = start();
        Node<Action> actions = new Node<>("Tools");
        actions.addElement(model.getActionContext().getAction("About"));
        Node<Action> more = new Node<>("More");
        more.addElement(model.getActionContext().getAction("Help"));
        // The nested node becomes one entry named More, so the popup's top level lists About and
        // More, and Help does not appear there.
        actions.addNode(more);
        NodeAction tools = new NodeAction(model, actions);
        assertEquals(actions, tools.getActions());
        // Any button of the main frame serves as the source, since the popup opens against an
        // on-screen component.
        JButton source = onEdt(() -> find(model.getApp().getMainFrame().getContentPane(), JButton.class, b -> true));
        ShowPopUpNodeAction show = new ShowPopUpNodeAction(model, "ShowTools", tools);
        edt(() -> show.actionPerformed(event(source)));
        // Polls the selected menu path until a popup is on it; returning null keeps await waiting
        // while nothing is listed yet.
        List<String> items = await(() -> {
            List<String> texts = new ArrayList<>();
            for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
                if (e instanceof JPopupMenu) {
                    for (java.awt.Component c : ((JPopupMenu) e).getComponents()) {
                        texts.add(((JMenuItem) c).getText());
                    }
                }
            }
            return texts.isEmpty() ? null : texts;
        });
        assertEquals(List.of("About", "More"), items);
        // Closing the popup keeps it from staying open into the next test.
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    @Test
    void zoomFontsGrowsTheFontsAndResetsThem() throws Exception {
        seed();
        Model model = start();
        float size = UIManager.getFont("Label.font").getSize2D();
        // Each ZoomFontsAction adds its step to the stored zoom and sets the look-and-feel fonts
        // that many points from their base size.
        edt(() -> new ZoomFontsAction(model, "ZoomIn", 2).actionPerformed(event(model.getApp())));
        assertEquals(size + 2, UIManager.getFont("Label.font").getSize2D());
        edt(() -> new ZoomFontsAction(model, "ZoomIn", 2).actionPerformed(event(model.getApp())));
        assertEquals(size + 4, UIManager.getFont("Label.font").getSize2D());
        assertEquals("4", model.getParam("ZoomFonts"));
        // Twelve steps of -1 from 4 would reach -8, but the stored zoom stops at -7, which is its
        // lower bound.
        for (int i = 0; i < 12; i++) {
            edt(() -> new ZoomFontsAction(model, "ZoomOut", -1).actionPerformed(event(model.getApp())));
        }
        assertEquals("-7", model.getParam("ZoomFonts"));
        // One step up from the bound -7 gives -6, so the label font is the base size minus 6.
        edt(() -> new ZoomFontsAction(model, "ZoomIn", 1).actionPerformed(event(model.getApp())));
        assertEquals(size - 6, UIManager.getFont("Label.font").getSize2D());
        // A step of 0 under ZoomReset brings back the base size and clears the parameter to an
        // empty string.
        edt(() -> new ZoomFontsAction(model, "ZoomReset", 0).actionPerformed(event(model.getApp())));
        assertEquals(size, UIManager.getFont("Label.font").getSize2D());
        assertEquals("", model.getParam("ZoomFonts"));
    }

    @Test
    void helpGeneratorWritesTheSettingsPagesAndEnds() throws Exception {
        seed();
        File dir = Files.createTempDirectory("help").toFile();
        // Starts GenerateHelp in a separate JVM with this JVM's classpath and home folder, working
        // in a temporary folder where the pages and images are written.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + System.getProperty("user.home"),
                "-cp", System.getProperty("java.class.path"), GenerateHelp.class.getName(), "-GenerateHelp").directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // GenerateHelp exits with 3 if generation returns, so exit code 0 shows the generation
        // itself ended the program.
        assertEquals(0, p.waitFor(), out);
        String html = Files.readString(new File(dir, "settings.html").toPath());
        assertTrue(html.contains("href=\"#general\">General</a>") && html.contains("<div id=\"feedback\">"), html);
        assertTrue(new File(dir, "images/general-setting-icon.png").exists());
        assertTrue(new File(dir, "images/connection-setting-screenshot.png").exists(), out);
        // This JVM was started without the help argument, so a normal start does not ask for help
        // generation.
        assertFalse(HelpGeneratorAction.shouldGenerateHelp(start()));
    }
}
