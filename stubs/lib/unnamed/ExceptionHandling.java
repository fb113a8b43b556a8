/*
 * Stand-in for the coroutines library's last-resort handling of an exception nobody handled: the
 * current thread's uncaught exception handler receives it.
 */
package unnamed;

public final class ExceptionHandling {
    public static void handleUncaught(ExecutionContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
