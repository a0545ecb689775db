/*
 * Keeps a newest-first list of HistoryItem values, capped at limit, plus a cursor index for back
 * and forward moves. addHistory puts a value at the front and resets the cursor to 0, while
 * getHistoryValue moves the cursor. monitor feeds the list from a Model property key. The menu
 * builders list entries relative to the cursor.
 */
package com.quabelix.model;

import com.quabelix.util.CollectionUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Utility to manage history of values for a component.
 */
public class History {

  private final String key;
  private int limit;
  private List<HistoryItem> history;
  private int index = -1;
  
  public History(String key, int limit) {
    this(key, new ArrayList<String>(), limit);
  }

  public History(String key, List<String> history, int limit) {
    this.key = key;
    this.limit = limit;
    this.history = history.stream().limit(limit).map(m -> new HistoryItem(m)).collect(Collectors.toList());
    // With starting values, the cursor begins at the newest entry.
    index = history.isEmpty() ? -1 : 0;
  }

  public synchronized void addHistory(String value) {
    HistoryItem item = new HistoryItem(value);
    // A value equal to the entry under the cursor changes nothing, not even the cursor.
    if (index >=0 && item.equals(history.get(index))) {
      // Already there
      return;
    }
    // An equal entry elsewhere is moved to the front rather than duplicated.
    history.remove(item);
    history.add(0, item);
    // Each call adds at most one entry, so dropping the oldest one keeps the size at limit.
    if (history.size() > limit) {
      history.remove(history.size() - 1);
    }
    index=0;
  }
  
  public List<HistoryItem> getHistory() {
    return history;
  }
  
  public List<String> getHistoryValues() {
    return CollectionUtils.convert(history, HistoryItem::getValue);
  }
  
  public int getIndex() {
    return index;
  }
  
  /**
   * Index 0 is newest. A negative direction moves to older entries and a positive one to newer,
   * e.g. index 0, direction -1 gives index 1. An out-of-range move returns null and leaves the
   * cursor unchanged.
   */
  public String getHistoryValue(int direction) {
    if (index - direction < 0 || index - direction >= history.size()) {
      return null;
    }
    index -= direction;
    return history.get(index).getValue();
  }

  public void monitor(Model model, int fastRefreshTimeInMillis) {
    model.getChangeListener().addPropertyChangeListener(key, evt -> {
      long now = System.currentTimeMillis();
      // If the newest item is younger than the window, it is replaced. With a 300 ms window, "a"
      // then "ab" 100 ms apart leave only "ab".
      if (!history.isEmpty() && now - history.get(0).getTimestamp() < fastRefreshTimeInMillis) {
        // Remove variations if keys are pressed at high rate
        history.remove(0);
        index--;
      }
      addHistory(String.valueOf(evt.getNewValue()));
    });
  }
  
  public void setLimit(int limit) {
    this.limit = limit;
  }
  
  public JMenu getFullMenu(Function<HistoryItem, Action> valueToAction) {
    JMenu menu = new JMenu("History");
    for (int i=0; i<history.size(); i++) {
      JMenuItem item = createMenuItem(history.get(i), valueToAction);
      // Bold marks the entry under the cursor.
      if (i == index) {
        item.setFont(item.getFont().deriveFont(Font.BOLD));
      }
      menu.add(item);
    }
    return menu;
  }
  
  public JPopupMenu getDirectionMenu(boolean back, Function<HistoryItem, Action> valueToAction) {
    JPopupMenu menu = new JPopupMenu();
    if (back) {
      // Back lists the entries older than the cursor, forward lists the newer ones; the cursor
      // entry is in neither.
      for (int i=index+1; i<history.size(); i++) {
        menu.add(createMenuItem(history.get(i), valueToAction));
      }
    } else {
      for (int i=0; i<index; i++) {
        menu.add(createMenuItem(history.get(i), valueToAction));
      }
    }
    return menu;
  }
  
  private static JMenuItem createMenuItem(HistoryItem item, Function<HistoryItem, Action> valueToAction) {
    Action action = valueToAction.apply(item);
    return new JMenuItem(action);
  }
}
