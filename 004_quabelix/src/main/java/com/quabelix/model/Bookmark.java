package com.quabelix.model;

import java.util.function.Function;

/**
 * Named bookmark value with access statistics
 */
public class Bookmark {
	
	private String name;
	private String rawValue;
	private long lastAccessedTime;
	private int accessCount;
	private long createdTime;

	public Bookmark(String value, Function<String, String> valueToName) {
		// The name is derived from the value, so valueToName must not be null on this path.
		this(valueToName.apply(value), value);
	}

	public Bookmark(String name, String value) {
		this.name = name;
		this.rawValue = value;
		// The last access time and the access count start at zero, and fromSaveFormat overwrites
		// the creation time when the saved line carries one.
		createdTime = System.currentTimeMillis();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getRawValue() {
		return rawValue;
	}

	/**
	 * Records an access before returning; call getRawValue to read without changing the
	 * statistics.
	 */
	public String getValue() {
		countAccess();
		return rawValue;
	}
	
	public void countAccess() {
		lastAccessedTime = System.currentTimeMillis();
		accessCount++;
	}
	
	public void setValue(String value) {
		this.rawValue = value;
	}

	public long getLastAccessedTime() {
		return lastAccessedTime;
	}
	
	public int getAccessCount() {
		return accessCount;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}
	
	public String toString() {
		return name;
	}
	
	public String toSaveFormat() {
		// Fields are positional (value, name, last access, count, creation), and fromSaveFormat
		// reads them back by the same indices.
		return rawValue + "\u00a6" + name + "\u00a6" + lastAccessedTime + "\u00a6" + accessCount + "\u00a6" + createdTime;
	}

	public static Bookmark fromSaveFormat(String bookmarkText, Function<String, String> valueToName) {
		String[] parts = bookmarkText.split("\u00a6");
		String value = parts[0];
		// A line holding only a value gets its name from valueToName, or the value itself when no
		// function is given.
		String name = parts.length > 1 ? parts[1] : (valueToName == null ? value : valueToName.apply(value));
		Bookmark bookmark = new Bookmark(name, value);
		// Missing or unparsable numeric fields keep their defaults: zero, or the construction time
		// for the creation time.
		if (parts.length > 2) {
			try {
				bookmark.lastAccessedTime = Long.parseLong(parts[2]);
			} catch (NumberFormatException ex) {}
		}
		if (parts.length > 3) {
			try {
				bookmark.accessCount = Integer.parseInt(parts[3]);
			} catch (NumberFormatException ex) {}
		}
		if (parts.length > 4) {
			try {
				bookmark.createdTime = Long.parseLong(parts[4]);
			} catch (NumberFormatException ex) {}
		}
		return bookmark;
	}
	
	public static Node<Bookmark> getBookmarks(Model model, String root, Function<String, String> valueToName) {
		Node<String> rawNodes = model.getParamNode(root, true);
		return rawNodes.transform(s -> fromSaveFormat(s, valueToName));
	}
	
	public static void saveBookmarks(Model model, Node<Bookmark> bookmarks) {
		model.setParamNode(bookmarks.transform(Bookmark::toSaveFormat), true);
	}
}
