package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Reply of CreateAlbum. Only the id of the new album comes back; the editor fills in the rest of
 * the album itself.
 */
public class CreateAlbumResponse implements MambaModel {

    /**
     * 0 when the reply has no "createdAlbumId".
     */
    public int createdAlbumId;

    public CreateAlbumResponse() {
    }

    private CreateAlbumResponse(Parcel in) {
        createdAlbumId = in.readInt();
    }

    public static final Parcelable.Creator<CreateAlbumResponse> CREATOR = new Parcelable.Creator<CreateAlbumResponse>() {
        @Override
        public CreateAlbumResponse createFromParcel(Parcel source) {
            return new CreateAlbumResponse(source);
        }

        @Override
        public CreateAlbumResponse[] newArray(int size) {
            return new CreateAlbumResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        createdAlbumId = json.optInt("createdAlbumId");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(createdAlbumId);
    }
}
