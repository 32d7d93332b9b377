package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.lorrevio.client.model.message.MessageFolder;

/**
 * The user's message folders in the order the server lists them. LoadFoldersMethod parses the
 * reply and fills the list itself.
 */
public class FoldersResponse implements Parcelable {

    /**
     * Never null. The parcel constructor reads into this list.
     */
    public ArrayList<MessageFolder> folders = new ArrayList<MessageFolder>();

    public FoldersResponse() {
    }

    private FoldersResponse(Parcel in) {
        in.readTypedList(folders, MessageFolder.CREATOR);
    }

    public static final Parcelable.Creator<FoldersResponse> CREATOR = new Parcelable.Creator<FoldersResponse>() {
        @Override
        public FoldersResponse createFromParcel(Parcel source) {
            return new FoldersResponse(source);
        }

        @Override
        public FoldersResponse[] newArray(int size) {
            return new FoldersResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(folders);
    }
}
