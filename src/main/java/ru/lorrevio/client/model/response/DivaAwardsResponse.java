package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.diva.DivaAward;
import ru.lorrevio.client.model.diva.DivaAwardPeriod;

/**
 * Winners of the diva contest for one period, with the list of all periods. The parcel order is
 * awards, periods, currentPeriod.
 */
public class DivaAwardsResponse implements MambaModel {

    /** Winners of currentPeriod. */
    public ArrayList<DivaAward> awards = new ArrayList<DivaAward>();

    /** Every period the contest has had. */
    public ArrayList<DivaAwardPeriod> periods = new ArrayList<DivaAwardPeriod>();

    /**
     * The period the awards belong to: the one asked for by start_date and end_date, or the
     * latest one when the request named none. Null when the reply has no "currentPeriod".
     */
    public DivaAwardPeriod currentPeriod;

    public DivaAwardsResponse() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private DivaAwardsResponse(Parcel in) {
        in.readList(awards, DivaAward.class.getClassLoader());
        in.readList(periods, DivaAwardPeriod.class.getClassLoader());
        currentPeriod = in.readParcelable(DivaAwardPeriod.class.getClassLoader());
    }

    public static final Parcelable.Creator<DivaAwardsResponse> CREATOR = new Parcelable.Creator<DivaAwardsResponse>() {
        @Override
        public DivaAwardsResponse createFromParcel(Parcel source) {
            return new DivaAwardsResponse(source);
        }

        @Override
        public DivaAwardsResponse[] newArray(int size) {
            return new DivaAwardsResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Missing arrays give empty lists. A non-object entry throws and stops the extract.
        awards = new ArrayList<DivaAward>();
        JSONArray awardsArray = json.optJSONArray("awards");
        if (awardsArray != null) {
            for (int i = 0; i < awardsArray.length(); i++) {
                DivaAward award = new DivaAward();
                award.extract(awardsArray.getJSONObject(i));
                awards.add(award);
            }
        }

        periods = new ArrayList<DivaAwardPeriod>();
        JSONArray periodsArray = json.optJSONArray("periods");
        if (periodsArray != null) {
            for (int i = 0; i < periodsArray.length(); i++) {
                DivaAwardPeriod period = new DivaAwardPeriod();
                period.extract(periodsArray.getJSONObject(i));
                periods.add(period);
            }
        }

        currentPeriod = null;
        JSONObject currentJson = json.optJSONObject("currentPeriod");
        if (currentJson != null) {
            currentPeriod = new DivaAwardPeriod();
            currentPeriod.extract(currentJson);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(awards);
        dest.writeList(periods);
        dest.writeParcelable(currentPeriod, flags);
    }
}
