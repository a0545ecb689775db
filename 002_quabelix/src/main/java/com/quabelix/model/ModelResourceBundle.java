package com.quabelix.model;

import com.quabelix.io.IOUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This class help lookup resource bundles first for the model, then the locale file in the data
 * directory, then the app, then the framework bundle.
 */
public class ModelResourceBundle extends ResourceBundle {
	private ResourceBundle modelBundle;
	private ResourceBundle localeFileBundle;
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
		// For model "Editor" with language "fr", this reads Editor_fr.properties from the data
		// directory as UTF-8.
		File localePropertiesFile = new File(IOUtils.getDataDirectory(model), model.getName() + '_' + Locale.getDefault().getLanguage() + ".properties");
		if (localePropertiesFile.exists()) {
			try (Reader reader = new FileReader(localePropertiesFile, StandardCharsets.UTF_8)) {
				localeFileBundle = new PropertyResourceBundle(reader);
			} catch (IOException | MissingResourceException e) {
				// Skip resource file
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
		// The first non-null value wins: model, then locale file, then app, then framework. If all
		// miss, ResourceBundle.getObject throws MissingResourceException to the caller.
		if ((value = lookupObject(modelBundle, key)) == null && (value = lookupObject(localeFileBundle, key)) == null) {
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
		if (localeFileBundle != null) {
			allKeys.addAll(localeFileBundle.keySet());
		}
		allKeys.addAll(appBundle.keySet());
		allKeys.addAll(frameworkBundle.keySet());
		return Collections.enumeration(allKeys);
	}

}
