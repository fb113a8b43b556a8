/*
 * A singleton three-argument function reference to ValueCollector.emit. invoke casts its arguments
 * to collector and continuation and returns whatever emit returns.
 */
package unnamed;

public final class EmitFunction extends FunctionReferenceBase implements TriFunction {
  /**
   * Arity 3 counts the receiver, the value and the continuation.
   */
  public static final EmitFunction INSTANCE = new EmitFunction(3, ValueCollector.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);

  public EmitFunction(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }

  @Override
  public final Object invoke(Object collector, Object value, Object continuation) {
    return ((ValueCollector) collector).emit(value, (ContinuationHandle) continuation);
  }
}
