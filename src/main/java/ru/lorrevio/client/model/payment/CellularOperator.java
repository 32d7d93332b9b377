/*
 * Holds a cellular operator's name and its cost, both as strings. PayBySMS fills these fields
 * straight from JSON and carries the operator inside its list as a Parcelable. The parcel
 * constructor reads the two strings in the order writeToParcel writes them.
 */
package ru.lorrevio.client.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CellularOperator implements Parcelable {

    public String name;
    /**
     * Kept as the text optString returns, with no numeric parsing.
     */
    public String cost;

    public CellularOperator() {
    }

    private CellularOperator(Parcel in) {
        name = in.readString();
        cost = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cost);
    }

    public static final Creator<CellularOperator> CREATOR = new Creator<CellularOperator>() {
        @Override
        public CellularOperator createFromParcel(Parcel in) {
            return new CellularOperator(in);
        }

        @Override
        public CellularOperator[] newArray(int size) {
            return new CellularOperator[size];
        }
    };
}
