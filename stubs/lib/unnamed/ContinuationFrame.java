/*
 * Stand-in for the coroutines library's frame of a suspended function, itself a continuation:
 * completing it resumes its body through invokeSuspend.
 */
package unnamed;

public abstract class ContinuationFrame implements ContinuationHandle {
    public final ContinuationFrame completion;

    public ContinuationFrame(ContinuationFrame completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public void complete(Object result) {
        invokeSuspend(result);
    }
}
