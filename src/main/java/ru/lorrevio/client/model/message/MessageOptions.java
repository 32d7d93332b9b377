/*
 * Collects the optional payload of a message: user and image references, comment, coordinates,
 * titles, album and approval flags, a list of attached photos and an optional sticker. It is
 * filled from JSON by extract, where each photo is parsed into a MessagePhoto. It is also restored
 * from a Parcel written by writeToParcel in the same field order, with photos as a list and the
 * sticker as a nested Parcelable.
 */
package ru.lorrevio.client.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.util.LogHelper;

public class MessageOptions implements MambaModel {

    private static final long serialVersionUID = 1792515180943675025L;

    private static final String TAG = "MessageOptions";

    public Sticker sticker;

    public String url;

    public long userId;

    public String imageName;

    public String comment;

    public double lat;

    public double lng;

    public String title;

    public String squareUrl;

    public String albumId;

    public boolean needApprove;

    public boolean isApproved;

    /**
     * Starts empty with room for five entries; both extract and the Parcel constructor add to it
     * rather than replace it.
     */
    public List<MessagePhoto> photos = new ArrayList<MessagePhoto>(5);

    public MessageOptions() {
    }

    /**
     * Only reachable through CREATOR; the read order must match writeToParcel exactly, ending with
     * the photo list and then the sticker.
     */
    private MessageOptions(final Parcel in) {
        userId = in.readLong();
        imageName = in.readString();
        comment = in.readString();
        url = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        title = in.readString();
        squareUrl = in.readString();
        albumId = in.readString();
        needApprove = (in.readInt() == 1);
        isApproved = (in.readInt() == 1);
        // A NullPointerException while reading the photo list is logged and swallowed, so the
        // sticker is still read afterwards.
        try{
            if(photos == null)
                photos = new ArrayList<MessagePhoto>(5);
            in.readList(photos, MessagePhoto.class.getClassLoader());
        }catch(NullPointerException e){
            LogHelper.w(TAG, "error parsing photo", e);
        }
        sticker = (Sticker)in.readParcelable(Sticker.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(imageName);
        dest.writeString(comment);
        dest.writeString(url);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(title);
        dest.writeString(squareUrl);
        dest.writeString(albumId);
        dest.writeInt(needApprove ? 1 : 0);
        dest.writeInt(isApproved ? 1 : 0);
        dest.writeList(photos);
        // The sticker is written with flags 0 whatever flags were passed in.
        dest.writeParcelable(sticker, 0);
    }

    @Override
    public void extract(final JSONObject jsonObject) throws JSONException {
        url = jsonObject.optString("url");
        userId = jsonObject.optLong("userId");
        imageName = jsonObject.optString("imageName");
        comment = jsonObject.optString("comment");
        // A missing lat or lng becomes NaN, since optDouble without a fallback returns NaN; other
        // missing strings become empty and booleans false.
        lat = jsonObject.optDouble("lat");
        lng = jsonObject.optDouble("lng");
        title = jsonObject.optString("title");
        squareUrl = jsonObject.optString("squareUrl");
        albumId = jsonObject.optString("albumId");
        needApprove = jsonObject.optBoolean("needApprove");
        isApproved = jsonObject.optBoolean("isApproved");

        if (jsonObject.has("photos")) {
            final JSONArray photosArray = jsonObject.getJSONArray("photos");

            final int size = photosArray.length();
            for (int i = 0; i < size; i++) {
                // Each photo is parsed on its own, so a malformed entry is logged and skipped
                // while the rest are still added.
                try{
                    final JSONObject photoJson = photosArray.getJSONObject(i);
                    final MessagePhoto photo = new MessagePhoto();
                    photo.extract(photoJson);
                    photos.add(photo);
                }catch(Exception e){
                    LogHelper.e(TAG, "extract", e);
                }
            }
        }
        // The sticker is replaced only when the key is present; otherwise it keeps its current
        // value, which is null on a fresh instance.
        if(jsonObject.has("sticker")) {
            sticker = new Sticker();
            sticker.extract(jsonObject.getJSONObject("sticker"));
        }
    }

    public static final Parcelable.Creator<MessageOptions> CREATOR = new Parcelable.Creator<MessageOptions>() {
        public MessageOptions createFromParcel(Parcel in) {
            return new MessageOptions(in);
        }

        public MessageOptions[] newArray(int size) {
            return new MessageOptions[size];
        }
    };
}
