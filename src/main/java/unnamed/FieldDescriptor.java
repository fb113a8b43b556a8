/*
 * A field name paired with a properties map, compared by value. equals and hashCode cover both
 * parts, while toString prints the name and only the map's values.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Describes a field in terms of name and properties.
 *
 */
public final class FieldDescriptor {

  public final String name;
  public final Map properties;

  public FieldDescriptor(String name, Map properties) {
    this.name = name;
    this.properties = properties;
  }

  /** Constructs a FieldDescriptor with no properties */
  public static FieldDescriptor of(String name) {
    // The properties map is empty, so two descriptors from of with the same name are equal.
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor that = (FieldDescriptor) o;
    return this.name.equals(that.name) && this.properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    // For name "a" (hash 97) and an empty map (hash 0), the result is 97 * 31 + 0 = 3007.
    return (name.hashCode() * 31) + properties.hashCode();
  }

  @Override
  public String toString() {
    // Only the values are printed, so the map's keys never appear in the output.
    return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + "}";
  }
}
