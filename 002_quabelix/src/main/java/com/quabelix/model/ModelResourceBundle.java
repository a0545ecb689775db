package com.quabelix.model;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This class help lookup resource bundles first for the model then the app then the framework bundle.
 */
public class ModelResourceBundle extends ResourceBundle {
	private ResourceBundle modelBundle;
	private ResourceBundle appBundle;
	private ResourceBundle frameworkBundle;

	public ModelResourceBundle(Model model) {
		String resourcePackage = model.getApp().getClass().getPackageName() + ".resources.";
		// A model named like its app would load the app bundle a second time, so the model bundle
		// is only looked up for other names.
		if (!model.getName().equals(model.getApp().getName())) {
			try {
				modelBundle = ResourceBundle.getBundle(resourcePackage + model.getName());
			} catch (MissingResourceException e) {
				// Ignore. The model bundle is optional
			}
		}
		// The app and framework bundles must exist. If either is absent, getBundle throws
		// MissingResourceException out of this constructor.
		appBundle = ResourceBundle.getBundle(resourcePackage + model.getApp().getName());
		frameworkBundle = ResourceBundle.getBundle("com.quabelix.ui.resources.Framework");
	}

	@Override
	protected Object handleGetObject(String key) {
		Object value;
		// The first non-null value wins: model, then app, then framework. If all three miss,
		// ResourceBundle.getObject throws MissingResourceException to the caller.
		if ((value = lookupObject(modelBundle, key)) == null) {
			if ((value = lookupObject(appBundle, key)) == null) {
				value = lookupObject(frameworkBundle, key);
			}
		}
		return value;
	}

	private static Object lookupObject(ResourceBundle bundle, String key) {
		if (bundle == null) {
			return null;
		}
		try {
			return bundle.getObject(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	@Override
	public Enumeration<String> getKeys() {
		// LinkedHashSet drops keys repeated across bundles and lists model keys first.
		Set<String> allKeys = new LinkedHashSet<>();
		if (modelBundle != null) {
			allKeys.addAll(modelBundle.keySet());
		}
		allKeys.addAll(appBundle.keySet());
		allKeys.addAll(frameworkBundle.keySet());
		return Collections.enumeration(allKeys);
	}

}
