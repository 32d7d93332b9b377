package ru.lorrevio.client.model.question;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Ответ на вопрос анкеты: название вопроса и либо одно значение (value), либо список значений
 * (values).
 */
public class ProfileQuestionGroupField implements MambaModel {

    public String name;
    public String value;
    /**
     * Starts empty and is never set to null here, so callers may read it without a null check.
     */
    public List<String> values = new ArrayList<>();

    public ProfileQuestionGroupField() {
    }

    /**
     * Reads name, value, then the values list, mirroring writeToParcel.
     */
    private ProfileQuestionGroupField(Parcel in) {
        name = in.readString();
        value = in.readString();
        in.readStringList(values);
    }

    /**
     * ProfileQuestionGroup hands over null for an entry that is not an object; such a field
     * stays empty.
     */
    @Override
    public void extract(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        name = json.optString("name");
        value = json.optString("value");

        // The list is replaced, so a second extract does not duplicate values.
        values = new ArrayList<>();
        JSONArray valuesArr = json.optJSONArray("values");
        if (valuesArr != null) {
            for (int i = 0, size = valuesArr.length(); i < size; i++) {
                values.add(valuesArr.optString(i));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeStringList(values);
    }

    public static final Parcelable.Creator<ProfileQuestionGroupField> CREATOR =
            new Parcelable.Creator<ProfileQuestionGroupField>() {
                @Override public ProfileQuestionGroupField createFromParcel(Parcel in) {
                    return new ProfileQuestionGroupField(in);
                }
                @Override public ProfileQuestionGroupField[] newArray(int size) {
                    return new ProfileQuestionGroupField[size];
                }
            };
}
