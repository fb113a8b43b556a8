package unnamed;

/**
 * A final BaseComponent subclass that adds no members of its own.
 */
public final class PlaceholderBase extends BaseComponent {
}
