/*
 * Holds a named, typed group of question fields built from JSON by extract, and passes through a
 * Parcel in the order type, name, fields. The Parcel constructor and writeToParcel must keep that
 * order in step.
 */
package ru.lorrevio.client.model.question;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Группа полей для блока ответов
 */
public class ProfileQuestionGroup implements MambaModel {

    public String type;
    public String name;
    /**
     * Created empty so extract and the Parcel constructor can append straight into it.
     */
    public ArrayList<ProfileQuestionGroupField> fields = new ArrayList<>();

    @Override
    public void extract(JSONObject jsonObject) throws JSONException {

        // optString yields an empty string, not null, when a key is absent.
        name = jsonObject.optString("name");
        type = jsonObject.optString("type");

        final JSONArray jsonFields = jsonObject.optJSONArray("fields");
        // A missing or empty fields array leaves the list unchanged. Each call appends, so
        // extracting twice into the same object doubles the fields.
        if (null != jsonFields && jsonFields.length() > 0) {
            for (int i = 0, l = jsonFields.length(); i < l; i++) {
                JSONObject jsonField = jsonFields.optJSONObject(i);
                ProfileQuestionGroupField groupField = new ProfileQuestionGroupField();
                groupField.extract(jsonField);
                fields.add(groupField);
            }
        }

    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeList(fields);
    }

    public ProfileQuestionGroup() {}

    private ProfileQuestionGroup(Parcel in) {
        type = in.readString();
        name = in.readString();
        // readList fills the list already created by the field initializer, using the field
        // class's loader to rebuild each element.
        in.readList(fields, ProfileQuestionGroupField.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProfileQuestionGroup> CREATOR =
            new Parcelable.Creator<ProfileQuestionGroup>() {
                @Override public ProfileQuestionGroup createFromParcel(Parcel in) {
                    return new ProfileQuestionGroup(in);
                }
                @Override public ProfileQuestionGroup[] newArray(int size) {
                    return new ProfileQuestionGroup[size];
                }
            };
}
