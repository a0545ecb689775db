package com.quabelix.ui;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Abstract form panel.  The panel will contain basically the data form area
 * and the provided buttons at the bottom.
 * The form panel have a title at the top and a line under.
 */
public abstract class FormPanel extends JPanel {


  /**
   * Build and display the whole form elements.
   */
  public final void buildForm(String title, String displayHelp, JPanel formArea, JButton[] buttons) {
    // Items stack top to bottom: title, optional help, separator, form, then the button row. Glue
    // on both sides of the form splits spare height evenly.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    JComponent titleLabel = TitleLabels.createTitleLabel(" " + title + " ", 10);
    add(titleLabel);

    if (displayHelp != null) {
      JComponent helpLabel = TitleLabels.createTitleLabel("     " + displayHelp + "    ", 4);
      add(helpLabel);
    }

    add(new JSeparator(SwingConstants.HORIZONTAL));
    add(Box.createVerticalStrut(5));
    add(Box.createVerticalGlue());
    formArea.setBorder(new EmptyBorder(5, 10, 5, 10));
    add(formArea);
    add(Box.createVerticalGlue());
    add(Box.createVerticalStrut(5));
    JPanel buttonPanel = new JPanel();
    // Several buttons align right and a single one is centered. An empty array gives an empty row.
    if (buttons.length > 1) {
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    } else {
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    }
    for (int i = 0; i < buttons.length; i++) {
      buttonPanel.add(buttons[i]);
    }
    add(buttonPanel);
  }

}
