/*
 * Builds resource bundles from properties files loaded through a class loader and caches each
 * key/value table by resource path and language. getBundle reads the base file, overlays the
 * French file when the language is French, and turns the result into the two-column array that
 * ListResourceBundle reads through getContents. Later calls with the same key wrap the cached
 * array in a new bundle.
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

/**
 * Resource bundle for property files in a jar file
 */
public class JarResourceBundle extends ListResourceBundle {

	/**
	 * The cache key is the resource path and the language, e.g. "com/app/Messages_fr".
	 */
	private static final Map<String, Object[][]> cache = new HashMap<String, Object[][]>();

	private Object[][] content;

	private JarResourceBundle(Object[][] content) {
		this.content = content;
	}

	/**
	 * @see java.util.ListResourceBundle#getContents()
	 */
	protected Object[][] getContents() {
		return content;
	}

	public static ResourceBundle getBundle(String baseName, Locale locale,
			ClassLoader classLoader) {
		String propertyFile = baseName.replace('.', '/');
		if (cache.containsKey(propertyFile + "_" + locale.getLanguage())) {
			return new JarResourceBundle(cache.get(propertyFile + "_" + locale.getLanguage()));
		}
		Properties aProperties = new Properties();
		InputStream is = classLoader.getResourceAsStream(propertyFile + ".properties");
		if (is != null) {
			try {
				aProperties.load(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String lang = locale.getLanguage();
		// Only French gets a language file, and loading it into the same Properties replaces base
		// values that share a key. Other languages get only the base entries but are still cached
		// under their own key, such as "com/app/Messages_de".
		if (lang.equals("fr")) {
			is = classLoader.getResourceAsStream(propertyFile + "_" + lang + ".properties");
			if (is != null) {
				try {
					aProperties.load(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The size matches the key count because aProperties has no defaults. A missing base file
		// gives an empty table, not an error.
		Object[][] translation = new Object[aProperties.size()][];
		int index = 0;
		Enumeration<?> propertyNames = aProperties.propertyNames();
		while (propertyNames.hasMoreElements()) {
			String key = (String) propertyNames.nextElement();
			String value = aProperties.getProperty(key);
			translation[index] = new Object[] { key, value };
			index++;
		}
		cache.put(propertyFile + "_" + lang, translation);
		return new JarResourceBundle(translation);
	}
}
