/*
 * Binds an action to the model parameter named by rscKey. In yes/no mode each call flips a boolean
 * parameter and mirrors it in SELECTED_KEY for toggle controls. Otherwise the event's action
 * command is the value to store; it either replaces the parameter or, for multiple values, is
 * toggled in an underscore-separated list. The possible and visual value arrays are only stored
 * and exposed to callers.
 */
package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

public class PropertyAction extends DefaultAction {

	private boolean yesNo = false;
	private boolean saveIndex = false;
	private boolean multipleValue = false;
	private String[] possibleValues = new String[0];
	private String[] visualPossibleValues = new String[0];

	public PropertyAction(Model model, String rscKey) {
		super(model, rscKey);
		// Requires a non-null model; the initial selection comes from the stored parameter.
		putValue(Action.SELECTED_KEY, model.getBoolParam(rscKey));
		yesNo = true;
	}

	public PropertyAction(Model model, String rscKey, boolean saveIndex, boolean multipleValue, String... possibleValues) {
		super(model, rscKey);
		this.saveIndex = saveIndex;
		this.multipleValue = multipleValue;
		this.possibleValues = possibleValues;
		// Both fields refer to the same array until setPossibleValues replaces them.
		this.visualPossibleValues = possibleValues;
	}

	public void setPossibleValues(String[] values, String[] visualValues) {
		// A length mismatch is only logged; both arrays are still stored.
		if (values.length != visualValues.length) {
			LogManager.logInfo("Inconsistent length of possible values for " + getValue(DEFAULT) + ": " + values.length + " and " + visualValues.length);
		}
		this.possibleValues = values;
		String[] oldValue = visualPossibleValues;
		visualPossibleValues = visualValues;
		String name = getValue(DEFAULT) + "VisualPossibleValues";
		// Listeners on the model's change listener are notified under the name
		// <key>VisualPossibleValues, with the old and new visual arrays.
		getModel().getChangeListener().firePropertyChange(name, oldValue, visualValues);
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		String actionCommand = ae.getActionCommand();
		String key = (String)getValue(DEFAULT);

		if (yesNo) {
			boolean currentValue = getModel().getBoolParam(key);
			getModel().setParam(key, "" + (!currentValue));
			putValue(Action.SELECTED_KEY, !currentValue);
		} else {
			String currentValue = getModel().getParam(key);
			if (multipleValue && !currentValue.isEmpty()) {
				// Example: a stored "a_b" with command "b" becomes "a", and with command "c" it
				// becomes "a_b_c". An empty stored value is replaced by the command alone.
				List<String> list = StringUtils.toList(currentValue, "_", false);
				if (list.contains(actionCommand)) {
					list.remove(actionCommand);
				} else {
					list.add(actionCommand);
				}
				String value = StringUtils.toString(list, "_");
				getModel().setParam(key, value);
			} else {
				getModel().setParam(key, actionCommand);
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
