/*
 * Merges up to five resource bundles into one lookup chain, searched in order: a model bundle
 * (only when the model name differs from the application name), a "<name>_<language>.properties"
 * file in the data directory read as UTF-8, the application bundle, an optional parent-application
 * bundle named by "Application.Extends", and the framework bundle. A key found in no bundle
 * resolves to "" instead of throwing, and it is remembered so later lookups skip the chain.
 */
package com.quabelix.model;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.util.StringUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModelResourceBundle extends ResourceBundle {


	/**
	 * The model, locale-file and parent-application bundles may stay null; the application and
	 * framework bundles are always set, or the constructor throws.
	 */
	private ResourceBundle modelBundle, localeFileBundle, applicationBundle, parentAppBundle, frameworkBundle;
	private Map<ResourceBundle, Set<String>> keySetCache = new ConcurrentHashMap<>();
	/**
	 * Holds keys found in no bundle; it is never cleared, so such keys stay "" for the life of
	 * this object.
	 */
	private Set<String> missingKeys = new HashSet<>();

	public ModelResourceBundle(Model model) {
		String prefix = model.getApp().getClass().getPackageName() + ".resources.";
		if (!model.getName().equals(model.getApp().getName())) {
			try {
				modelBundle = getBundle(prefix + model.getName());
			} catch (MissingResourceException e) {
			}
		}
		// Model "Editor" with default language "fr" reads "Editor_fr.properties".
		File localePropertiesFile = new File(IOUtils.getDataDirectory(model), model.getName() + '_' + Locale.getDefault().getLanguage() + ".properties");
		if (localePropertiesFile.exists()) {
			try (Reader reader = new FileReader(localePropertiesFile, StandardCharsets.UTF_8)) {
				// An unreadable file is skipped, and lookup goes on without it.
				localeFileBundle = new PropertyResourceBundle(reader);
			} catch (IOException | MissingResourceException e) {
				// Skip resource file
			}
		}
		// getResourceBundle rethrows, so a missing application or framework bundle makes
		// construction fail.
		applicationBundle = getResourceBundle(prefix + model.getApp().getName());
		try {
			String parent = applicationBundle.getString("Application.Extends");
			if (StringUtils.isNotBlank(parent)) {
				parentAppBundle = getResourceBundle(prefix + parent);
			}
		} catch (MissingResourceException e) {
			// No parent application
		}
		frameworkBundle = getResourceBundle("com.quabelix.ui.resources.Framework");
	}

	@Override
	protected Object handleGetObject(String key) {
		// Never returns null, so ResourceBundle.getString treats every key as found and gives ""
		// instead of throwing MissingResourceException.
		if (missingKeys.contains(key)) {
			return "";
		}
		Object value = lookup(modelBundle, key);
		if (value == null) {
			value = lookup(localeFileBundle, key);
		}
		if (value == null) {
			value = lookup(applicationBundle, key);
		}
		if (value == null && parentAppBundle != null) {
			value = lookup(parentAppBundle, key);
		}
		if (value == null) {
			value = lookup(frameworkBundle, key);
		}
		if (value == null) {
			missingKeys.add(key);
		}
		return value == null ? "" : value;
	}

	private Object lookup(ResourceBundle bundle, String key) {
		if (bundle == null) {
			return null;
		}
		// Cache the key set of each bundle
		Set<String> keys = keySetCache.get(bundle);
		// Checking the cached key set first avoids throwing an exception for each absent key.
		if (keys == null) {
			keys = bundle.keySet();
			keySetCache.put(bundle, keys);
		}
		if (!keys.contains(key)) {
			// Key not found
			return null;
		}
		try {
			return bundle.getObject(key);
		} catch (MissingResourceException e) {
			// Key not found
			return null;
		}
	}

	@Override
	public Enumeration<String> getKeys() {
		// A LinkedHashSet keeps the chain order and drops keys that appear in several bundles.
		Set<String> allKeys = new LinkedHashSet<>();
		if (modelBundle != null) {
			allKeys.addAll(modelBundle.keySet());
		}
		if (localeFileBundle != null) {
			allKeys.addAll(localeFileBundle.keySet());
		}
		allKeys.addAll(applicationBundle.keySet());
		if (parentAppBundle != null) {
			allKeys.addAll(parentAppBundle.keySet());
		}
		allKeys.addAll(frameworkBundle.keySet());
		return Collections.enumeration(allKeys);
	}
	
	public static ResourceBundle getResourceBundle(String baseName) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(baseName);
			return bundle;
		} catch (MissingResourceException e) {
			// Logs a warning, then rethrows so the caller decides whether the bundle is optional.
			LogManager.logInfo("Warning: No resource bundle found for " + baseName);
			throw e;
		}
	}
}
