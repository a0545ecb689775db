/*
 * Mouse listener that shows a hand cursor while the pointer is over one button and restores the
 * default cursor when it leaves; BrowserControl attaches it to its link buttons.
 */
package com.quabelix.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Listener to change the mouse cursor on a JButton.
 */
final class HandCursorListener extends MouseAdapter {

  private final JButton button;

  HandCursorListener(JButton button) {
    this.button = button;
  }


  public final void mouseEntered(MouseEvent e) {
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }


  public final void mouseExited(MouseEvent e) {
    button.setCursor(Cursor.getDefaultCursor());
  }

}
