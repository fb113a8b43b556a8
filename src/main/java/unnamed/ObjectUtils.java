/*
 * Static helpers that hand null-tolerant equality and varargs hashing to java.util.Objects.
 */
package unnamed;

import java.util.Objects;

public abstract class ObjectUtils {
  public static boolean equal(Object a, Object b) {
    return Objects.equals(a, b);
  }

  public static int hash(Object... objects) {
    return Objects.hash(objects);
  }
}
