package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.PhotolineParticipant;

/**
 * One poll of the photoline: the participants, newest first, with the user's balance. The parcel
 * order is accountBalance, placeCode, participants.
 */
public class PhotolineResponse implements MambaModel {

    /** The user's account balance at the time of the reply. */
    public double accountBalance;

    /** Place code to pass on when a participant's profile is opened. */
    public int placeCode;

    /** Never null. Callers may remove entries from it. */
    public ArrayList<PhotolineParticipant> participants = new ArrayList<PhotolineParticipant>();

    public PhotolineResponse() {
    }

    private PhotolineResponse(Parcel in) {
        accountBalance = in.readDouble();
        placeCode = in.readInt();
        in.readList(participants, PhotolineParticipant.class.getClassLoader());
    }

    public static final Parcelable.Creator<PhotolineResponse> CREATOR = new Parcelable.Creator<PhotolineResponse>() {
        @Override
        public PhotolineResponse createFromParcel(Parcel source) {
            return new PhotolineResponse(source);
        }

        @Override
        public PhotolineResponse[] newArray(int size) {
            return new PhotolineResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        accountBalance = json.optDouble("accountBalance", 0);
        placeCode = json.optInt("placeCode");

        // The list is replaced, so a second extract does not duplicate participants.
        participants = new ArrayList<PhotolineParticipant>();
        JSONArray participantsArray = json.optJSONArray("participants");
        if (participantsArray != null) {
            for (int i = 0; i < participantsArray.length(); i++) {
                PhotolineParticipant participant = new PhotolineParticipant();
                participant.extract(participantsArray.getJSONObject(i));
                participants.add(participant);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(accountBalance);
        dest.writeInt(placeCode);
        dest.writeList(participants);
    }
}
