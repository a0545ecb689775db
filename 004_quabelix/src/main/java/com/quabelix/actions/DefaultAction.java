package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Base action, all other actions usually extend this class.
 */
public abstract class DefaultAction extends AbstractAction {

	/** Category value. */
	public final static String CATEGORY = "Category";

	private final Model model;
	private long startTime;
	private ActionEvent currentEvent;
	private long lastPerformedTime = -1;

	public DefaultAction(Model model, String actionName) {
		this.model = model;
		// A null or empty name falls back to the simple class name without a trailing "Action".
		// For example, ZoomFontsAction gives ZoomFonts.
		if (actionName == null || actionName.isEmpty()) {
			String defaultName = getClass().getSimpleName();
			if (defaultName.endsWith("Action")) {
				// 6 is the length of "Action".
				actionName = defaultName.substring(0, defaultName.length() - 6);
			} else {
				actionName = defaultName;
			}
		}
		init(actionName);
		if (model != null) {
			model.getActionContext().addAction(actionName, this);
		}
	}

	public Model getModel() {
		return model;
	}

	/**
	 * Initialise this action (call the getRscString and get the text, mnemonic,
	 * short cut key, etc and apply them for the action.
	 * 
	 * @param actionName Name of this action.
	 */
	protected void init(String actionName) {
		// "Default" keeps the key name, because NAME holds display text. getDefaultName, getText
		// and subclasses read it.
		putValue("Default", actionName);
		// Without a model, or for names starting with ActionHelp, the raw name is the text and no
		// resources are read.
		if (model == null || actionName.startsWith("ActionHelp")) {
			putValue(Action.NAME, actionName);
			return;
		}

		// Set action text
		String text = model.getRscString("Action." + actionName + ".text").trim();
		// Resource keys follow Action.<name>.<property>. Missing text is logged and replaced by
		// the name; "_" gives empty text on purpose.
		if (text.isEmpty()) {
			LogManager.logInfo("Missing text for action " + actionName + ".");
			text = actionName;
		} else if (text.equals("_")) {
			text = "";
		}
		putValue(Action.NAME, text);

		// Mnemonic key
		String mnemonic = model.getRscString("Action." + actionName + ".mnemonic");
		if (!mnemonic.isEmpty()) {
			// Only the first character is used, stored as its char code.
			putValue(Action.MNEMONIC_KEY, (int) mnemonic.charAt(0));
		}

		// Icon
		ImageIcon icon = model.getRscIcon("Action." + actionName + ".icon", 16);
		if (icon != null) {
			putValue(Action.SMALL_ICON, icon);
		}

		// Accelerator key
		String accelerator = model.getRscString("Action." + actionName + ".accelerator").trim();
		// On macOS "ctrl" becomes "meta" so shortcuts use the Command key. A non-empty
		// .accelerator.mac resource replaces the result entirely.
		if (UIUtils.IS_MAC_OS) {
			accelerator = accelerator.replace("ctrl", "meta");
		}
		if (UIUtils.IS_MAC_OS && !model.getRscString("Action." + actionName + ".accelerator.mac").isEmpty()) {
			accelerator = model.getRscString("Action." + actionName + ".accelerator.mac").trim();
		}

		if (!accelerator.isEmpty()) {
			// Returns null for a string it cannot parse, which leaves the action without a
			// shortcut.
			KeyStroke keyStroke = KeyStroke.getKeyStroke(accelerator);
			putValue(Action.ACCELERATOR_KEY, keyStroke);
		}

		// Short description
		String description = model.getRscString("Action." + actionName + ".shortDescription");
		if (!description.isEmpty()) {
			putValue(Action.SHORT_DESCRIPTION, description);
		}

		// Long description
		String longDescription = model.getRscString("Action." + actionName + ".longDescription");
		if (!longDescription.isEmpty()) {
			putValue("LongDescription", longDescription);
		}

		// Enabled
		setEnabled(model.getBoolParam("Action." + actionName + ".enabled", true));

		// Category
		String category = model.getRscString("Action." + actionName + ".category").trim();
		if (!category.isEmpty()) {
			putValue(CATEGORY, category);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Only checked when this action is the last action of the model's context.
		// lastPerformedTime is only set in afterAction for macOS menu events.
		if (UIUtils.IS_MAC_OS && model != null && equals(model.getActionContext().getLastAction())) {
			// On Mac OS, ignore a second menu event for the same action
			if (ae.getSource() instanceof JMenuItem) {
				// Skip it when it comes less than 50 ms after the previous one
				long delta = System.currentTimeMillis() - lastPerformedTime;
				if (delta < 50) {
					return;
				}
			}
		}
		// Kept after the call for AsyncAction so getActionEvent still works while the background
		// computation runs.
		currentEvent = ae;
		try {
			// afterAction runs only if beforeAction returned true and perform did not throw. On an
			// exception there is no "performed" event, count or last action.
			if (beforeAction(ae)) {
				boolean success = perform(ae);
				afterAction(ae, success);
			}
		} catch (Exception ex) {
			LogManager.logInfo("Action " + getDefaultName() + " failed.");
			LogManager.logError(ex);
		}
		if (!(this instanceof AsyncAction)) {
			currentEvent = null;
		}
	}

	/**
	 * Do whatever needs to be done before performing the action (like get
	 * selected row, etc.).
	 * 
	 * @param ae
	 *            ActionEvent from the source, can be null if the action is invoke
	 *            by the developer (like to automate something).
	 * @return true if the action should continue, otherwise it is cancelled
	 */
	protected boolean beforeAction(ActionEvent ae) {
		// Start time for the duration logged in afterAction. Overrides must call super to keep
		// timing and the "performing" event.
		startTime = System.currentTimeMillis();
		firePropertyChange("performing", false, true);
		return true;
	}

	/**
	 * Perform this action.
	 * 
	 * @param ae
	 *            ActionEvent from the source, can be null if the action is invoke
	 *            by the developer (like to automate something).
	 * @return true if this action was performed successfully.
	 * @throws Exception
	 *             any exception that happens while performing the action
	 */
	protected abstract boolean perform(ActionEvent ae) throws Exception;

	/**
	 * Do whatever needs to be done after performing the action.
	 * 
	 * @param ae
	 *            ActionEvent from the source, can be null if the action is invoke
	 *            by the developer (like to automate something).
	 * @param success
	 *            true if the action was successful.
	 */
	protected void afterAction(ActionEvent ae, boolean success) {
		long duration = System.currentTimeMillis() - startTime;
		LogManager.logInfo("Action " + getDefaultName() + (success ? "" : " not") + " performed in " + duration + " ms");
		if (model != null) {
			// Count and last action are kept on the root model so they are application wide.
			Model root = model;
			while (root.getParent() != null) {
				root = root.getParent();
			}
			int count = root.getIntParam("Application.ActionCount", 0);
			// Stored as a string parameter; the count is incremented before it is written.
			root.setParam("Application.ActionCount", "" + ++count);
			// RepeatAction and the macOS duplicate check read the last action.
			root.getActionContext().setLastAction(this);
			if (UIUtils.IS_MAC_OS && ae != null && ae.getSource() instanceof JMenuItem) {
				// Remember the time to ignore a duplicate menu event
				lastPerformedTime = System.currentTimeMillis();
			}
		}
		// Old and new values always differ, so the event is always fired with the success flag as
		// new value.
		firePropertyChange("performed", !success, success);
	}

	private String getDefaultName() {
		String actionName = (String) getValue("Default");
		if (actionName == null) {
			actionName = getClass().getSimpleName();
		}
		return actionName;
	}

	/**
	 * Get the event that caused this action.
	 * 
	 * @return
	 */
	public ActionEvent getActionEvent() {
		return currentEvent;
	}

	/**
	 * A non-Boolean value must be a String or null, otherwise the cast throws.
	 */
	protected boolean isTrue(String param) {
		Object value = getValue(param);
		if (value instanceof Boolean) {
			return (boolean) value;
		}
		return StringUtils.isTrue((String) value);
	}

	/**
	 * Unchecked cast: a value of another type fails only where the caller uses it.
	 */
	protected <T> T getValue(String param, T def) {
		Object value = getValue(param);
		if (value != null) {
			return (T) value;
		}
		return def;
	}

	@Override
	public String toString() {
		// May be empty when the resource text is "_".
		return (String) getValue(NAME);
	}

	public String getText(String property) {
		// Key is <Default>.<property>.text, without the "Action." prefix; needs a model.
		return getModel().getRscString(getValue("Default") + "." + property + ".text");
	}
}
