/*
 * Stand-in for the library base class that PlaceholderBase extends.
 */
package unnamed;

public abstract class BaseComponent {
}
