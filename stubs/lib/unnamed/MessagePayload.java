/*
 * Stand-in for the push library's notification part of a message: its title and body.
 */
package unnamed;

public final class MessagePayload {
    public final String title;
    public final String body;

    public MessagePayload(MessageDataReader reader) {
        this.title = reader.getString("title");
        this.body = reader.getString("body");
    }
}
