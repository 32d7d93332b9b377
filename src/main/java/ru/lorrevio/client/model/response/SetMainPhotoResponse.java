/*
 * Holds a list of Photo objects, filled by extract from the "photos" array of a JSON reply. The
 * list moves through a Parcel as its only field, written with writeTypedList and read back with
 * readTypedList.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.Photo;

/**
 * The user's photos to choose the main one from.
 */
public class SetMainPhotoResponse implements MambaModel {

    /** Never null; empty when the user has no photos. */
    public ArrayList<Photo> photos = new ArrayList<Photo>();

    public SetMainPhotoResponse() {
    }

    private SetMainPhotoResponse(Parcel in) {
        // Reads into the list the field initializer already made, so a rebuilt object holds
        // exactly the parcelled photos.
        in.readTypedList(photos, Photo.CREATOR);
    }

    public static final Parcelable.Creator<SetMainPhotoResponse> CREATOR = new Parcelable.Creator<SetMainPhotoResponse>() {
        @Override
        public SetMainPhotoResponse createFromParcel(Parcel source) {
            return new SetMainPhotoResponse(source);
        }

        @Override
        public SetMainPhotoResponse[] newArray(int size) {
            return new SetMainPhotoResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        // The list is replaced, so a second extract does not duplicate photos.
        photos = new ArrayList<Photo>();
        // A missing or non-array "photos" gives null here, which leaves the list empty. An entry
        // that is not an object makes getJSONObject throw, stopping extract with photos filled
        // only up to that entry.
        JSONArray photosArray = json.optJSONArray("photos");
        if (photosArray != null) {
            for (int i = 0; i < photosArray.length(); i++) {
                Photo photo = new Photo();
                photo.extract(photosArray.getJSONObject(i));
                photos.add(photo);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
    }
}
