/*
 * Reads one message folder from JSON and passes it through a Parcel. This covers its contacts, the
 * folder and status choices under "options", the counters, the name and the placeCode. extract
 * gathers the three lists into locals and assigns them to the fields only at the end.
 * writeToParcel and the Parcel constructor share the order totalCount, canBeDeleted, folderName,
 * unreadCount, placeCode, contacts, statuses, folders.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.StatusOptions;
import ru.lorrevio.client.model.message.FolderOptions;
import ru.lorrevio.client.model.message.MambaContact;

public class ShowFolderResponse implements MambaModel {

    public int totalCount;

    public boolean canBeDeleted;

    public String folderName;

    public int unreadCount;

    public int placeCode;

    public ArrayList<MambaContact> contacts = new ArrayList<>();

    public ArrayList<StatusOptions> statuses = new ArrayList<>();

    public ArrayList<FolderOptions> folders = new ArrayList<>();

    public ShowFolderResponse() {}

    private ShowFolderResponse(Parcel parcel) {
        this.totalCount = parcel.readInt();
        // canBeDeleted travels as an int, 1 for true and 0 for false.
        this.canBeDeleted = parcel.readInt() == 1;
        this.folderName = parcel.readString();
        this.unreadCount = parcel.readInt();
        this.placeCode = parcel.readInt();
        parcel.readList(contacts, MambaContact.class.getClassLoader());
        parcel.readList(statuses, StatusOptions.class.getClassLoader());
        parcel.readList(folders, FolderOptions.class.getClassLoader());
    }

    public static final Parcelable.Creator<ShowFolderResponse> CREATOR = new Parcelable.Creator<ShowFolderResponse>() {
        public ShowFolderResponse createFromParcel(Parcel parcel) {
            return new ShowFolderResponse(parcel);
        }

        public ShowFolderResponse[] newArray(int size) {
            return new ShowFolderResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(totalCount);
        parcel.writeInt(canBeDeleted ? 1 : 0);
        parcel.writeString(folderName);
        parcel.writeInt(unreadCount);
        parcel.writeInt(placeCode);
        parcel.writeList(contacts);
        parcel.writeList(statuses);
        parcel.writeList(folders);
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // "contacts" and "options" are required; getJSONArray and getJSONObject throw
        // JSONException when either is missing.
        JSONArray contactsArr = json.getJSONArray("contacts");
        ArrayList<MambaContact> contacts = new ArrayList<>();
        int chunkLength = contactsArr.length();

        for (int i = 0; i < chunkLength; i++) {
            MambaContact contact = new MambaContact();
            contact.extract(contactsArr.getJSONObject(i));
            contacts.add(contact);
        }

        ArrayList<FolderOptions> folders = new ArrayList<>();
        JSONObject options = json.getJSONObject("options");

        // "folders" inside options is optional, and a missing key leaves this list empty. Each
        // entry takes id, name and iconName through opt getters, so absent values become 0 or "".
        if (options.has("folders")) {
            JSONArray foldersArr = options.getJSONArray("folders");
            int optionsCount = foldersArr.length();

            for (int i = 0; i < optionsCount; i++) {
                JSONObject folderObj = foldersArr.getJSONObject(i);
                folders.add(new FolderOptions(folderObj.optInt("id"), folderObj.optString("name"), folderObj.optString("iconName")));
            }
        }

        ArrayList<StatusOptions> statuses = new ArrayList<>();

        // "status" is optional in the same way. Each entry keeps its "key" and "name", with "" for
        // an absent value.
        if (options.has("status")) {
            JSONArray statusesArr = options.getJSONArray("status");
            int statusesCount = statusesArr.length();

            for (int i = 0; i < statusesCount; i++) {
                JSONObject statusObj = statusesArr.getJSONObject(i);
                statuses.add(new StatusOptions(statusObj.optString("key"), statusObj.optString("name")));
            }
        }

        // The JSON key names differ from the fields: "canDeleted" feeds canBeDeleted, and "unread"
        // feeds unreadCount.
        totalCount = json.optInt("totalCount");
        canBeDeleted = json.optBoolean("canDeleted");
        unreadCount = json.optInt("unread");
        folderName = json.optString("name");
        // If "placeCode" is missing, getInt throws after the four fields above have been updated.
        // The lists below are not yet replaced, so the earlier contacts, folders and statuses
        // remain.
        placeCode = json.getInt("placeCode");

        // The lists are replaced here rather than appended to the fields. A repeated extract
        // therefore swaps out the earlier contents instead of adding to them.
        this.contacts = contacts;
        this.folders = folders;
        this.statuses = statuses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to Object.equals, so two instances are equal only when they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
}
