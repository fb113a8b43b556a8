/*
 * Forwards each write and flush to the wrapped FileOutputStream. Because close does nothing,
 * closing this wrapper or any stream built on it leaves the file stream open, and its holder must
 * close it.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/** Writes through to a file stream but ignores close. */
public final class FileOutputStreamWrapper extends OutputStream {

    public final FileOutputStream stream;

    public FileOutputStreamWrapper(FileOutputStream stream) {
      this.stream = stream;
    }

    @Override
    public final void write(int byteValue) throws IOException {
      this.stream.write(byteValue);
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
      // requireNonNull makes a null buffer fail with NullPointerException before anything
      // reaches the file stream.
      Objects.requireNonNull(buffer);
      this.stream.write(buffer);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
      Objects.requireNonNull(buffer);
      this.stream.write(buffer, offset, count);
    }

    @Override
    public final void flush() throws IOException {
      this.stream.flush();
    }

    /**
     * Intentionally empty, which is also why no IOException is declared.
     */
    @Override
    public final void close() {}
  }
