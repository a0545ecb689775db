package com.quabelix.ui.components;

import com.quabelix.actions.PropertyAction;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JToggleButton;

/**
 * Factory to create predefined parametric components. This is a linker
 * between the program property and a user action.
 */
public class ParamComponentFactory {

	/**
	 * Static factory only; instances are never created.
	 */
	private ParamComponentFactory() {
		// Don't use me
	}

	public static AbstractButton getYesNoComponent(Model model, String key) {
		boolean defaultBool = model.getRscBoolean("RadioButton." + key + ".default", false);
		AbstractButton component = getYesNoComponent(model, "RadioButton." + key + ".text", key, null, defaultBool);
		String tooltip = model.getRscString("RadioButton." + key + ".tooltip");
		if (StringUtils.isNotBlank(tooltip)) {
			component.setToolTipText(tooltip);
		}
		return component;
	}

	/**
	 * Return a checkbox for the boolean parameter and around the applied method
	 * @param model The application model
	 * @param titleKey Resource key to get the check box text
	 * @param settingKey The key to set or get the value from
	 * @param applyMethod The method to apply at every user change
	 * @param defaultValue Default value, true or false
	 */
	public static AbstractButton getYesNoComponent(Model model, String titleKey, String settingKey, Consumer<Boolean> applyMethod, boolean defaultValue) {
		// The title comes from the resource file; the stored value is applied after the listener
		// is attached, below.
		JCheckBox checkBox = new JCheckBox(model.getRscString(titleKey));
		checkBox.addActionListener(e -> {
			boolean state = checkBox.isSelected();
			model.setParam(settingKey, String.valueOf(state));
			if (applyMethod != null)
				applyMethod.accept(state);
		});
		// Setting the selection in code does not fire an ActionEvent, so the initial value is not
		// written back or passed to applyMethod.
		boolean state = model.getBoolParam(settingKey, defaultValue);
		checkBox.setSelected(state);
		return checkBox;
	}

	/**
	 * Return a checkbox type on/off button
	 * @param model The application model
	 * @param settingKey The key to set or get the value from
	 * @param applyMethod The method to apply at every user change
	 * @param defaultValue Default value, true or false
	 */
	public static AbstractButton getYesNoToggleComponent(Model model, String settingKey, Consumer<Boolean> applyMethod, boolean defaultValue) {
		JToggleButton button = ComponentFactory.createOnOffButton();
		// The initial state is set before the listener is attached, so building the button never
		// saves or applies anything.
		button.setSelected(model.getBoolParam(settingKey, defaultValue));
		button.addActionListener(e -> {
			boolean newState = button.isSelected();
			// Compare with the stored value so that applyMethod runs only when the setting really
			// changes.
			boolean oldState = model.getBoolParam(settingKey, defaultValue);
			if (newState != oldState) {
				model.setParam(settingKey, String.valueOf(newState));
				if (applyMethod != null)
					applyMethod.accept(newState);
			}
		});
		return button;
	}

	/**
	 * Return a slider for the setting and around the applied method
	 * @param model The application model
	 * @param settingKey The key to set or get the value from
	 * @param applyMethod The method to apply at every user change
	 */
	public static JComponent getPercentComponent(Model model, String settingKey, Consumer<Integer> applyMethod) {
		JSlider slider = new JSlider();
		slider.setValue(model.getIntParam(settingKey, 0));
		// A ChangeListener fires for every intermediate value while dragging, so the model and
		// applyMethod are updated many times during one drag.
		slider.addChangeListener(e -> {
			int newPercent = slider.getValue();
			model.setParam(settingKey, String.valueOf(newPercent));
			if (applyMethod != null)
				applyMethod.accept(newPercent);
		});
		return slider;
	}

	/**
	 * Return a field let the user enter a new value
	 */
	public static AdvancedTextField getInputComponent(Model model, String settingKey, String defaultValue) {
		AdvancedTextField txtField = new AdvancedTextField(model, settingKey);
		// Width follows the default value: a default of "abc" gives 5 columns. defaultValue must
		// not be null.
		txtField.setColumns(defaultValue.length() + 2);
		// The default is filled in only when the field starts out empty, so text already present
		// is kept.
		if (txtField.getText().isEmpty()) {
			txtField.setText(defaultValue);
		}
		return txtField;
	}

	/**
	 * Return a password field
	 * @param model The application model
	 * @param passwordKey The key to save the password
	 * @return The password field
	 */
	public static JPasswordField getPasswordComponent(Model model, String passwordKey) {
		JPasswordField pwdField = new JPasswordField(20);
		// The stored value is set before linking, so the initial text is not saved again.
		pwdField.setText(model.getParam(passwordKey));
		TextComponentUtils.link(pwdField, text -> {
			// An empty password removes the key instead of storing an empty value.
			if (text.isEmpty()) {
				model.getSettings().remove(passwordKey);
			} else {
				model.setParam(passwordKey, text);
			}
		});
		return pwdField;
	}

	/**
	 * Return a menu with sub-menu items
	 * @param model Application model
	 * @param action Property item in the resource file
	 * @return a JMenu
	 */
	public static JMenu createMenu(Model model, PropertyAction action) {
		JMenu menu = new JMenu(action);
		populateMenu(menu, model, action);
		// The menu is rebuilt whenever "<setting key>VisualPossibleValues" changes.
		model.getChangeListener().addPropertyChangeListener(action.getValue("Default") + "VisualPossibleValues", (e) -> {
			menu.removeAll();
			populateMenu(menu, model, action);
		});
		return menu;
	}

	/**
	 * Adds one item per possible value: check boxes for multiple-value actions, grouped radio
	 * items otherwise. An empty possible value becomes a separator.
	 */
	private static void populateMenu(JMenu menu, Model model, PropertyAction action) {
		String key = (String) action.getValue("Default");
		String value = model.getParam(key);
		// i counts only real items, not separators. With values {"a", "", "b"}, "b" has index 2
		// but i = 1, and 1 is what gets saved.
		int i = 0;
		ButtonGroup group = new ButtonGroup();
		for (int index = 0; index < action.getPossibleValues().length; index++) {
			String possibleValue = action.getPossibleValues()[index];
			String titleValue = action.getVisualPossibleValues()[index];
			if (possibleValue.isEmpty()) {
				menu.addSeparator();
				continue;
			}
			JMenuItem item;
			boolean selected;
			if (action.isMultipleValue()) {
				item = new JCheckBoxMenuItem(titleValue);
				if (action.isSaveIndex()) {
					// Multiple selections are stored joined by "_": "0_2" selects the first and
					// third items.
					selected = StringUtils.toIntList(value, "_").contains(i);
				} else {
					selected = StringUtils.toVector(value, "_").contains(possibleValue);
				}
			} else {
				item = new JRadioButtonMenuItem(titleValue);
				if (action.isSaveIndex()) {
					// Single index mode reads the stored int. A missing value selects item 0.
					selected = i == model.getIntParam(key, 0);
				} else {
					selected = possibleValue.equals(value);
				}
				group.add(item);
			}
			// The action receives the index or the value through the action command, depending on
			// isSaveIndex.
			item.setActionCommand(action.isSaveIndex() ? i + "" : possibleValue);
			item.setSelected(selected);
			item.addActionListener(action);

			// An effectively final copy of the index, so the listener below can capture it.
			int itemIndex = i;
			// Listen to if another component or menu change the property also
			model.getChangeListener().addPropertyChangeListener(key, e -> {
				String newValue = (String) e.getNewValue();
				boolean itemSelected;
				if (action.isMultipleValue()) {
					if (action.isSaveIndex()) {
						itemSelected = StringUtils.toIntList(newValue, "_").contains(itemIndex);
					} else {
						itemSelected = StringUtils.toVector(newValue, "_").contains(possibleValue);
					}
				} else {
					if (action.isSaveIndex()) {
						// This branch reads the saved index from the model instead of using the
						// event's new value.
						itemSelected = itemIndex == model.getIntParam(key, 0);
					} else {
						itemSelected = possibleValue.equals(newValue);
					}
				}
				item.setSelected(itemSelected);
			});
			i++;
			menu.add(item);
		}
	}

}
