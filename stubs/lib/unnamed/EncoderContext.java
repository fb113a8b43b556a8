/*
 * Stand-in for the encoders library's object encoder context: add writes one named field.
 */
package unnamed;

import java.io.IOException;

public interface EncoderContext {
    EncoderContext add(FieldDescriptor field, Object value) throws IOException;
}
