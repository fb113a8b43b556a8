/*
 * Robolectric tests for assorted library classes. They cover ExternalPRequestContext equality and
 * encoding, FieldDescriptor equality and text, and a stream wrapper that leaves its stream open.
 * They also cover MessagingConsumer event handling, a Parcelable round trip, ScheduledFutureTask
 * forwarding, and TaskCompleter's rule that the first completion wins. Collaborators are lambdas,
 * a dynamic proxy, or the FirebaseMessaging instance, whose autoStart flag and
 * proxiedNotifications counter the tests set and read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public final class LibraryPiecesTest {
    @Test
    public void requestContextComparesAndEncodesItsId() throws Exception {
        // Two contexts with a null id are equal. The pinned hashes are 1000003 for null and
        // 1000006 for 5, and 1000006 is 1000003 XOR 5.
        assertEquals(new ExternalPRequestContext(null), new ExternalPRequestContext(null));
        assertEquals(1000003, new ExternalPRequestContext(null).hashCode());
        assertEquals(1000006, new ExternalPRequestContext(5).hashCode());
        assertNotEquals(new ExternalPRequestContext(null), new ExternalPRequestContext(5));
        // An anonymous subclass of the base type is not equal to a context with a null id.
        assertNotEquals(new ExternalPRequestContext(null), new ExternalRequestContextBase() {});

        List<Object> added = new ArrayList<>();
        // This EncoderContext records each field and value it is given, in order.
        EncoderContext context = (field, value) -> {
            added.add(field);
            added.add(value);
            return null;
        };
        ExternalPRequestContextEncoder.INSTANCE.encode(new ExternalPRequestContext(5), context);
        // Encoding id 5 adds exactly one pair: the originAssociatedProductId field with the value
        // 5.
        assertEquals(List.of(FieldDescriptor.of("originAssociatedProductId"), 5), added);
    }

    @Test
    public void fieldDescriptorComparesNameAndProperties() {
        assertEquals(FieldDescriptor.of("a"), FieldDescriptor.of("a"));
        // 3007 equals 31 × 97, and 97 is the hash of "a".
        assertEquals(3007, FieldDescriptor.of("a").hashCode());
        // A descriptor with a property is not equal to a bare one of the same name, and its
        // toString lists the property values, here [7].
        FieldDescriptor tagged = new FieldDescriptor("a", Map.of("tag", 7));
        assertNotEquals(FieldDescriptor.of("a"), tagged);
        assertEquals("FieldDescriptor{name=a, properties=[7]}", tagged.toString());
    }

    @Test
    public void fileStreamStaysOpenAfterTheWrapperCloses() throws Exception {
        File file = File.createTempFile("wrapper", ".bin");
        // try-with-resources still owns the stream. Closing the wrapper must leave the stream
        // writable, so the third byte lands and the file ends up with three bytes.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            FileOutputStreamWrapper wrapper = new FileOutputStreamWrapper(stream);
            wrapper.write(new byte[] {1, 2});
            wrapper.close();
            stream.write(3);
        }
        assertEquals(3, Files.readAllBytes(file.toPath()).length);
    }

    @Test
    public void messagingConsumerStartsSyncsAndHandlesProxiedMessages() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        TopicSubscriptionSync sync = new TopicSubscriptionSync(new TopicOperationStore());
        // Kind 0 handles TopicSubscriptionSync events. Sync starts only when auto start is on and
        // the store holds a queued operation, and the test checks each condition missing in turn.
        MessagingConsumer syncs = new MessagingConsumer(messaging, (byte) 0);
        messaging.autoStart.setEnabled(true);
        syncs.onEvent(sync);
        assertFalse(sync.syncRunning);
        sync.store.operations.add("S!berita");
        messaging.autoStart.setEnabled(false);
        syncs.onEvent(sync);
        assertFalse(sync.syncRunning);
        messaging.autoStart.setEnabled(true);
        syncs.onEvent(sync);
        assertTrue(sync.syncRunning);

        // Kind 1 counts proxied messages: a null event is skipped, and a ProxiedMessage adds one
        // to proxiedNotifications.
        MessagingConsumer proxied = new MessagingConsumer(messaging, (byte) 1);
        int handled = messaging.proxiedNotifications;
        proxied.onEvent(null);
        assertEquals(handled, messaging.proxiedNotifications);
        proxied.onEvent(new ProxiedMessage("isi"));
        assertEquals(handled + 1, messaging.proxiedNotifications);
    }

    @Test
    public void parcelableRecordReadsBackThroughItsCreator() {
        Parcel parcel = Parcel.obtain();
        new ParcelableRecord(3, "catatan", 1_700_000_000_000L, 9, true).writeToParcel(parcel, 0);
        // Rewinds the parcel so the creator reads from the first field written.
        parcel.setDataPosition(0);
        ParcelableRecord back = ParcelableRecord.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(3, back.version);
        assertEquals("catatan", back.name);
        assertEquals(1_700_000_000_000L, back.timestamp);
        assertEquals(9, back.count);
        assertTrue(back.enabled);
    }

    @Test
    public void scheduledTaskForwardsDelayAndInterruptsOnlyWhenAsked() {
        List<String> calls = new ArrayList<>();
        // The proxy logs each call as the method name plus its first argument. It answers getDelay
        // with 42 and any other call with TRUE.
        Scheduler scheduler = task -> (ScheduledFuture) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ScheduledFuture.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + args[0]);
                    return method.getName().equals("getDelay") ? 42L : Boolean.TRUE;
                });
        ScheduledFutureTask gentle = new ScheduledFutureTask(scheduler);
        assertEquals(42L, gentle.getDelay(TimeUnit.SECONDS));
        assertTrue(gentle.cancel(false));
        assertTrue(new ScheduledFutureTask(scheduler).cancel(true));
        // Both cancel flags reach the underlying future unchanged, in call order.
        assertEquals(List.of("getDelaySECONDS", "cancelfalse", "canceltrue"), calls);
    }

    @Test
    public void taskCompleterLetsTheFirstCompletionWin() {
        TaskCompleter completer = new TaskCompleter();
        int[] told = {0};
        completer.task.listeners.add(task -> told[0]++);
        // A null exception throws NullPointerException and leaves the task incomplete.
        assertThrows(NullPointerException.class, () -> completer.trySetException(null));
        assertFalse(completer.task.complete);

        // The first result wins. A later exception is refused with false, a later result is
        // ignored, no exception is stored, and listeners are told once.
        completer.trySetResult("pertama");
        assertFalse(completer.trySetException(new Exception()));
        completer.trySetResult("kedua");
        assertEquals("pertama", completer.task.result);
        assertNull(completer.task.exception);
        assertEquals(1, told[0]);

        TaskCompleter failing = new TaskCompleter();
        Exception error = new Exception("gagal");
        // On a fresh completer, an exception is accepted and stored.
        assertTrue(failing.trySetException(error));
        assertSame(error, failing.task.exception);
    }
}
