package ru.lorrevio.client.model.diva;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Период фотоконкурса, за который выдаются награды. Equality and hash use only start and end, so
 * a period built from those two values finds the same period in maps and sets.
 */
public class DivaAwardPeriod implements MambaModel {

    /**
     * Начало и конец периода в секундах
     */
    public long start;
    public long end;

    private boolean hasAwards;

    public DivaAwardPeriod() {
    }

    /**
     * Reads start, end, then the awards flag as 1 or 0, mirroring writeToParcel.
     */
    private DivaAwardPeriod(Parcel source) {
        start = source.readLong();
        end = source.readLong();
        hasAwards = source.readInt() == 1;
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        start = data.optLong("start");
        end = data.optLong("end");
        hasAwards = data.optBoolean("hasAwards");
    }

    /**
     * Есть ли у периода победительницы
     */
    public boolean hasAwards() {
        return hasAwards;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DivaAwardPeriod)) return false;

        DivaAwardPeriod period = (DivaAwardPeriod) o;
        return start == period.start && end == period.end;
    }

    @Override
    public int hashCode() {
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeInt(hasAwards ? 1 : 0);
    }

    public static final Parcelable.Creator<DivaAwardPeriod> CREATOR = new Parcelable.Creator<DivaAwardPeriod>() {
        @Override
        public DivaAwardPeriod createFromParcel(Parcel source) {
            return new DivaAwardPeriod(source);
        }

        @Override
        public DivaAwardPeriod[] newArray(int size) {
            return new DivaAwardPeriod[size];
        }
    };
}
