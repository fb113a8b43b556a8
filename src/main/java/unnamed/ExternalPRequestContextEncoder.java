/*
 * A stateless singleton encoder. It writes the single field of an ExternalPRequestContext under a
 * descriptor named "originAssociatedProductId" that has no properties.
 */
package unnamed;

import java.io.IOException;

public final class ExternalPRequestContextEncoder implements ValueEncoder {
  public static final ExternalPRequestContextEncoder INSTANCE = new ExternalPRequestContextEncoder();
  public static final FieldDescriptor ORIGIN_ASSOCIATED_PRODUCT_ID_DESCRIPTOR =
      FieldDescriptor.of("originAssociatedProductId");

  /**
   * Encodes the given {@link ExternalPRequestContext} into the given {@link EncoderContext}.
   *
   * @param value the object to encode
   * @param context the encoder to be used for encoding the object
   * @throws IOException if encoding failed
   */
  @Override
  public final void encode(Object value, Object context) throws IOException {
    // A value or context of any other type fails with ClassCastException.
    EncoderContext encoderContext = (EncoderContext) context;
    // The boxed Integer is passed as it is, so a null id reaches the context unchanged.
    encoderContext.add(
        ORIGIN_ASSOCIATED_PRODUCT_ID_DESCRIPTOR,
        ((ExternalPRequestContext) value).originAssociatedProductId);
  }

}
