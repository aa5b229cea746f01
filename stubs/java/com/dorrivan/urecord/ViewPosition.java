package com.dorrivan.urecord;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the maker's screen-recorder data class: where a launched tool's window goes
 * (the launcher's name, position and size), sent to the tool app as a Parcelable extra.
 */
public class ViewPosition implements Parcelable {
    private final String name;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ViewPosition(String name, int x, int y, int width, int height) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    protected ViewPosition(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    public static final Creator<ViewPosition> CREATOR = new Creator<ViewPosition>() {
        @Override
        public ViewPosition createFromParcel(Parcel in) {
            return new ViewPosition(in);
        }

        @Override
        public ViewPosition[] newArray(int size) {
            return new ViewPosition[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ViewPosition{name='" + name + "', x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + '}';
    }
}
