/*
 * Stand-in for the coroutines library's scope that owns a resource: the continuation that its
 * completion goes to, and the resource, made lazily.
 */
package unnamed;

public final class ResourceScope {
    public final ContinuationHandle completion;
    public final IntervalProvider resource;

    public ResourceScope(ContinuationHandle completion, IntervalProvider resource) {
        this.completion = completion;
        this.resource = resource;
    }
}
