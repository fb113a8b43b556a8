/*
 * Holds NONE, a flag value of 0 set in the static initializer.
 */
package unnamed;

public abstract class DefaultFlags {
  public static final int NONE;

  static {
    NONE = 0;
  }
}
