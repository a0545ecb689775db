/*
 * A ResourceBundle filled from a .properties file found through a class loader. Each file's pairs
 * are cached in a static map keyed by the slash-form base name, so one file is read once. Every
 * getBundle call returns a new bundle that shares the cached array.
 */
package com.quabelix.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public final class PropertiesBundle extends ListResourceBundle {

	private static final Map cache = new HashMap();

	private Object[][] contents;

	private PropertiesBundle(Object[][] contents) {
		this.contents = contents;
	}

	protected final Object[][] getContents() {
		return contents;
	}

	public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
		// "com.x.Messages" becomes "com/x/Messages", which is then loaded as the resource
		// "com/x/Messages.properties".
		baseName = baseName.replace('.', '/');

		if (cache.containsKey(baseName)) {
			return new PropertiesBundle((Object[][]) cache.get(baseName));
		}

		InputStream in = loader.getResourceAsStream(baseName + ".properties");
		Properties properties = new Properties();

		// A missing resource leaves the properties empty, and that empty result is cached too, so
		// the lookup is not retried.
		if (in != null) {
			try {
				properties.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Each row becomes a {key, value} pair in the layout ListResourceBundle expects from
		// getContents.
		Object[][] loaded = new Object[properties.size()][];
		int i = 0;
		for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); i++) {
			String propertyName = (String) e.nextElement();
			String propertyValue = properties.getProperty(propertyName);
			loaded[i] = new Object[] { propertyName, propertyValue };
		}
		cache.put(baseName, loaded);
		return new PropertiesBundle(loaded);
	}
}
