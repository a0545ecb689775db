/*
 * Builds a panel that reads numbered tips from a TipOfTheDay resource bundle in the application's
 * resources package and steps through them with the Next button or the arrow keys. The position is
 * persisted in the model under LAST_TIP_OF_THE_DAY_INDEX: each step reads it, adds an offset and
 * writes it back, so a later panel resumes after the last tip shown. The startup checkbox stores
 * SHOW_TIP_OF_THE_DAY, which shouldShowTipOfTheDay combines with hasTipOfTheDay.
 */
package com.quabelix.ui.components;

import com.quabelix.actions.MethodAction;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Tip of the day panel to show on any UI
 */
public class TipOfTheDayPanel extends JPanel {

    /**
     * Model setting keys; the show flag is read with a default of true, so tips appear until the
     * user unticks the checkbox.
     */
    public static final String SHOW_TIP_OF_THE_DAY = "ShowTipOfTheDay";
    public static final String LAST_TIP_OF_THE_DAY_INDEX = "LastTipOfTheDayIndex";

    private Model model;
    private JLabel titleLabel;
    private JComponent tipComponent;
    /**
     * Loaded by the first getTipAtOffset call and reused afterwards.
     */
    private ResourceBundle bundle;

    /**
     * Create a panel displaying tip of the day
     * The text is fetched from the msg resource file name <program package>.resources.TipOfTheDay
     *
     * @param model The application model
     */
    public TipOfTheDayPanel(Model model) {
        this.model = model;

        setName("TipOfTheDay");

        Icon icon = UIManager.getIcon("OptionPane.informationIcon");
        JLabel iconLabel = new JLabel(icon);
        iconLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        iconLabel.setVerticalAlignment(SwingConstants.TOP);

        titleLabel = new JLabel("Did you know...");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.DARK_GRAY));
        UIUtils.resizeFont(titleLabel, 2F);

        // Offset 1 advances from the stored index, so opening the panel already moves on to the
        // next tip, or to tip 1 when nothing is stored yet.
        tipComponent = ComponentFactory.createMultilineLabel(getTipAtOffset(1));
        UIUtils.resizeFont(getTipTextView(), 1.2f);

        JCheckBox checkBoxShowAtStartUp = new JCheckBox(this.model.getRscString(this, "ShowAtStartUp"));
        checkBoxShowAtStartUp.setSelected(this.model.getBoolParam(SHOW_TIP_OF_THE_DAY, true));
        // Every toggle writes the new flag at once, so no save step is needed when the panel
        // closes.
        checkBoxShowAtStartUp.addItemListener(e -> {
            this.model.setParam(SHOW_TIP_OF_THE_DAY, "" + checkBoxShowAtStartUp.isSelected());
        });
        Action nextAction = new MethodAction(this.model, "TipOfTheDay.Next", this::showNextTip);
        JButton buttonNext = new JButton(nextAction);
        JButton buttonClose = new JButton(this.model.getRscString("Action.Close.text"));
        buttonClose.addActionListener(e -> {
            Window w = SwingUtilities.windowForComponent(this);
            w.dispose();
        });
        JPanel buttonPanel = new JPanel(new MigLayout("", "[]push[][]", "[]"));
        buttonPanel.add(checkBoxShowAtStartUp);
        buttonPanel.add(buttonNext);
        buttonPanel.add(buttonClose);
        add(buttonPanel, BorderLayout.SOUTH);
        UIUtils.addShortCut(this, KeyEvent.VK_RIGHT, 0, "nextTip", nextAction);
        // Left arrow steps back one tip through the same persisted index, so Next then continues
        // from the tip shown.
        UIUtils.addShortCut(this, KeyEvent.VK_LEFT, 0, "previousTip", e -> {
            JTextComponent textArea = getTipTextView();
            textArea.setText(getTipAtOffset(-1));
        });

        TipOfTheDayPanel.this.setLayout(new MigLayout("fill"));
        TipOfTheDayPanel.this.add(buttonPanel, "south");
        TipOfTheDayPanel.this.add(iconLabel, "west");
        TipOfTheDayPanel.this.add(titleLabel, "north");
        TipOfTheDayPanel.this.add(tipComponent, "center, grow, w 120::, h :100:");

        putClientProperty("Window.Title", this.model.getRscString(this, "Title"));
    }

    private boolean showNextTip() {
        JTextComponent textArea = getTipTextView();
        textArea.setText(getTipAtOffset(1));
        return true;
    }

    /**
     * Finds the text view inside the scroll pane made by createMultilineLabel; any other structure
     * is logged and gives null.
     */
    private JTextComponent getTipTextView() {
        if (tipComponent instanceof JScrollPane) {
            Component comp = ((JScrollPane) tipComponent).getViewport().getView();
            if (comp instanceof JTextComponent) {
                return (JTextComponent) comp;
            }
        }
        LogManager.logInfo("Invalid multiline label class.");
        return null;
    }

    private String getTipAtOffset(int offset) {
        if (bundle == null) {
            String rscPackage = model.getApp().getClass().getPackageName() + ".resources.";
            bundle = ResourceBundle.getBundle(rscPackage + "TipOfTheDay");
        }
        // The stored index plus the offset names the key to read: a stored 3 with offset 1 reads
        // key "4", and a missing index counts as 0, so the first read is key "1".
        int tipIndex = model.getIntParam(LAST_TIP_OF_THE_DAY_INDEX, 0);
        tipIndex += offset;
        String firstTip = "";
        String tip;
        try {
            // Tip "1" is read first so that it is at hand when the wanted key is missing; if "1"
            // itself is missing the empty string is returned.
            firstTip = bundle.getString("1");
            tip = bundle.getString("" + tipIndex);
        } catch (MissingResourceException e) {
            // Past either end of the tips, restart from the first one
            model.setParam(LAST_TIP_OF_THE_DAY_INDEX, "" + 1);
            // With five tips, Next from 5 looks for key "6" and going back from 1 looks for key
            // "0"; both are missing, so the index is reset to 1 and tip 1 is shown.
            return firstTip;
        } catch (Throwable e) {
            // Any other failure still saves the moved index before the error is rethrown.
            model.setParam(LAST_TIP_OF_THE_DAY_INDEX, "" + tipIndex);
            throw e;
        }
        model.setParam(LAST_TIP_OF_THE_DAY_INDEX, "" + tipIndex);
        return tip;
    }

    /**
     * Return true if the "Should tip of the day be shown at startup" is true and that <package>.resources.TipOfTheDay.properties exists.
     *
     * @param model Application model
     * @return true if the <package>.resources.TipOfTheDay.properties file exists on the classpath and property "ShowTipOfTheDay" is "true"
     */
    public static boolean shouldShowTipOfTheDay(Model model) {
        if (!model.getBoolParam(SHOW_TIP_OF_THE_DAY, true)) {
            // Don't show if the user selected not to show
            return false;
        }
        if (!hasTipOfTheDay(model)) {
            // Don't show if no tip of the day defined
            return false;
        }
        return true;
    }

    public static boolean hasTipOfTheDay(Model model) {
        String rscPackage = model.getApp().getClass().getPackageName() + ".resources.";
        // The package name becomes a classpath path, so package app.main is checked at
        // /app/main/resources/TipOfTheDay.properties, the same place getTipAtOffset loads its
        // bundle from.
        URL rsc = TipOfTheDayPanel.class.getResource("/" + rscPackage.replace(".", "/") + "TipOfTheDay.properties");
        // Show only if resource exists
        if (rsc == null) {
            return false;
        }
        return true;
    }

}
