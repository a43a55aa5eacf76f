package common;

import autostart.AutoStartHelper;

/**
 * Stand-in for a library's lazy holder: builds the auto-start helper on the first getValue() and
 * keeps it. The kind names the holder and does not change what it builds.
 */
public final class ValueStore {
  public final int kind;
  public Object value;

  public ValueStore(int kind) {
    this.kind = kind;
  }

  public synchronized Object getValue() {
    if (value == null) {
      value = new AutoStartHelper();
    }
    return value;
  }
}
