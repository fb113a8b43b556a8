/*
 * Stand-in for the coroutines library's channel end that a waiting sender or receiver is resumed
 * through.
 */
package unnamed;

public interface ChannelPort {
    Object tryResume(Object state);

    Object tryResumeWithException(ContinuationHandle continuation, Object exception);
}
