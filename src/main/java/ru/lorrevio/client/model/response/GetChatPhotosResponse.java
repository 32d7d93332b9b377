/*
 * Chat photo picker data: auth flag, two photo limits and an optional login profile, short profile
 * and album, read from JSON by extract and moved through a Parcel. writeToParcel and the Parcel
 * constructor share one order, three ints then three parcelables, and must be changed together.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.MambaShortAnketa;
import ru.lorrevio.client.model.OauthProfileLogin;

public class GetChatPhotosResponse implements MambaModel {

    /**
     * These stay null unless the matching key is present in the parsed JSON.
     */
    public OauthProfileLogin profile;
    public MambaShortAnketa anketa;

    public boolean isAuth;
    public Album album;

    public int maxPhotosMessage;
    public int maxPhotosInAlbum;

    public GetChatPhotosResponse() {}

    public GetChatPhotosResponse(Parcel in) {
        // Only 1 reads back as true, matching the 1 or 0 that writeToParcel writes.
        isAuth = in.readInt() == 1;
        maxPhotosMessage = in.readInt();
        maxPhotosInAlbum = in.readInt();
        profile = in.readParcelable(OauthProfileLogin.class.getClassLoader());
        anketa = in.readParcelable(MambaShortAnketa.class.getClassLoader());
        album = in.readParcelable(Album.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetChatPhotosResponse> CREATOR = new Parcelable.Creator<GetChatPhotosResponse>() {
        @Override
        public GetChatPhotosResponse createFromParcel(Parcel source) {
            return new GetChatPhotosResponse(source);
        }

        @Override
        public GetChatPhotosResponse[] newArray(int size) {
            return new GetChatPhotosResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAuth ? 1 : 0);
        dest.writeInt(maxPhotosMessage);
        dest.writeInt(maxPhotosInAlbum);
        // A null parcelable is written as a null marker and read back as null, so absent parts
        // survive the round trip.
        dest.writeParcelable(profile, flags);
        dest.writeParcelable(anketa, flags);
        dest.writeParcelable(album, flags);
    }

    @Override
    public void extract(final JSONObject jsonObject) throws JSONException {

        isAuth = jsonObject.optBoolean("isAuth");
        // optInt returns 0 for a missing or non-number value, so 0 can mean either no limit sent
        // or a real zero.
        maxPhotosMessage = jsonObject.optInt("maxPhotosMessage");
        maxPhotosInAlbum = jsonObject.optInt("maxPhotosInAlbum");

        // Each nested object is built fresh, replacing any earlier one; a key present with a
        // non-object value throws JSONException.
        if (jsonObject.has("profile")) {
            final JSONObject jsonProfile = jsonObject.getJSONObject("profile");
            profile = new OauthProfileLogin();
            profile.extract(jsonProfile);
        }

        if (jsonObject.has("anketa")) {
            final JSONObject jsonAnketa = jsonObject.getJSONObject("anketa");
            anketa = new MambaShortAnketa();
            anketa.extract(jsonAnketa);
        }

        if (jsonObject.has("album")) {
            final JSONObject jsonAlbum = jsonObject.getJSONObject("album");
            album = new Album();
            album.extract(jsonAlbum);
        }
    }
}
