/*
 * Stand-in for the coroutines library's dispatcher, itself an execution context: it says whether
 * a block must be dispatched and dispatches it.
 */
package unnamed;

public abstract class DispatcherBase implements ExecutionContext {
    public abstract boolean isDispatchNeeded(ExecutionContext context);

    public abstract void dispatch(ExecutionContext context, Runnable block);
}
