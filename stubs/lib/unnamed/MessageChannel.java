/*
 * Stand-in for the coroutines library's channel: close ends it, with a cause and whether it was
 * cancelled, and returns false when it was already closed.
 */
package unnamed;

public interface MessageChannel extends ChannelPort {
    boolean close(Throwable cause, boolean cancel);
}
