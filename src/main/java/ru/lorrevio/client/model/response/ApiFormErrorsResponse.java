package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form errors of a reply: the "errors" object, field name to message. AbstractMambaAPIMethod
 * fills the map itself and broadcasts it under FORM_ERROR.
 */
public class ApiFormErrorsResponse implements Parcelable {

    /**
     * Keeps the order of the reply, so errors show up as the server listed them.
     */
    public final Map<String, String> errors = new LinkedHashMap<String, String>();

    public ApiFormErrorsResponse() {
    }

    /**
     * Reads the count, then that many key and message pairs, as writeToParcel writes them.
     */
    private ApiFormErrorsResponse(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            String message = in.readString();
            errors.put(key, message);
        }
    }

    public static final Parcelable.Creator<ApiFormErrorsResponse> CREATOR = new Parcelable.Creator<ApiFormErrorsResponse>() {
        @Override
        public ApiFormErrorsResponse createFromParcel(Parcel source) {
            return new ApiFormErrorsResponse(source);
        }

        @Override
        public ApiFormErrorsResponse[] newArray(int size) {
            return new ApiFormErrorsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errors.size());
        for (Map.Entry<String, String> entry : errors.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
