/*
 * Stand-in for the language runtime's lambda base: the lambda's arity.
 */
package unnamed;

public abstract class LambdaBase {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }
}
