/*
 * Stand-in for the encoders library's base of external request contexts.
 */
package unnamed;

public abstract class ExternalRequestContextBase {
}
