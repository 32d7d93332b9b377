package ru.lorrevio.client.model.diva;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Фотография из топа фотоконкурса. Профиль участницы приходит в ответе отдельно и
 * подставляется по anketaId.
 */
public class DivaPhoto implements MambaModel {

    /**
     * Анкета владелицы фотографии, ключ для поиска её профиля в ответе
     */
    public int anketaId;
    public String url;
    /**
     * Средняя оценка фотографии
     */
    public double rating;
    /**
     * Профиль участницы; null, пока его не подставили
     */
    public DivaProfile profile;
    /**
     * Элемент-заглушка в конце списка, а не настоящая фотография; с сервера не приходит
     */
    public boolean dummy;

    public DivaPhoto() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private DivaPhoto(Parcel source) {
        anketaId = source.readInt();
        url = source.readString();
        rating = source.readDouble();
        profile = source.readParcelable(DivaProfile.class.getClassLoader());
        dummy = source.readInt() == 1;
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give 0 or an empty string. profile and dummy are not part of the photo
        // JSON and stay as they are.
        anketaId = data.optInt("anketaId");
        url = data.optString("url");
        rating = data.optDouble("rating", 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(anketaId);
        dest.writeString(url);
        dest.writeDouble(rating);
        dest.writeParcelable(profile, flags);
        dest.writeInt(dummy ? 1 : 0);
    }

    public static final Parcelable.Creator<DivaPhoto> CREATOR = new Parcelable.Creator<DivaPhoto>() {
        @Override
        public DivaPhoto createFromParcel(Parcel source) {
            return new DivaPhoto(source);
        }

        @Override
        public DivaPhoto[] newArray(int size) {
            return new DivaPhoto[size];
        }
    };
}
