package com.quabelix.ui.components;

import com.quabelix.ui.EventUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.WindowUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

/**
 * Font selector panel.
 * <p>It can be added to a dialog created via {@code WindowUtils.showDialog()}.</p>
 *
 */
public class JFontChooser extends JPanel {

	private JComboBox<Font> fontChoice;
	private JToggleButton boldButton;
	private JToggleButton italicButton;
	private JSpinner sizeSpinner;

	private List<ChangeListener> listeners = new ArrayList<>();

	/**
	 * Create a font choice panel to ease the selection of a font
	 *
	 * @param font the initial selected font
	 * @param sizePossible to allow or not the user to select the size of the font
	 */
	public JFontChooser(Font font, boolean sizePossible) {
		setName("JFontChooser");

		fontChoice = FontUtils.fontChooser();

		boldButton = new JToggleButton();
		IconFontSwing.decorateButton(boldButton, GoogleMaterialDesignIcons.FORMAT_BOLD);

		italicButton = new JToggleButton();
		IconFontSwing.decorateButton(italicButton, GoogleMaterialDesignIcons.FORMAT_ITALIC);

		add(fontChoice);
		add(boldButton);
		add(italicButton);

		if (sizePossible) {
			// The float arguments widen to the double constructor, so the model holds Doubles. The
			// step starts from the minimum: 5.5, 6.5, 7.5 and so on.
			sizeSpinner = new JSpinner(new SpinnerNumberModel(12f, 5.5f, 300f, 1));
			add(sizeSpinner);
		}

		// The font is applied before the listeners are attached, so the initial selection fires no
		// change events.
		if (font != null) {
			setSelectedFont(font);
		}

		EventUtils.onSelect(fontChoice, (event) -> {
			fireChangeEvent(fontChoice);
		});
		EventUtils.onSelect(boldButton, (event) -> {
			fireChangeEvent(boldButton);
		});
		EventUtils.onSelect(italicButton, (event) -> {
			fireChangeEvent(italicButton);
		});
		if (sizeSpinner != null) {
			sizeSpinner.addChangeListener((event) -> {
				fireChangeEvent(event.getSource());
			});
		}
	}

	/**
	 * Each listener gets its own event, whose source is the control that changed, not this panel.
	 */
	private void fireChangeEvent(Object source) {
		listeners.forEach((listener) -> {
			listener.stateChanged(new ChangeEvent(source));
		});
	}

	/**
	 * Get the font choice
	 *
	 * @return the list of fonts
	 */
	public JComboBox<Font> getFontChoice() {
		return fontChoice;
	}

	/**
	 * Get the bold button
	 *
	 * @return the button to set "bold"
	 */
	public JToggleButton getBoldButton() {
		return boldButton;
	}

	/**
	 * Get the italic button
	 *
	 * @return the button to set "italic"
	 */
	public JToggleButton getItalicButton() {
		return italicButton;
	}

	/**
	 * Set the initial selected font
	 *
	 * @param font the font to select
	 */
	public void setSelectedFont(Font font) {
		// The font must not be null. Bold and italic are taken from the font's style.
		FontUtils.selectFont(fontChoice, font);
		boldButton.setSelected(font.isBold());
		italicButton.setSelected(font.isItalic());
		if (sizeSpinner != null) {
			// the spinner model works with Double values
			sizeSpinner.setValue((double) font.getSize2D());
		}
	}

	/**
	 * Get the selected font
	 *
	 * @return the selected font
	 */
	public Font getSelectedFont() {
		// The toggle buttons replace the listed font's style. When neither is selected, the listed
		// font's style is kept as is. BOLD + ITALIC equals 3, the same as BOLD | ITALIC.
		Font selectedFont = (Font) fontChoice.getSelectedItem();
		if (boldButton.isSelected() && italicButton.isSelected()) {
			selectedFont = selectedFont.deriveFont(Font.BOLD + Font.ITALIC);
		} else if (boldButton.isSelected()) {
			selectedFont = selectedFont.deriveFont(Font.BOLD);
		} else if (italicButton.isSelected()) {
			selectedFont = selectedFont.deriveFont(Font.ITALIC);
		}
		if (sizeSpinner != null) {
			// Applied after the style, because deriveFont(float) changes only the size. Without a
			// spinner, the listed font's size is kept.
			selectedFont = selectedFont.deriveFont(((Number) sizeSpinner.getValue()).floatValue());
		}
		return selectedFont;
	}

	/**
	 * Register a change listener
	 *
	 * @param listener the change listener
	 */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Unregister a change listener
	 *
	 * @param listener the change listener
	 */
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Show a font selection dialog.
	 *
	 * @param baseComponent the component the dialog is shown relative to
	 * @param font the current selected font (or null)
	 * @param title the dialog title
	 * @return the selected font or null if no font was selected
	 */
	public static Font chooseFont(JComponent baseComponent, Font font, String title) {
		return chooseFont(baseComponent, font, title, true);
	}

	/**
	 * Show a font selection dialog.
	 *
	 * @param baseComponent the component the dialog is shown relative to
	 * @param font the current selected font (or null)
	 * @param title the dialog title
	 * @param sizePossible if the font size can be changed
	 * @return the selected font or null if no font was selected
	 */
	public static Font chooseFont(JComponent baseComponent, Font font, String title, boolean sizePossible) {
		JFontChooser component = new JFontChooser(font, sizePossible);
		// The dialog's title and anchor component travel as client properties on the panel.
		component.putClientProperty("Window.RelativeComponent", baseComponent);
		component.putClientProperty("Window.Title", title);
		// The font is returned only when the dialog is confirmed.
		boolean selected = WindowUtils.showOkCancelDialog(baseComponent, component);
		if (selected) {
			return component.getSelectedFont();
		}
		return null;
	}
}
