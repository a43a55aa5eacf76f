/*
 * Holds one shared static value store, created once when the class initializes.
 */
package app.settings;

import common.ValueStore;

abstract public class Defaults {
  public static final ValueStore store = new ValueStore(7);
}
