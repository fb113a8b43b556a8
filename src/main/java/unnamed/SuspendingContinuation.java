/*
 * Holds the saved locals and resume label of a suspended SuspendingBlock.run call, and re-enters
 * run with itself when resumed with a result.
 */
package unnamed;

import java.io.Serializable;
import java.util.Iterator;

public final class SuspendingContinuation extends ContinuationFrame {

    public Serializable result;
    public Iterator iterator;
    public Object value;
    public int label;
    public final SuspendingBlock owner;

    public SuspendingContinuation(SuspendingBlock owner, ContinuationFrame continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // The sign bit is set on top of the stored label, leaving its lower bits unchanged, before
        // this frame goes back to run.
        this.label |= Integer.MIN_VALUE;
        return this.owner.run(null, null, this);
    }
}
