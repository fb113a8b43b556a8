/*
 * Guards a network check against cancellation and its deadline. The owner is a
 * LoginRedirectResolver for kind 0 and an UpdateChecker for any other kind, and every method casts
 * it by kind. The owner's disconnected flag or the current thread's interrupt raises
 * InterruptedIOException. A passed deadline raises SocketTimeoutException. remainingMillis runs
 * the same checks before turning the time left into a millisecond count. clearConnection takes the
 * owner's lock and clears the owner's connection field only when it still holds the expected
 * instance.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Cancellation and deadline checks shared by the link check (kind 0) and the update check
 * (any other kind).
 */
public final class TimeoutGuard {
  private static final byte PHASE_REDIRECT = 0;

  /**
   * Chooses which owner class the methods cast to and which set of messages they use.
   */
  public final byte kind;
  public final Object owner;
  /**
   * Absolute deadline on the System.nanoTime() scale, so it only means something next to later
   * nanoTime readings.
   */
  public final long deadlineNanos;

  public TimeoutGuard(Object owner, long deadlineNanos, byte kind) {
    this.kind = kind;
    this.owner = owner;
    this.deadlineNanos = deadlineNanos;
  }

  public final void checkCancelledOrTimedOut() throws InterruptedIOException {
    switch (kind) {
      case PHASE_REDIRECT:
        // Cancellation is tested before the deadline, so a cancelled check fails with
        // InterruptedIOException even when its time has also run out.
        if (((LoginRedirectResolver) owner).disconnected || Thread.currentThread().isInterrupted()) {
          throw new InterruptedIOException("Pemeriksaan tautan dibatalkan.");
        }
        // Comparing the difference with zero, not the two raw times, stays correct if nanoTime
        // wraps around.
        if (deadlineNanos - System.nanoTime() <= 0L) {
          throw new SocketTimeoutException("Pemeriksaan tautan melewati batas waktu.");
        }
        break;
      default:
        if (((UpdateChecker) owner).disconnected || Thread.currentThread().isInterrupted()) {
          throw new InterruptedIOException("Update check cancelled.");
        }
        if (deadlineNanos - System.nanoTime() <= 0L) {
          throw new SocketTimeoutException("Update check timed out.");
        }
        break;
    }
  }

  /** Forgets the owner's current connection if it is still the given one. */
  public final void clearConnection(HttpsURLConnection expected) {
    switch (kind) {
      case PHASE_REDIRECT:
        synchronized (((LoginRedirectResolver) owner).lock) {
          // The identity check keeps a newer connection, set by another caller, from being cleared
          // by a caller that finished with an older one.
          if (((LoginRedirectResolver) owner).connection == expected) ((LoginRedirectResolver) owner).connection = null;
        }
        break;
      default:
        synchronized (((UpdateChecker) owner).lock) {
          if (((UpdateChecker) owner).connection == expected) ((UpdateChecker) owner).connection = null;
        }
        break;
    }
  }

  /** Remaining time until the deadline in milliseconds, at least 1. */
  public final int remainingMillis() throws InterruptedIOException {
    switch (kind) {
      case PHASE_REDIRECT:
        checkCancelledOrTimedOut();
        // Time is read again here because it can pass between the check above and this line.
        long nanos = deadlineNanos - System.nanoTime();
        if (nanos <= 0L) throw new SocketTimeoutException("Batas waktu pemeriksaan habis.");
        // A fraction of a millisecond rounds up to 1, so the result is never 0: 1_500_000 ns gives
        // 1 and 400_000 ns gives max(1, 0) = 1.
        return (int) Math.max(1L, nanos / 1_000_000L);
      default:
        checkCancelledOrTimedOut();
        long remaining = deadlineNanos - System.nanoTime();
        if (remaining <= 0L) throw new SocketTimeoutException("Update check timed out.");
        return (int) Math.max(1L, remaining / 1_000_000L);
    }
  }
}
