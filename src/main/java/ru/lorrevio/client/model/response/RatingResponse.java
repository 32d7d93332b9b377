/*
 * Parses a rating block from JSON: an id, its participant list and a placeCode. The same three
 * values pass through a Parcel in the order id, participants, placeCode, and the private
 * constructor reads them back in that order.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.RatingParticipant;

public class RatingResponse implements MambaModel {

    public int id;

    public ArrayList<RatingParticipant> participants = new ArrayList<>();

    public RatingResponse() {
    }

    private RatingResponse(Parcel parcel) {
        id = parcel.readInt();
        parcel.readList(participants, RatingParticipant.class.getClassLoader());
        placeCode = parcel.readInt();
    }

    public static final Parcelable.Creator<RatingResponse> CREATOR = new Parcelable.Creator<RatingResponse>() {
        public RatingResponse createFromParcel(Parcel parcel) {
            return new RatingResponse(parcel);
        }

        public RatingResponse[] newArray(int size) {
            return new RatingResponse[size];
        }
    };

    public int placeCode;

    @Override
    public void extract(JSONObject json) throws JSONException {
        // isNull is true both for an absent key and for an explicit JSON null. Either case leaves
        // id, participants and placeCode at their defaults, which are 0, an empty list and 0.
        if (!json.isNull("rating")) {
            JSONObject ratingObj = json.getJSONObject("rating");
            id = ratingObj.optInt("id");

            // Each participant is parsed by its own extract and appended after any entries the
            // list already holds.
            if(!ratingObj.isNull("participants")) {
                JSONArray participantsArray = ratingObj.getJSONArray("participants");

                for(int i = 0; i < participantsArray.length(); i++) {
                    JSONObject obj = participantsArray.getJSONObject(i);
                    RatingParticipant participant = new RatingParticipant();
                    participant.extract(obj);
                    participants.add(participant);
                }

                // placeCode is read from the top-level object, not from "rating", and only when
                // participants were present; without them it stays 0. getInt throws JSONException
                // if the key is missing.
                placeCode = json.getInt("placeCode");
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeList(participants);
        dest.writeInt(placeCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
