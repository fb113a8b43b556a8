/*
 * Every dispatch call ends in failMissingDispatcher, so the missing module is reported at first
 * use, not at creation. toString does not throw, which lets the stub be logged safely.
 */
package unnamed;

/**
 * Dummy dispatcher that is used as a stub for Dispatchers.Main when there is no module in the
 * classpath providing its implementation.
 *
 * It is used to give a user-friendly diagnostic on attempt to use [Dispatchers.Main].
 *
 */
public final class MissingMainDispatcher extends DispatcherBase implements DelaySupport {

  public final Throwable cause;
  public final String errorMessage;

  public MissingMainDispatcher(Throwable cause, String errorMessage) {
    this.cause = cause;
    this.errorMessage = errorMessage;
  }

  @Override
  public String toString() {
    // With no cause the result is "Dispatchers.Main[missing]"; with a cause it is appended after
    // ", cause=".
    return "Dispatchers.Main[missing" + (cause != null ? ", cause=" + cause : "") + ']';
  }

  @Override
  public final boolean isDispatchNeeded(ExecutionContext context) {
    failMissingDispatcher();
    throw null;
  }

  @Override
  public final void dispatch(ExecutionContext context, Runnable block) {
    failMissingDispatcher();
    throw null;
  }

  /**
   * Always throws. If a cause is set, the message says the module failed to initialize, adds ". "
   * and errorMessage when one exists, and chains the cause. Otherwise the message gives a
   * dependency hint. A cause with a null errorMessage gives exactly the failed-to-initialize
   * sentence.
   */
  public final void failMissingDispatcher() {
    if (this.cause != null) {
      String msg = this.errorMessage;
      throw new IllegalStateException(
          "Module with the Main dispatcher had failed to initialize"
              .concat((msg != null) ? ". " + msg : ""),
          this.cause);
    } else {
      throw new IllegalStateException(
          "Module with the Main dispatcher is missing"
              + ". Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android'"
              + " and ensure it has the same version as 'kotlinx-coroutines-core'");
    }
  }
}
