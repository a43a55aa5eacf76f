/*
 * Holds a fixed table of three ints: -1, 1 and 2.
 */
package app.battery;

public abstract class IndexValues {

  public static final int indexValues[] = {
      -1,
      1,
      2,
  };
}
