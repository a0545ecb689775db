/*
 * Sets a model parameter that is named after the action's default name. The single-name
 * constructor makes a yes/no toggle whose selected state follows the parameter through a change
 * listener. The other constructor makes a valued action: the event's action command either
 * replaces the parameter or, for multiple values, is toggled in an underscore-separated list.
 * Possible and visual values are exposed for menus, and replacing the visual values fires
 * "<name>VisualPossibleValues" on the model's change listener.
 */
package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Action that makes changes on properties.
 */
@SuppressWarnings("serial")
public class PropertyAction extends DefaultAction {

	private boolean yesNo = false;
	private boolean saveIndex = false;
	private boolean multipleValue = false;
	private String[] possibleValues = {};
	private String[] visualPossibleValues = {};

	public PropertyAction(Model model, String name) {
		super(model, name);
		putValue(SELECTED_KEY, model.getBoolParam(name));
		yesNo = true;
		// Keeps SELECTED_KEY in step when the parameter is changed somewhere else.
		model.getChangeListener().addPropertyChangeListener(name,
				e -> putValue(SELECTED_KEY, model.getBoolParam(name)));
	}

	public PropertyAction(Model model, String name, boolean saveIndex, boolean multipleValue, String... values) {
		super(model, name);
		this.saveIndex = saveIndex;
		this.multipleValue = multipleValue;
		this.possibleValues = values;
		this.visualPossibleValues = values;
	}

	public void setPossibleValues(String[] newPossibleValues, String[] visualValues) {
		// A length mismatch is only logged; both arrays are still stored.
		if (newPossibleValues.length != visualValues.length) {
			LogManager.logInfo("Inconsistent length of possible values for " + getValue("Default") + ": "
					+ newPossibleValues.length + " and " + visualValues.length);
		}
		this.possibleValues = newPossibleValues;
		String[] oldValues = this.visualPossibleValues;
		this.visualPossibleValues = visualValues;
		String property = getValue("Default") + "VisualPossibleValues";
		getModel().getChangeListener().firePropertyChange(property, oldValues, visualPossibleValues);
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		// For valued actions the command carries the value to store.
		String command = ae.getActionCommand();
		String property = (String) getValue("Default");
		if (yesNo) {
			boolean value = getModel().getBoolParam(property);
			getModel().setParam(property, "" + !value);
			putValue(SELECTED_KEY, !value);
		} else {
			String current = getModel().getParam(property);
			// command contains the value
			if (multipleValue && !current.isEmpty()) {
				List<String> values = StringUtils.toList(current, "_", false);
				if (values.contains(command)) {
					values.remove(command);
				} else {
					values.add(command);
				}
				String newValue = StringUtils.toString(values, "_");
				getModel().setParam(property, newValue);
			} else {
				getModel().setParam(property, command);
			}
		}
		return true;
	}

	public boolean isYesNo() {
		return yesNo;
	}

	public boolean isSaveIndex() {
		return saveIndex;
	}

	public boolean isMultipleValue() {
		return multipleValue;
	}

	public String[] getPossibleValues() {
		return possibleValues;
	}

	public String[] getVisualPossibleValues() {
		return visualPossibleValues;
	}

}
