/*
 * Both write methods return a ValueWriter, so calls can be chained.
 */
package unnamed;

import java.io.IOException;

/**
 * The interface to encode given value to a data stream.
 *
 */
public interface ValueWriter {

  ValueWriter writeBoolean(boolean value) throws IOException;

  ValueWriter writeString(String value) throws IOException;
}
