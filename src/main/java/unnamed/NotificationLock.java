/*
 * The type of PushMessagingService.notificationLock, which guards the channel's creation.
 */
package unnamed;

public final class NotificationLock {
}
