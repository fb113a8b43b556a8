/*
 * Stand-in for the shared helpers of the bundled libraries. The parcel writer puts each field
 * behind a header of two ints, its field number and its size in bytes; an object's header has the
 * size of all its fields, filled in by finishObjectHeader. handlePayload stands in for the push
 * library's analytics of a proxied notification, which are not kept here.
 */
package unnamed;

import android.os.Parcel;

public final class CommonUtils {
    public static void writeHeader(Parcel out, int field, int size) {
        out.writeInt(field);
        out.writeInt(size);
    }

    /** Returns the position where the object's fields start. */
    public static int beginObjectHeader(Parcel out, int field) {
        writeHeader(out, field, 0);
        return out.dataPosition();
    }

    public static void finishObjectHeader(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    public static void writeString(Parcel out, int field, String value) {
        int start = beginObjectHeader(out, field);
        out.writeString(value);
        finishObjectHeader(out, start);
    }

    public static void handlePayload(Object payload) {
    }
}
