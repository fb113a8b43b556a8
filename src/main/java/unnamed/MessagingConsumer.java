/*
 * A result listener whose kind decides how the event is read. Kind 0 treats the event as a
 * TopicSubscriptionSync and may start a sync at once. Any other kind treats it as a
 * ProxiedMessage, passes its payload to CommonUtils.handlePayload and then calls
 * messaging.onProxiedNotification().
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingConsumer implements ResultListener {
  public final byte kind;

  public final FirebaseMessaging messaging;

  public MessagingConsumer(FirebaseMessaging messaging, byte kind) {
    this.kind = kind;
    this.messaging = messaging;
  }

  @Override
  public final void onEvent(Object event) {
    switch (kind) {
      case 0: {
        TopicSubscriptionSync subscriber = (TopicSubscriptionSync) event;
        // Starts a topic sync when enabled, work is pending and none is running yet.
        if (messaging.autoStart.isEnabled() && subscriber.store.nextOperation() != null) {
          boolean syncRunning;
          // The flag is read while holding the subscriber's own monitor, the lock that guards
          // syncRunning.
          synchronized (subscriber) {
            syncRunning = subscriber.syncRunning;
          }
          if (!syncRunning) {
            // A delay of 0 asks for the sync to run immediately.
            subscriber.scheduleSync(0L);
          }
        }
        return;
      }
      default: {
        ProxiedMessage message = (ProxiedMessage) event;
        // A null message is ignored, and then neither handlePayload nor onProxiedNotification runs.
        if (message != null) {
          CommonUtils.handlePayload(message.payload);
          messaging.onProxiedNotification();
        }
        return;
      }
    }
  }
}
