package ru.lorrevio.client.model.response.v5;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.PhotolineParticipant;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

/**
 * Reply to posting photos to the photoline. A form comes back only when the post failed (with its
 * errors); otherwise the reply lists the participants just published. The parcel order is
 * message, form, participants, publishedIds.
 */
public class RidePhotolineResponse implements MambaModel {

    public String message;

    /** Null when the photos were published. */
    public FormBuilder form;

    /** The participants just published. Never null. */
    public ArrayList<PhotolineParticipant> participants = new ArrayList<PhotolineParticipant>();

    /** The lids of participants, in the same order. Never null. */
    public ArrayList<Integer> publishedIds = new ArrayList<Integer>();

    public RidePhotolineResponse() {
    }

    private RidePhotolineResponse(Parcel in) {
        message = in.readString();
        form = in.readParcelable(FormBuilder.class.getClassLoader());
        in.readList(participants, PhotolineParticipant.class.getClassLoader());
        in.readList(publishedIds, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<RidePhotolineResponse> CREATOR = new Parcelable.Creator<RidePhotolineResponse>() {
        @Override
        public RidePhotolineResponse createFromParcel(Parcel source) {
            return new RidePhotolineResponse(source);
        }

        @Override
        public RidePhotolineResponse[] newArray(int size) {
            return new RidePhotolineResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        message = json.optString("message");

        form = null;
        if (json.has("formBuilder")) {
            // As in FormBuilderResponse, FormBuilder reads the whole reply, not the value under
            // "formBuilder".
            FormBuilder formBuilder = new FormBuilder();
            formBuilder.extract(json);
            form = formBuilder;
        }

        participants = new ArrayList<PhotolineParticipant>();
        publishedIds = new ArrayList<Integer>();
        JSONArray participantsArray = json.optJSONArray("participants");
        if (participantsArray != null) {
            for (int i = 0; i < participantsArray.length(); i++) {
                PhotolineParticipant participant = new PhotolineParticipant();
                participant.extract(participantsArray.getJSONObject(i));
                participants.add(participant);
                // The photoline skips these lids in later polls, since the caller already shows
                // them on top.
                publishedIds.add(participant.lid);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeParcelable(form, flags);
        dest.writeList(participants);
        dest.writeList(publishedIds);
    }
}
