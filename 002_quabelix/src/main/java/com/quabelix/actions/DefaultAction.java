/*
 * Base for the application's Swing actions. It builds the name, mnemonic, icon, accelerator,
 * tooltip, enabled state and category from resource keys of the form Action.<key>.<property>, and
 * registers the action in the model's action context. actionPerformed runs beforeAction, perform
 * and afterAction in that order; subclasses supply perform and may override the two hooks.
 * afterAction times the call, counts it in the root model and records it as the last action.
 */
package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Default action methods and variables
 */
public abstract class DefaultAction extends AbstractAction {

	/**
	 * CATEGORY is a custom Action property filled from the category resource. APP_ACTION_COUNT is
	 * the root model parameter that holds the running count of performed actions.
	 */
	public static final String CATEGORY = "Category";
	public static final String APP_ACTION_COUNT = "AppActionCount";

	private final Model model;
	/**
	 * Set in beforeAction and read in afterAction to time a single call, so an override of
	 * beforeAction that skips super leaves it unset or stale.
	 */
	private long startTime;

	public DefaultAction(Model model, String rscKey) {
		this.model = model;
		// rscKey must be non-null. An empty key skips resource setup and registration, so the
		// action has no name and getDefaultName falls back to the class's simple name.
		if (!rscKey.isEmpty()) {
			init(rscKey);
			if (model != null) {
				model.getActionContext().addAction(rscKey, this);
			}
		}
	}

	public Model getModel() {
		return model;
	}

	protected void init(String rscKey) {
		// The default name is used to retrieve the action from the model
		putValue(Action.DEFAULT, rscKey);
		if (model == null) {
			// Without a model only the default and display names are set. The action gets no
			// mnemonic or icon and stays enabled.
			putValue(Action.NAME, rscKey);
			// No RSC
			return;
		}
		String title = model.getRscString("Action." + rscKey + ".text");
		if (title.isEmpty()) {
			LogManager.logInfo("Missing text for action " + rscKey + ".");
			title = rscKey;
		}
		putValue(Action.NAME, title);
		String mnemonicKey = model.getRscString("Action." + rscKey + ".mnemonic");
		// The mnemonic is the first character of the mnemonic resource, or else of the title. When
		// called from the constructor the title falls back to the non-empty rscKey, so charAt(0)
		// has a character. Example: key Save with no resources gives title Save and mnemonic 'S'
		// (83).
		putValue(Action.MNEMONIC_KEY, mnemonicKey.isEmpty() ? (int) title.charAt(0) : (int) mnemonicKey.charAt(0));
		ImageIcon icon = model.getRscIcon("Action." + rscKey + ".icon", 16);
		if (icon != null) {
			putValue(Action.SMALL_ICON, icon);
		}
		String accelerator = model.getRscString("Action." + rscKey + ".accelerator");
		if (!accelerator.isEmpty()) {
			// KeyStroke.getKeyStroke parses text such as "control S" and returns null for
			// malformed text.
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
		}
		String shortDescription = model.getRscString("Action." + rscKey + ".shortDescription");
		if (!shortDescription.isEmpty()) {
			putValue(Action.SHORT_DESCRIPTION, shortDescription);
		}
		// The action is enabled unless the model parameter says otherwise.
		setEnabled(model.getBoolParam("Action." + rscKey + ".enabled", true));
		putValue(CATEGORY, model.getRscString("Action." + rscKey + ".category"));
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		boolean result;
		try {
			// If beforeAction returns false, neither perform nor afterAction runs. If perform
			// throws, afterAction is skipped as well and the exception is only logged.
			if (beforeAction(ae)) {
				result = perform(ae);
				afterAction(ae, result);
			}
		} catch (Exception ex) {
			LogManager.logError(ex);
		}
	}

	/**
	 * Returns true if perform() must be called
	 * Sample: handle confirmation
	 */
	protected boolean beforeAction(ActionEvent ae) {
		startTime = System.currentTimeMillis();
		// Distinct old and new values make PropertyChangeSupport deliver the event on every call.
		firePropertyChange("performing", false, true);
		return true;
	}

	/**
	 * Returns true if the action was successful, the result is passed to afterAction()
	 * Sample: handle the real action
	 */
	protected abstract boolean perform(ActionEvent ae) throws Exception;

	/**
	 * Called after perform() with its result
	 */
	protected void afterAction(ActionEvent ae, boolean succesful) {
		long time = System.currentTimeMillis() - startTime;
		LogManager.logInfo("Action " + getDefaultName() + (succesful ? "" : " not") + " performed in " + time + " ms");
		if (model != null) {
			Model rootModel = model;
			// Walk to the top of the parent chain so the counter and the last action are kept once
			// per application, not per child model. Example: a stored count of 4 is written back
			// as "5".
			while (rootModel.getParent() != null) {
				rootModel = rootModel.getParent();
			}
			int count = rootModel.getIntParam(APP_ACTION_COUNT, 0);
			count++;
			rootModel.setParam(APP_ACTION_COUNT, "" + count);
			// RepeatAction reads the last action.
			rootModel.getActionContext().setLastAction(this);
		}
		// The old value is always the opposite of the new one, so the event is never dropped;
		// listeners get true on success and false otherwise.
		firePropertyChange("performed", !succesful, succesful);
	}

	private String getDefaultName() {
		String name = (String) getValue(DEFAULT);
		return name != null ? name : getClass().getSimpleName();
	}

	protected void onError(ActionEvent ae, Exception ex) {
		LogManager.showStartUpError(ex, "Action " + getDefaultName() + " failed. Command: " + ae.getActionCommand());
	}

	protected boolean isTrue(String key) {
		Object value = getValue(key);
		if (value instanceof Boolean) {
			return (Boolean)value;
		}
		// A value that is not a Boolean must be a String or null; any other type throws
		// ClassCastException.
		return StringUtils.isTrue((String)value);
	}

	@Override
	public String toString() {
		// To get the name in popup menu
		return (String)getValue(Action.NAME);
	}
}
