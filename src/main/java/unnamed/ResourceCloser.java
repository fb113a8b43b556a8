/*
 * Completion callback for a ResourceScope: a non-null error completes the scope with a Failure,
 * then the lazily held resource is closed only if it was ever created.
 */
package unnamed;

public final class ResourceCloser extends LambdaBase implements UnaryCallback {
    public final ResourceScope scope;

    public ResourceCloser(ResourceScope scope) {
        super(1);
        this.scope = scope;
    }

    @Override
    public final Object onComplete(Object error) {
        Throwable exception = (Throwable) error;
        if (exception != null) {
            scope.completion.complete(new Failure(exception));
        }

        // Compares the raw value rather than calling get(), so an uninitialized resource is
        // skipped instead of closed.
        if (scope.resource.value != LazyState.UNINITIALIZED) {
            ((ClosableResource) scope.resource.get()).close();
        }

        return VoidResult.INSTANCE;
    }
}
