/*
 * Builds the settings form for the spot light: a list of colors with add and remove buttons, an
 * interval spinner, a screen chooser, a fade check box and a start button. The constructor first
 * lays out the widgets and then fills them from a FlashSettings. readConfig later reads them back
 * into a fresh FlashSettings, which startFlash hands to a new SpotLight. The color list's model is
 * shared with the add and remove listeners through getColorList.
 */
package com.quabelix.discotheek;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.border.EmptyBorder;

/**
 * Control panel for the flash configuration and starting.
 */
public final class ControlPanel extends JPanel implements ActionListener {
    /** List of the config colors. */
    private JList colorList;

    /** Adds color button. */
    private JButton addButton;

    /** Removes color button. */
    private JButton removeButton;

    /** Interval time spinner. */
    private JSpinner intervalSpinner;
    
    /** Screen combo. */
    private JComboBox screenCombo;

    /** Fade flag. */
    private JCheckBox fadeCheckBox;

    /** Start flash button. */
    private JButton startButton;
    
    /**
     * Counted once as a field initializer, which runs before the constructor body, so buildUi can
     * already size the screen combo from it.
     */
    private int screenCount = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;

    public ControlPanel(FlashSettings config) {
        buildUi();
        loadConfig(config);
    }

	private void buildUi() {
		JLabel label = new JLabel("Colors:");
        colorList = new JList(new DefaultListModel());
        colorList.setVisibleRowCount(7);
        colorList.setCellRenderer(new ColorCellRenderer(this));
        addButton = new JButton("Add");
        addButton.addActionListener(new AddColorListener(this));
        removeButton = new JButton("Remove");
        removeButton.addActionListener(new RemoveColorListener(this));
        
        JLabel intervalLabel = new JLabel("Interval between flashes: ");
        intervalSpinner = new JSpinner();
        ((JSpinner.DefaultEditor) intervalSpinner.getEditor()).getTextField().setColumns(5);
        
        JLabel screenLabel = new JLabel("Choose screen: ");
        screenCombo = new JComboBox();
        // The items are the 1-based screen numbers 1 to screenCount, so combo index i stands for
        // screen i+1; with two monitors the items are 1 and 2.
        for (int i = 0; i < screenCount; i++) {
            screenCombo.addItem(new Integer(i+1));
        }
        if (screenCount <= 1) {
        	// Disable if only one screen available
        	screenCombo.setEnabled(false);
        }
        
        fadeCheckBox = new JCheckBox("Fade colors");

        startButton = new JButton("Start!!");
        // The icon is looked up relative to this class's package.
        startButton.setIcon(new ImageIcon(getClass().getResource("resources/Play16.gif")));
        // The panel listens to its own start button, and its actionPerformed just calls
        // startFlash.
        startButton.addActionListener(this);
        
        setLayout(new BorderLayout(5, 5));
        setBorder(new EmptyBorder(5, 5, 5, 5));
        add(label, BorderLayout.NORTH);
        add(new JScrollPane(colorList), BorderLayout.CENTER);
        
        // Five equal rows: the add and remove buttons, the interval, the screen, the fade box and
        // the start button.
        JPanel panel = new JPanel(new GridLayout(5, 1, 5, 5));
        
        // Empty labels fill the outer grid cells so the two buttons sit spaced apart.
        JPanel addRemovePanel = new JPanel(new GridLayout(1, 5, 0, 0));
        addRemovePanel.add(new JLabel()); // Void label
        addRemovePanel.add(addButton);
        addRemovePanel.add(new JLabel()); // Void label
        addRemovePanel.add(removeButton);
        addRemovePanel.add(new JLabel()); // Void label
        panel.add(addRemovePanel);
        
        // Box for the interval spinner
        JPanel intervalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        intervalPanel.add(intervalLabel);
        intervalPanel.add(intervalSpinner);
        panel.add(intervalPanel);

        JPanel screenPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        screenPanel.add(screenLabel);
        screenPanel.add(screenCombo);
        panel.add(screenPanel);
        
        panel.add(fadeCheckBox);
        
        // Button box for the start button
        JPanel startPanel = new JPanel(new GridLayout(1, 3));
        startPanel.add(new JLabel()); // Void label
    	startPanel.add(startButton);
        startPanel.add(new JLabel()); // Void label
        panel.add(startPanel);
        
        add(panel, BorderLayout.SOUTH);

	}

    private void loadConfig(FlashSettings config) {
    	((DefaultListModel) colorList.getModel()).clear();
    	for (int i = 0; i < config.getColors().size(); i++) {
    		((DefaultListModel) colorList.getModel()).addElement(config.getColors().get(i));
    	}
    	intervalSpinner.setValue(new Integer(config.getInterval()));
    	int screen = config.getScreen();
    	// A stored screen of 0 is shown as the first screen, so after a readConfig round trip it
    	// comes back as 1.
    	if (screen == 0) {
    		screen = 1;
    	}
    	screenCombo.setSelectedIndex(screen - 1);
    	fadeCheckBox.setSelected(config.isFade());
    }
    
    /**
     * Starts the flash window.
     */
    public final void startFlash() {
    	new SpotLight(readConfig()).start();
    }

    public final void actionPerformed(ActionEvent e) {
    	startFlash();
    }

    /**
     * Reads the config from the fields.
     * @return the config.
     */
    public final FlashSettings readConfig() {
        FlashSettings config = new FlashSettings();
        // Colors are copied in the list's display order.
        for (int i = 0; i < colorList.getModel().getSize(); i++) {
        	config.addColor((Color) colorList.getModel().getElementAt(i));
        }
        // The spinner keeps its default number model, whose values are Integers, and loadConfig
        // also sets an Integer, which is what lets this cast hold.
        config.setInterval(((Integer) intervalSpinner.getValue()).intValue());
        // Converts the 0-based combo index back to the 1-based screen number that loadConfig
        // expects.
        config.setScreen(screenCombo.getSelectedIndex() + 1);
        config.setFade(fadeCheckBox.isSelected());
        return config;
    }

    /**
     * Gives the add and remove listeners package-level access to the list, and they change its
     * DefaultListModel directly.
     */
    static JList getColorList(ControlPanel panel) {
        return panel.colorList;
    }
}
