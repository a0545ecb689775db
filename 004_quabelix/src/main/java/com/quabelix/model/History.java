package com.quabelix.model;

import com.quabelix.ui.FontUtils;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * History for a specific key
 */
public class History {
	
	private final String key;
	private int limit;
	private List<HistoryItem> items;
	/**
	 * Item 0 is the newest entry. The index points at the current entry and stays -1 until the
	 * first addHistory.
	 */
	private int index = -1;
	
	/**
	 * Create an empty history for a key
	 */
	public History(String key, int limit) {
		this(key, new ArrayList<>(), limit);
	}
	
	/**
	 * Create a history for a key
	 */
	public History(String key, List<String> oldHistory, int limit) {
		this.key = key;
		this.limit = limit;
		// Only the first limit entries of oldHistory are kept.
		items = oldHistory.stream().limit(limit).map(HistoryItem::new).collect(Collectors.toList());
	}
	
	/**
	 * Add a value to the history.
	 */
	public synchronized void addHistory(String value) {
		HistoryItem item = new HistoryItem(value);
		// Adding the value that is already current changes nothing, so its position and timestamp
		// stay.
		if (index >= 0 && index < items.size() && item.equals(items.get(index))) {
			// Same value
			return;
		}
		// An equal entry, as decided by HistoryItem.equals, is removed so the value appears only
		// once.
		int position = items.indexOf(item);
		// Remove value to add at first position; a newer entry shifts the current one up
		if (items.remove(item) && position < index) {
			index--;
		}
		// Entries newer than the current one are dropped when adding after going back. For
		// example, [c,b,a] at index 1, then adding d, gives [d,b,a].
		while (index > 0 && !items.isEmpty()) {
			items.remove(0);
			index--;
		}
		items.add(0, item);
		// Only one entry is trimmed per add, so lowering the limit through setLimit shrinks the
		// list gradually.
		if (items.size() > limit) {
			items.remove(items.size() - 1);
		}
		index = 0;
	}

	public List<HistoryItem> getHistory() {
		return items;
	}

	public List<String> getHistoryValues() {
		return CollectionUtils.convert(items, HistoryItem::getValue);
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * 
	 * @param diff the number of levels with positive value to back in history or negative to go forward
	 * @return the value for this level
	 */
	public String getHistoryValue(int diff) {
		// A positive diff moves toward older entries at higher indexes. When out of range, null is
		// returned and the index is left unchanged.
		if (index - diff < 0 || index - diff >= items.size()) {
			return null;
		}
		index -= diff;
		return items.get(index).getValue();
	}
	
	/**
	 * Listen to changes of the key and add the new values to the history
	 */
	public void monitor(Model model, int time) {
		model.getChangeListener().addPropertyChangeListener(key, event -> {
			long currentTimeMillis = System.currentTimeMillis();
			// time is in milliseconds. Changes arriving within that time of the newest entry
			// replace it instead of stacking.
			if (!items.isEmpty() && currentTimeMillis - items.get(0).getTimestamp() < time) {
				// Replace the latest item in history if the change came too fast
				items.remove(0);
			}
			addHistory(String.valueOf(event.getNewValue()));
		});
	}
	
	public void setLimit(int newLimit) {
		limit = newLimit;
	}
	
	/**
	 * Menu showing full history with the index highlighted
	 */
	public JMenu getFullMenu(Function<HistoryItem, Action> itemToAction) {
		JMenu menu = new JMenu("History");
		JMenuItem item;
		for (int i = 0; i < items.size(); i++) {
			item = createMenuItem(items.get(i), itemToAction);
			if (i == index) {
				FontUtils.makeBold(item);
			}
			menu.add(item);
		}
		return menu;
	}

	/**
	 * Menu showing items in history compared to index in the given direction.
	 * 
	 * @param back true if items above index, false otherwise
	 */
	public JPopupMenu getDirectionMenu(boolean back, Function<HistoryItem, Action> itemToAction) {
		JPopupMenu menu = new JPopupMenu();
		if (back) {
			// Items above current index
			for (int i = index + 1; i < items.size(); i++) {
				menu.add(createMenuItem(items.get(i), itemToAction));
			}
		} else {
			// Items below current index
			for (int i = 0; i < index; i++) {
				menu.add(createMenuItem(items.get(i), itemToAction));
			}
		}
		return menu;
	}

	private static JMenuItem createMenuItem(HistoryItem item, Function<HistoryItem, Action> function) {
		Action action = function.apply(item);
		return new JMenuItem(action);
	}

	public String valuesToString() {
		// The separator is U+00A6, the same one that addValues splits on.
		return getHistoryValues().stream().collect(Collectors.joining(Character.toString('\u00a6')));
	}
	
	public void addValues(String values) {
		// The values are listed newest first, so the oldest is added first
		List<String> list = StringUtils.split(values, '\u00a6');
		for (int i = list.size() - 1; i >= 0; i--) {
			addHistory(list.get(i));
		}
	}
	
	@Override
	public String toString() {
		return key + ": " + valuesToString();
	}
}
