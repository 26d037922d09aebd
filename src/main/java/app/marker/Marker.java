/*
 * An immutable label with an x and y offset that can be passed between Android components through
 * Parcelable.
 */
package app.marker;

import android.os.Parcel;
import android.os.Parcelable;

public class Marker implements Parcelable {
    private final String label;
    private final float offsetX;
    private final float offsetY;

    /**
     * Reads the fields in the exact order writeToParcel writes them: label, offsetX, offsetY.
     * Changing one side without the other would assign values to the wrong fields.
     */
    protected Marker(Parcel in) {
        label = in.readString();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
    }

    public Marker(String label, float offsetX, float offsetY) {
        this.label = label;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public String getLabel() {
        return label;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, which is why it is public
     * and static even though nothing here references it.
     */
    @SuppressWarnings("unused")
    public static final Creator<Marker> CREATOR = new Creator<Marker>() {
        @Override
        public Marker createFromParcel(Parcel in) {
            return new Marker(in);
        }

        @Override
        public Marker[] newArray(int size) {
            return new Marker[size];
        }
    };
}
