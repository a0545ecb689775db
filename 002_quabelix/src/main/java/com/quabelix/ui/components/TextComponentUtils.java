package com.quabelix.ui.components;

import com.quabelix.io.LogManager;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Text components utils
 */
public class TextComponentUtils {

	private TextComponentUtils() {
		// Utility class
	}

	/**
	 * Calls textListener with the whole text after every change to the component's current
	 * document.
	 */
	public static void link(JTextComponent textComponent, Consumer<String> textListener) {
		textComponent.getDocument().addDocumentListener(createTextChangeListener(textListener));
	}

	/** Return a listener called with the whole text on each document change */
	public static DocumentListener createTextChangeListener(Consumer<String> textListener) {
		return new DocumentListener() {
			@Override
			public final void insertUpdate(DocumentEvent de) {
				deliverText(de, textListener);
			}

			@Override
			public final void removeUpdate(DocumentEvent de) {
				deliverText(de, textListener);
			}

			@Override
			public final void changedUpdate(DocumentEvent de) {
				deliverText(de, textListener);
			}
		};
	}

	/** get text from event and call the consumer */
	private static void deliverText(DocumentEvent event, Consumer<String> textListener) {
		// If reading the text fails, the listener still gets called, with an empty string.
		String newText = "";
		try {
			Document document = event.getDocument();
			newText = document.getText(0, document.getLength());
		} catch (Exception e) {
			LogManager.logInfo("Invalid getText: " + e.getMessage());
		}
		textListener.accept(newText);
	}

	/**
	 * Undo and redo manager for a text component. Can undo using the menu shortcut key + Z
	 * and redo using the menu shortcut key + Y
	 */
	public static void addUndoRedoCapability(JTextComponent textComponent) {
		int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		KeyStroke undoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutMask);
		KeyStroke redoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcutMask);
		UndoManager undoManager = new UndoManager();
		// Every edit on the document is recorded for undo.
		textComponent.getDocument().addUndoableEditListener(undoEvent -> {
			undoManager.addEdit(undoEvent.getEdit());
		});
		// WHEN_IN_FOCUSED_WINDOW makes the shortcut active while any component in the window has
		// focus, not only this one.
		textComponent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(undoKeyStroke, "undoKeyStroke");
		textComponent.getActionMap().put("undoKeyStroke", new AbstractAction() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				try {
					// Nothing to undo is not an error, so the exception is ignored.
					undoManager.undo();
				} catch (CannotUndoException ex) {
				}
			}
		});
		textComponent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(redoKeyStroke, "redoKeyStroke");
		textComponent.getActionMap().put("redoKeyStroke", new AbstractAction() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				try {
					undoManager.redo();
				} catch (CannotRedoException ex) {
				}
			}
		});
	}

	/**
	 * Set the maximum number of characters defined for a text component
	 * @param textComponent The text component
	 * @param maxLength the maximum length
	 */
	public static void setMaxLength(JTextComponent textComponent, int maxLength) {
		// Documents that are not AbstractDocument get no limit and no error.
		if (!(textComponent.getDocument() instanceof AbstractDocument)) {
			return;
		}
		DocumentLengthFilter documentLengthFilter = new DocumentLengthFilter(maxLength);
		((AbstractDocument) textComponent.getDocument()).setDocumentFilter(documentLengthFilter);
	}

	/**
	 * Filter to limit the number of characters in the document
	 */
	private static final class DocumentLengthFilter extends DocumentFilter {

		/**
		 * Beep only on the first overflow during this filter's lifetime.
		 */
		private boolean warned;
		private int maxLength;

		public DocumentLengthFilter(int maxLength) {
			// Rejects a zero or negative limit.
			if (maxLength <= 0) {
				throw new IllegalArgumentException("Limit can not be <= 0");
			}
			this.maxLength = maxLength;
		}

		@Override
		public final void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			Document doc = fb.getDocument();
			int currentLength = doc.getLength();
			// The characters being replaced free up room. With max 10, length 8, 1 character
			// replaced and 4 typed: 8 + 4 - 10 - 1 = 1, so the text is cut to 3.
			int overLimit = (currentLength + text.length()) - maxLength - length;
			if (overLimit > 0) {
				text = text.substring(0, text.length() - overLimit);
				if (!warned) {
					warned = true;
					Toolkit.getDefaultToolkit().beep();
				}
			}
			// If there is nothing to insert and nothing to remove, the call is skipped.
			if (text.length() > 0 || length > 0) {
				super.replace(fb, offset, length, text, attrs);
			}
		}

	}

	/**
	 * Enter in the text component (Ctrl+Enter in a multi-line one, where Enter breaks the line)
	 * runs the "ok" action of the panel or of the dialog wrapper around it, unless the panel's
	 * "Window.ValidForm" property is false.
	 */
	public static void acceptOnEnter(JTextComponent textComponent, JPanel panel) {
		int modifiers = textComponent instanceof JTextArea ? InputEvent.CTRL_DOWN_MASK : 0;
		textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifiers), "acceptOnEnter");
		textComponent.getActionMap().put("acceptOnEnter", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (Boolean.FALSE.equals(panel.getClientProperty("Window.ValidForm"))) {
					return;
				}
				for (Container c = panel; c instanceof JComponent; c = c.getParent()) {
					Action ok = ((JComponent) c).getActionMap().get("ok");
					if (ok != null) {
						ok.actionPerformed(ae);
						return;
					}
				}
			}
		});
	}
}
