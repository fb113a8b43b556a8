/*
 * Value class holding one Integer that may be null. equals compares it null-aware, and hashCode
 * and toString are built from it alone.
 */
package unnamed;

public final class ExternalPRequestContext extends ExternalRequestContextBase {

  public final Integer originAssociatedProductId;

  public ExternalPRequestContext(Integer originAssociatedProductId) {
    this.originAssociatedProductId = originAssociatedProductId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ExternalPRequestContext) {
      ExternalPRequestContext that = (ExternalPRequestContext) o;
      // Two null ids are equal, and a null id never equals a non-null one.
      return (this.originAssociatedProductId == null ?
          that.originAssociatedProductId == null :
          this.originAssociatedProductId.equals(that.originAssociatedProductId));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null id gives 1000003, and an id of 5 gives 1000003 ^ 5 = 1000006.
    int h = 1000003;
    h ^= (originAssociatedProductId == null) ? 0 : originAssociatedProductId.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ExternalPRequestContext{originAssociatedProductId="
        + originAssociatedProductId
        + "}";
  }

}
