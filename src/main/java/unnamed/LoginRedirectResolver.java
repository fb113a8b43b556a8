/*
 * Follows HTTPS redirects from a fixed start URL one GET at a time, with automatic redirect
 * following off, until a 200 page outside the start domain is reached, and returns that page's
 * ASCII URL. Each hop's connection is published under the guard owner's lock, so disconnect() on
 * another thread can abort it mid-request. The TimeoutGuard is checked between every step and caps
 * each hop's timeouts by the time left. Loops, too many redirects, other status codes and rejected
 * Location targets all end in an IOException, rethrown unchecked.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

public final class LoginRedirectResolver {
    public final Reporter reporter;
    public final String userAgent;
    public final Object lock = new Object();
    public volatile boolean disconnected;
    public final AtomicBoolean closing = new AtomicBoolean();
    public HttpsURLConnection connection;

    /**
     * A null or empty user agent becomes null so no User-Agent header is sent; over 1024 chars or
     * any char outside space through tilde fails through Reporter.
     */
    public LoginRedirectResolver(String userAgent) {
        this.reporter = new Reporter((byte) 6);
        if (userAgent != null && !userAgent.isEmpty()) {
            if (userAgent.length() > 1024) {
                Reporter.fail("User agent terlalu panjang.");
                throw null;
            }
            // only printable ASCII is allowed in the header value
            for (int i = 0; i < userAgent.length(); i++) {
                char ch = userAgent.charAt(i);
                if (ch < ' ' || ch >= '\u007f') {
                    Reporter.fail("User agent mengandung karakter yang tidak valid.");
                    throw null;
                }
            }
        } else {
            userAgent = null;
        }
        this.userAgent = userAgent;
    }

    /**
     * Takes the current connection under the lock, then disconnects it outside the lock so the
     * network call does not hold up findLoginUrl publishing its next connection.
     */
    public void disconnect() {
        HttpsURLConnection connection = null;
        synchronized(this.lock) {
            this.disconnected = true;
            connection = this.connection;
            this.connection = null;
        }

        if (connection != null) {
            connection.disconnect();
        }

    }

    public String findLoginUrl(TimeoutGuard timeout) {
        try {
            URI current = SafeUris.parseSecure("https://redirect.example/mobile-login");
            // The start URI is recorded too, so a redirect back to any earlier URI, including the
            // start, fails on the next pass.
            HashSet<URI> visited = new HashSet<>();
            int redirects = 0;

            while(true) {
                timeout.checkCancelledOrTimedOut();
                if (!visited.add(current)) {
                    throw new IOException("Pengalihan alamat berulang.");
                }

                timeout.checkCancelledOrTimedOut();
                // Every hop's URI is validated again through parseSecure before a connection is
                // opened.
                URL requestUrl = SafeUris.parseSecure(current.toString()).toURL();
                boolean exposedConnection = false;
                HttpsURLConnection connection = (HttpsURLConnection)requestUrl.openConnection();

                int code;
                String location;
                try {
                    timeout.checkCancelledOrTimedOut();
                    // The guard is re-checked while holding the lock, so the connection is
                    // published only if the guard still passes at that point.
                    synchronized(((LoginRedirectResolver) timeout.owner).lock) {
                        timeout.checkCancelledOrTimedOut();
                        ((LoginRedirectResolver) timeout.owner).connection = connection;
                        exposedConnection = true;
                    }

                    timeout.checkCancelledOrTimedOut();
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("GET");
                    // Per-hop limits are 3000 ms to connect and 4000 ms to read, cut to the
                    // remaining budget; with 1500 ms left both become 1500.
                    connection.setConnectTimeout(Math.min(3000, timeout.remainingMillis()));
                    connection.setReadTimeout(Math.min(4000, timeout.remainingMillis()));
                    connection.setUseCaches(false);
                    connection.setIfModifiedSince(0L);
                    connection.setRequestProperty("Cache-Control", "no-cache, no-store, max-age=0");
                    connection.setRequestProperty("Pragma", "no-cache");
                    connection.setRequestProperty("Accept", "text/html,application/xhtml+xml");
                    String userAgent = ((LoginRedirectResolver) timeout.owner).userAgent;
                    if (userAgent != null) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }

                    timeout.checkCancelledOrTimedOut();
                    connection.connect();
                    timeout.checkCancelledOrTimedOut();
                    // The read timeout is recomputed after connect because connecting used up part
                    // of the remaining budget.
                    connection.setReadTimeout(Math.min(4000, timeout.remainingMillis()));
                    code = connection.getResponseCode();
                    timeout.checkCancelledOrTimedOut();
                    location = connection.getHeaderField("Location");
                    timeout.checkCancelledOrTimedOut();
                } catch (IOException e) {
                    if (exposedConnection) {
                        timeout.clearConnection(connection);
                    }

                    connection.disconnect();
                    throw e;
                } finally {
                    // The connection is detached and closed on success too; code and location are
                    // already read, so nothing later needs it.
                    timeout.clearConnection(connection);
                    connection.disconnect();
                }

                timeout.checkCancelledOrTimedOut();
                // A 200 counts only after at least one redirect; a 200 straight from the start URL
                // fails.
                if (code == 200) {
                    // the final page must lie outside the shortener's own domain
                    if (redirects != 0) {
                        String host = current.getHost();
                        if (!host.equals("redirect.example") && !host.endsWith(".redirect.example")) {
                            return current.toASCIIString();
                        }
                    }

                    throw new IOException("Tautan belum mengarah ke halaman login.");
                }

                // Only 301, 302, 303, 307 and 308 are followed; any other status, including 304,
                // fails with its code in the message.
                if (code != 301 && code != 302 && code != 303 && code != 307 && code != 308) {
                    throw new IOException("Tautan login tidak tersedia (HTTP " + code + ").");
                }

                // Checked before following, with redirects starting at 0, so at most five hops are
                // taken and a sixth redirect response fails.
                if (redirects >= 5) {
                    throw new IOException("Terlalu banyak pengalihan alamat.");
                }

                URI target;
                try {
                    SafeUris.checkLocation(location);
                    // A relative Location resolves against the current URI, and the result is
                    // parsed again as a secure URI.
                    target = current.resolve(new URI(location));
                    target = SafeUris.parseSecure(target.toString());
                } catch (IllegalArgumentException | URISyntaxException e) {
                    throw new IOException("Tujuan pengalihan tidak aman atau tidak valid.", e);
                }

                current = target;
                ++redirects;
            }
        } catch (Throwable thrown) {
            // Lets the checked IOException escape although the method declares no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
