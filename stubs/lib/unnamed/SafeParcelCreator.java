/*
 * Stand-in for the parcels library's creator. Selector 6, the only record kind here, reads a
 * ParcelableRecord in the header format of CommonUtils; fields it does not know are skipped by
 * their size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelCreator implements Parcelable.Creator {
    public final byte selector;

    public SafeParcelCreator(byte selector) {
        this.selector = selector;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        in.readInt();
        int end = in.readInt() + in.dataPosition();
        int version = 0;
        String name = null;
        long timestamp = 0L;
        int count = 0;
        boolean enabled = false;
        while (in.dataPosition() < end) {
            int field = in.readInt();
            int next = in.readInt() + in.dataPosition();
            switch (field) {
                case 1: version = in.readInt(); break;
                case 2: name = in.readString(); break;
                case 3: timestamp = in.readLong(); break;
                case 4: count = in.readInt(); break;
                case 5: enabled = in.readInt() != 0; break;
                default: break;
            }
            in.setDataPosition(next);
        }
        return new ParcelableRecord(version, name, timestamp, count, enabled);
    }

    @Override
    public Object[] newArray(int size) {
        return new ParcelableRecord[size];
    }
}
