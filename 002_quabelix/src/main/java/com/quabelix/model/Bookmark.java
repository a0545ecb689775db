/*
 * Holds a display name, a location value and the time it was created; one constructor derives the
 * name by applying a function to the location.
 */
package com.quabelix.model;

import java.util.function.Function;

public class Bookmark {

  private String name;
  private String value;
  private long timestamp;

  public Bookmark(String location, Function<String, String> locationToName) {
    this(locationToName.apply(location), location);
  }

  public Bookmark(String name, String value) {
    this.name = name;
    this.value = value;
    // Set once at construction from the system clock.
    timestamp = System.currentTimeMillis();
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    return name;
  }
}
