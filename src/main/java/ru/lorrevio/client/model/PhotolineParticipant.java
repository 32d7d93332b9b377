package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Участник фотоленты: кто попал на ленту, с какой фотографией и приветствием
 */
public class PhotolineParticipant implements MambaModel {

    /**
     * Номер записи на ленте; у более новых записей он больше
     */
    public int lid;
    /**
     * Идентификатор пользователя
     */
    public int id;
    public String name;
    public int age;
    /**
     * Ссылка на фотографию
     */
    public String photo;
    /**
     * Приветствие участника, может содержать html
     */
    public String greeting;

    public PhotolineParticipant() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private PhotolineParticipant(Parcel source) {
        lid = source.readInt();
        id = source.readInt();
        name = source.readString();
        age = source.readInt();
        photo = source.readString();
        greeting = source.readString();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give 0 or an empty string instead of failing.
        lid = data.optInt("lid");
        id = data.optInt("id");
        name = data.optString("name");
        age = data.optInt("age");
        photo = data.optString("photo");
        greeting = data.optString("greeting");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lid);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(photo);
        dest.writeString(greeting);
    }

    public static final Parcelable.Creator<PhotolineParticipant> CREATOR = new Parcelable.Creator<PhotolineParticipant>() {
        @Override
        public PhotolineParticipant createFromParcel(Parcel source) {
            return new PhotolineParticipant(source);
        }

        @Override
        public PhotolineParticipant[] newArray(int size) {
            return new PhotolineParticipant[size];
        }
    };
}
