package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.MambaModel;

/**
 * A user's photo albums, each with its photos, and the id of the user they belong to.
 */
public class GetPhotosResponse implements MambaModel {

    private ArrayList<Album> albums = new ArrayList<Album>();

    /**
     * -1 when the reply does not name the user.
     */
    private int anketaId = -1;

    public GetPhotosResponse() {
    }

    private GetPhotosResponse(Parcel in) {
        in.readTypedList(albums, Album.CREATOR);
        anketaId = in.readInt();
    }

    public static final Parcelable.Creator<GetPhotosResponse> CREATOR = new Parcelable.Creator<GetPhotosResponse>() {
        @Override
        public GetPhotosResponse createFromParcel(Parcel source) {
            return new GetPhotosResponse(source);
        }

        @Override
        public GetPhotosResponse[] newArray(int size) {
            return new GetPhotosResponse[size];
        }
    };

    /**
     * Never null; empty when the user has no albums.
     */
    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public int getAnketaId() {
        return anketaId;
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        anketaId = json.optInt("anketaId", -1);

        // The list is replaced, so a second extract does not duplicate albums.
        albums = new ArrayList<Album>();
        JSONArray albumsArray = json.optJSONArray("albums");
        if (albumsArray != null) {
            for (int i = 0; i < albumsArray.length(); i++) {
                Album album = new Album();
                album.extract(albumsArray.getJSONObject(i));
                albums.add(album);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(albums);
        dest.writeInt(anketaId);
    }
}
