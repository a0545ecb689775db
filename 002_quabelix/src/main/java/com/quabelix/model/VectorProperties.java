package com.quabelix.model;

import com.quabelix.io.IOUtils;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Vector properties file easy to manipulate like a map. It keeps the same order in the file with comments.
 *
 */
public class VectorProperties extends Hashtable<String, String> {
	/**
	 * Keys and raw lines (comments, blank or unparsed lines) in file order. store writes from this
	 * list, not from the table, and a line that is not a key is written back unchanged.
	 */
	protected Vector<String> paramsLines  = new Vector<String>(1, 3);
	public PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

	public VectorProperties() {
		super(1, 3.0f);
	}

	/**
	 * Add a property to the vector. If the value is null, remove the key from the file
	 *
	 * @param key Key of the property
	 * @param value Value of the property
	 * @return the previous value
	 */
	public String setProperty(String key, java.lang.String value) {
		// A new key is appended after the last line; an existing key keeps its line.
		if (getProperty(key) == null && value != null)
			paramsLines.addElement(key);
		if (value == null) {
			paramsLines.remove(key);
			remove(key);
			return null;
		}
		return super.put(key, value);
	}

   	/**
	 * Add a property to the vector at the specified line.
	 *
	 * @param key property key
	 * @param value property value
	 * @param lineInt Index of the line to add the property, starting from 0
	 */
	public Object setPropertyAt(String key, String value, int lineInt) {
		// Removing a moved key's old line shifts later lines up by one. Example: with lines
		// a,b,k,c,d and target 4, k sits at 2, so the target becomes 3, giving a,b,c,k,d, still
		// just above d.
		if (getProperty(key) != null) {
			int i = paramsLines.indexOf(key);
			if (i < lineInt) {
				lineInt--;
			}
			paramsLines.remove(key);
		}
		paramsLines.insertElementAt(key, lineInt);
		return super.put(key, value);
	}

	/**
	 * Search for a given property key.
	 *
	 * @return Return the value or null if not found
	 */
	public String getProperty(String key) {
		return super.get(key);
	}

	/**
	 * Add a comment.
	 */
	public void addComment(String comment)
	{
		paramsLines.addElement(comment);
	}

	/**
	 * Load parameters from file. The file is a series of parameter=value lines.
	 *
	 * @param inputURL the URL to the file containing the datas.
	 * @exception IOException if there is a problem
	 */
	public void load(java.net.URL inputURL) throws IOException {
		try (java.io.InputStream netIn = inputURL.openStream()) {
			load(netIn);
		}
	}

	/**
	 * Load parameters from file. The file is a series of parameter=value lines.
	 *
	 * @param inputFile the file containing the datas.
	 * @exception IOException if there is a problem
	 */
	public void load(java.io.File inputFile) throws IOException {
		try (InputStream fis = new FileInputStream(inputFile)) {
			load(fis);
		}
	}

	/**
	 * Load parameters from an input stream. The stream is a series of parameter=value lines.
	 *
	 * @param in the Input stream containing the datas.
	 * @exception IOException if there is a problem
	 */
	public void load(java.io.InputStream in) throws IOException {
		// Only the line list is reset. Values from earlier loads stay in the table but, having no
		// line, are neither stored nor listed by keys().
		paramsLines = new Vector<String>();
		String thisLine;
		BufferedReader reader = new BufferedReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		thisLine = reader.readLine();
		while (thisLine != null) {
			// Splits at the first '=', so values may contain '=', and nothing is trimmed: "a = b"
			// gives key "a " and value " b". A line starting with '#' is a comment even when it
			// has '='.
			int i = thisLine.indexOf("=");
			if (thisLine.startsWith("#") || i == -1) { // Comment or empty line
				paramsLines.addElement(thisLine);
			} else {
				String param = thisLine.substring(0, i);
				put(param, thisLine.substring(i + 1, thisLine.length()));
				// A key repeated in the file keeps the last value but gets a line for each
				// occurrence, so store writes it more than once.
				paramsLines.addElement(param);
			}
			thisLine = reader.readLine();
		}


	}

	/**
	 * Load parameters from an input stream until finding a specific text in a line. The stream is a series of parameter=value lines.
	 *
	 * @param in the Input stream containing the datas.
	 * @param stopLine the start of the line where to stop or null if the whole stream should be used.
	 * @return The line where the loading stopped or null if it ended because end of stream
	 * @exception IOException if there has been a problem reading the input stream
	 */
	public String load(java.io.InputStream in, String stopLine) throws IOException {
		String thisLine;
		paramsLines = new Vector<String>(50);

		thisLine = IOUtils.readLine(in);
		// The stop line is not put in the table; it is returned to the caller.
		while (thisLine != null && (stopLine == null || !thisLine.startsWith(stopLine))) {
			int i = thisLine.indexOf("=");
			// Comment or empty line
			if (thisLine.startsWith("#") || i == -1) {
				paramsLines.addElement(thisLine);
			} else {
				String param = thisLine.substring(0, i);
				String value = thisLine.substring(i + 1, thisLine.length());
				// Unlike load(InputStream), values here go through StringUtils.byteToUnicode.
				put(param, StringUtils.byteToUnicode(value));
				paramsLines.addElement(param);
			}
			thisLine = IOUtils.readLine(in);
		}
		return thisLine;
	}

	/**
	 * Save the properties in memory to a file.
	 */
	public void save(File outputFile) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(outputFile)) {
			store(fos, "");
		}
	}

	/**
	 * Save the properties in memory to a stream. The header is not commented.
	 *
	 * @param outputStream The stream to write
	 * @param header The header to be written to the stream or null if no header is needed
	 * @exception IOException if there has been a problem writing to the output stream
	 */
	public void store(OutputStream outputStream, String header) throws IOException	{
		// The writer uses UTF-8, as load(InputStream) reads. The stream is flushed but left open.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
		if (header != null)
			bw.write(header);
		// A null or empty header writes nothing. A non-empty header is written as given, with no
		// '#' added.
		if (header != null && !header.equals(""))
			bw.newLine();
		for (String key : CollectionUtils.toIterable(paramsLines.elements())) {
			if (key.startsWith("#")) { // Comment
				bw.write(key);
			} else {
				// If the key is not found, so it is a comment line
				String value = getProperty(key);
				if (value != null) {
					bw.write(key + "=" + value);
				} else {
					bw.write(key);
				}
			}
			bw.newLine();
		}
		bw.flush();
	}

	/**
	 * Remove all elements from the list.
	 */
	@Override
	public void clear() {
		super.clear();
		paramsLines = new Vector<String>();
	}

	/**
	 * Remove a property.
	 */
	@Override
	public String remove(Object oKey) {
		String key = (String)oKey;
		// Only the first line equal to the key is removed, and only when the key has a value.
		if (getProperty(key) != null) {
			paramsLines.removeElement(key);
		}
		return super.remove(key);
	}

	/**
	 * Return the set of keys.
	 */
	@Override
	public Set<String> keySet() {
		Set<String> keySet = new LinkedHashSet<>();
		// keys() lists lines, so this set also holds comment and blank lines, with duplicates
		// collapsed. It is a copy, so callers may remove properties while iterating it.
		Enumeration<String> keys = keys();
		while (keys.hasMoreElements()) {
			keySet.add(keys.nextElement());
		}
		return keySet;
	}

	/**
	 * Return the keys in their current order.
	 */
	@Override
	public Enumeration<String> keys() {
		return paramsLines.elements();
	}

	/**
	 * Return a node with all sub elements of the given parameter.
	 *
	 * @param param parameter
	 * @param withNumbers If the nodes are indexed, starting from 0 if true
	 */
	public Node<String> getParamNode(String param, boolean withNumbers) {
		return withNumbers ? Node.propertiesWithNumbersToNode(this, param) : Node.propertiesToNode(this, param);
	}

	/**
	 * Save all sub elements of the root node in the properties.
	 *
	 * @param node Root node to write in the properties
	 * @param withNumbers If the nodes are indexed, starting from 0 if true
	 */
	public void setParamNode(Node<String> node, boolean withNumbers) {
		if (withNumbers) {
			node.updatePropertiesWithNumbers(this);
		} else {
			node.updateProperties(this);
		}
	}

	/**
	 * Search for a parameter property.
	 *
	 * @return The value or "" if not defined
	 */
	public String getParam(String param) {
		if (param != null && getProperty(param) != null)
			return getProperty(param);
		else
			return "";
	}

	/**
	 * Add a parameter property and fire a Property Change Event.
	 */
	public void setParam(String param, String value) {
		String oldValue = getParam(param);
		setProperty(param, value);
		// An absent param reports "" as the old value. PropertyChangeSupport fires nothing when
		// old and new values are equal and non-null.
		propSupport.firePropertyChange(param, oldValue, value);
	}

	/**
	 * Return the property support which is used in order to add property change listeners.
	 */
	public PropertyChangeSupport getPropSupport() {
		return propSupport;
	}

	@Override
	public Object clone() {
		// Hashtable.clone copies fields shallowly, so the clone shares propSupport. Only the line
		// list is copied, so line order can change independently.
		VectorProperties vp = (VectorProperties)super.clone();
		vp.paramsLines = (Vector)paramsLines.clone();
		return vp;
	}

	public int indexOf(String key) {
		return paramsLines.indexOf(key);
	}

	public String getElementAt(int index) {
		// A comment or blank line gives "".
		String value = getProperty(paramsLines.elementAt(index));
		if (value == null)
			return "";
		else
			return value;
	}

	public void setElementAt(int index, String value) {
		setProperty(paramsLines.elementAt(index), value);
	}

	public int getLineCount() {
		return paramsLines.size();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (String key : CollectionUtils.toIterable(paramsLines.elements())) {
			// Comment lines appear as "text=null".
			s.append("," + key + "=" + getProperty(key));
		}
		if(s.length()>0){
			s.deleteCharAt(0);
		}
		return s.toString();
	}
}
