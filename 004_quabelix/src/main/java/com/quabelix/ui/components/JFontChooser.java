package com.quabelix.ui.components;

import com.quabelix.model.Model;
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

import net.miginfocom.swing.MigLayout;

/**
 * Panel for picking a font family, bold and italic style and, optionally, a size. Listeners get a
 * ChangeEvent whose source is the control that changed.
 */
public class JFontChooser extends JPanel {
	private JComboBox<Font> fontChoice;
	private JToggleButton boldButton;
	private JToggleButton italicButton;
	private JSpinner sizeSpinner;
	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public JFontChooser(Font font, boolean includeSize) {
		setName("JFontChooser");
		this.setLayout(new MigLayout("", "", "align 50%"));
		fontChoice = FontUtils.fontChooser();
		boldButton = new JToggleButton();
		IconFontSwing.decorateButton(boldButton, GoogleMaterialDesignIcons.FORMAT_BOLD);
		italicButton = new JToggleButton();
		IconFontSwing.decorateButton(italicButton, GoogleMaterialDesignIcons.FORMAT_ITALIC);
		this.add(fontChoice);
		this.add(boldButton);
		this.add(italicButton);
		if (includeSize) {
			// The spinner holds doubles from 5.5 to 300 in steps of 1, starting at 12.
			// setSelectedFont passes a double so the value matches this model.
			sizeSpinner = new JSpinner(new SpinnerNumberModel(12.0D, 5.5D, 300D, 1.0D));
			this.add(sizeSpinner);
		}
		// The initial font is applied before the control listeners are attached, so it fires no
		// change events.
		if (font != null) {
			setSelectedFont(font);
		}
		EventUtils.onSelect(fontChoice, f -> this.fireChange(fontChoice));
		EventUtils.onSelect(boldButton, v -> this.fireChange(boldButton));
		EventUtils.onSelect(italicButton, v -> this.fireChange(italicButton));
		if (sizeSpinner != null) {
			sizeSpinner.addChangeListener(event -> fireChange(event.getSource()));
		}
	}

	private void fireChange(Object source) {
		// Each listener gets its own event, in the order the listeners were added.
		changeListeners.forEach(listener -> listener.stateChanged(new ChangeEvent(source)));
	}

	public JComboBox<Font> getFontChoice() {
		return fontChoice;
	}

	public JToggleButton getBoldButton() {
		return boldButton;
	}

	public JToggleButton getItalicButton() {
		return italicButton;
	}

	/**
	 * font must not be null. Its size is only used when the size spinner exists.
	 */
	public void setSelectedFont(Font font) {
		FontUtils.selectFont(fontChoice, font);
		boldButton.setSelected(font.isBold());
		italicButton.setSelected(font.isItalic());
		if (sizeSpinner != null) {
			sizeSpinner.setValue((double)font.getSize2D());
		}
	}

	/**
	 * The style comes from the toggles. With neither toggle selected, the combo entry's own style
	 * is kept, and without a spinner so is its size.
	 */
	public Font getSelectedFont() {
		Font font = (Font) fontChoice.getSelectedItem();
		if (boldButton.isSelected() && italicButton.isSelected()) {
			font = font.deriveFont(Font.BOLD | Font.ITALIC);
		} else if (boldButton.isSelected()) {
			font = font.deriveFont(Font.BOLD);
		} else if (italicButton.isSelected()) {
			font = font.deriveFont(Font.ITALIC);
		}
		if (sizeSpinner != null) {
			// The float overload of deriveFont changes only the size, e.g. 14.0 gives a 14pt font
			// with the style chosen above.
			font = font.deriveFont(((Number)sizeSpinner.getValue()).floatValue());
		}
		return font;
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * Shows a dialog with font selector and returns the selected font.
	 *
	 * @param baseComponent the reference component for the dialog
	 * @param initialFont   the initial font
	 * @param title         the title of the dialog
	 * @return the selected font or null
	 */
	public static Font chooseFont(JComponent baseComponent, Font initialFont, String title) {
		return chooseFont(baseComponent, initialFont, title, true);
	}

	/**
	 * Shows a dialog with font selector and returns the selected font.
	 *
	 * @param baseComponent the reference component for the dialog
	 * @param initialFont   the initial font
	 * @param title         the title of the dialog
	 * @param includeSize   indicates if the font size must be included
	 * @return the selected font or null
	 */
	public static Font chooseFont(JComponent baseComponent, Font initialFont, String title, boolean includeSize) {
		JFontChooser fontChooser = new JFontChooser(initialFont, includeSize);
		fontChooser.putClientProperty("Window.RelativeComponent", baseComponent);
		fontChooser.putClientProperty("Window.Title", title);
		// The selected font is returned on confirm and null on cancel.
		if (WindowUtils.showDialog((Model) null, fontChooser)) {
			initialFont = fontChooser.getSelectedFont();
		} else {
			initialFont = null;
		}
		return initialFont;
	}
}
