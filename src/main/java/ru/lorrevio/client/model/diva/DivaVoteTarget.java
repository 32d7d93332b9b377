/*
 * Describes one contest photo to vote on, with its owner's name, age, country and city, plus the
 * user's vote for it and the votes left today. extract fills it from JSON, while writeToParcel and
 * the private parcel constructor carry it between components. The parcel has no field names, so
 * both sides must keep the same sequence of strings and ints.
 */
package ru.lorrevio.client.model.diva;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Фотография для голосования в фотоконкурсе вместе с данными участницы. Тот же класс описывает
 * последнюю оценённую фотографию: тогда votedRating хранит поставленную оценку.
 */
public class DivaVoteTarget implements MambaModel {

    public String photoId;
    public String photoUrl;

    public String participantName;
    public int participantAge;
    public String participantCountry;
    public String participantCity;

    /**
     * Оценка, которую пользователь поставил этой фотографии
     */
    public int votedRating;
    /**
     * Сколько голосов у пользователя осталось на сегодня
     */
    public int votesLeftToday;

    /**
     * Leaves every string null and every int 0 until extract or the parcel constructor fills them.
     */
    public DivaVoteTarget() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private DivaVoteTarget(Parcel source) {
        // The order is photo id, url, name, age, country, city, voted rating, then votes left. Any
        // change here must be made in writeToParcel as well.
        photoId = source.readString();
        photoUrl = source.readString();
        participantName = source.readString();
        participantAge = source.readInt();
        participantCountry = source.readString();
        participantCity = source.readString();
        votedRating = source.readInt();
        votesLeftToday = source.readInt();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give 0 or an empty string instead of failing.
        photoId = data.optString("photoId");
        photoUrl = data.optString("photoUrl");
        participantName = data.optString("participantName");
        participantAge = data.optInt("participantAge");
        participantCountry = data.optString("participantCountry");
        participantCity = data.optString("participantCity");
        votedRating = data.optInt("votedRating");
        votesLeftToday = data.optInt("votesLeftToday");
    }

    @Override
    public String toString() {
        // participantCountry and participantCity are left out, so two targets that differ only in
        // location print the same.
        return "DivaVoteTarget{" +
                "photoId='" + photoId + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", participantName='" + participantName + '\'' +
                ", participantAge=" + participantAge +
                ", votedRating=" + votedRating +
                ", votesLeftToday=" + votesLeftToday +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also encodes null, so a target made with the no-arg constructor and never
        // extracted can still be parcelled.
        dest.writeString(photoId);
        dest.writeString(photoUrl);
        dest.writeString(participantName);
        dest.writeInt(participantAge);
        dest.writeString(participantCountry);
        dest.writeString(participantCity);
        dest.writeInt(votedRating);
        dest.writeInt(votesLeftToday);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild a DivaVoteTarget from a Parcel.
     */
    public static final Parcelable.Creator<DivaVoteTarget> CREATOR = new Parcelable.Creator<DivaVoteTarget>() {
        @Override
        public DivaVoteTarget createFromParcel(Parcel source) {
            return new DivaVoteTarget(source);
        }

        @Override
        public DivaVoteTarget[] newArray(int size) {
            return new DivaVoteTarget[size];
        }
    };
}
