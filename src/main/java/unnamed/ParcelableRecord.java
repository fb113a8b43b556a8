/*
 * A five-field Parcelable record. Each field is written with a numbered header, and the record is
 * read back through a SafeParcelCreator with selector 6.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRecord extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new SafeParcelCreator((byte) 6);
    public final int version;
    public final String name;
    public final long timestamp;
    public final int count;
    public final boolean enabled;

    public ParcelableRecord(int version, String name, long timestamp, int count, boolean enabled) {
      this.version = version;
      this.name = name;
      this.timestamp = timestamp;
      this.count = count;
      this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
      // The offset returned here must go to finishObjectHeader after the last field, which
      // completes the object header.
      int start = CommonUtils.beginObjectHeader(out, 20293);
      // Each header gives the field number and its size in bytes: 4 for ints, 8 for the long.
      CommonUtils.writeHeader(out, 1, 4);
      out.writeInt(this.version);
      CommonUtils.writeString(out, 2, this.name);
      CommonUtils.writeHeader(out, 3, 8);
      out.writeLong(this.timestamp);
      CommonUtils.writeHeader(out, 4, 4);
      out.writeInt(this.count);
      // The boolean is stored as an int with size 4, 1 for true and 0 for false.
      CommonUtils.writeHeader(out, 5, 4);
      out.writeInt(this.enabled ? 1 : 0);
      CommonUtils.finishObjectHeader(out, start);
    }

  }
