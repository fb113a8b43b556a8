/*
 * A download the page started, held while the user is asked about it.
 */
package unnamed;

public final class PendingRequest {
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;

    public PendingRequest(String url, String userAgent, String contentDisposition, String mimeType) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }
}
