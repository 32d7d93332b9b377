package ru.lorrevio.client.model.response.v5;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * The user's earlier complaint about an entity, if there is one.
 */
public class GetComplaintResponse implements MambaModel {

    /**
     * Null when the user has not complained yet, which is when a new complaint may be made.
     */
    public Complaint complaint;

    public GetComplaintResponse() {
    }

    public GetComplaintResponse(Parcel parcel) {
        this.complaint = parcel.readParcelable(Complaint.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetComplaintResponse> CREATOR = new Parcelable.Creator<GetComplaintResponse>() {
        @Override
        public GetComplaintResponse createFromParcel(Parcel source) {
            return new GetComplaintResponse(source);
        }

        @Override
        public GetComplaintResponse[] newArray(int size) {
            return new GetComplaintResponse[size];
        }
    };

    @Override
    public void extract(JSONObject jobj) throws JSONException {
        // A missing key and a JSON null both mean no complaint.
        JSONObject complaintJson = jobj.optJSONObject("complaint");
        if (complaintJson != null) {
            this.complaint = new Complaint();
            this.complaint.extract(complaintJson);
        } else {
            this.complaint = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(complaint, flags);
    }
}
