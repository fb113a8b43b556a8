/*
 * Checks on the URIs the link check follows: only absolute https URIs with a host and no user
 * info pass parseSecure, and checkLocation rejects a missing, blank, over-long or control-character
 * Location header. Both fail with IllegalArgumentException through Reporter.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;

public final class SafeUris {
    private static final int MAX_LOCATION_LENGTH = 2048;

    public static URI parseSecure(String value) {
        URI uri;
        try {
            uri = new URI(value);
        } catch (URISyntaxException e) {
            Reporter.fail("Alamat tidak valid.");
            throw null;
        }
        if (!uri.isAbsolute() || !"https".equalsIgnoreCase(uri.getScheme())
                || uri.getHost() == null || uri.getRawUserInfo() != null) {
            Reporter.fail("Alamat harus memakai HTTPS.");
            throw null;
        }
        return uri;
    }

    public static void checkLocation(String location) {
        if (location == null || location.trim().isEmpty() || location.length() > MAX_LOCATION_LENGTH) {
            Reporter.fail("Tujuan pengalihan tidak valid.");
            throw null;
        }
        for (int i = 0; i < location.length(); i++) {
            char ch = location.charAt(i);
            if (ch < ' ' || ch == '\u007f') {
                Reporter.fail("Tujuan pengalihan mengandung karakter yang tidak valid.");
                throw null;
            }
        }
    }
}
