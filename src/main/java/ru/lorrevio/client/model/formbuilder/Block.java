/*
 * Models one block of form fields read from JSON. extract copies the name and VIP flag, builds a
 * Field for each entry of the fields array, and then reads the block's own field, description and
 * error. Parcelling writes these values in the order name, flag, fields list, field, description,
 * error, and the private Parcel constructor reads them back in that same order.
 */
package ru.lorrevio.client.model.formbuilder;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Блок полей анкеты
 */
public class Block implements MambaModel {
    /**
     * Название блока
     */
    public String name;
    /**
     * Отображать ли на анкете пользователя признак VIP-статуса
     */
    @SerializedName("showVipStatus")
    public boolean showVIPStatus = false;
    /**
     * Поля блока
     */
    public List<Field> fields = new ArrayList<>();

    /**
     * Ошибка при вводе данных
     */
    public String error;

    /**
     * Идентификатор поля
     */
    public String field;

    /**
     * Описание поля
     */
    @SerializedName("desc")
    public String description;

    @Override
    public void extract(JSONObject json) throws JSONException {
        name = json.optString("name");
        showVIPStatus = json.optBoolean("showVipStatus");

        // With no fields key the method returns here, so field, description and error are read
        // only when fields is present.
        if(!json.has("fields")) {
            return;
        }
        // getJSONArray throws JSONException if fields exists but is not an array, for example JSON
        // null, and each Field's extract can throw as well.
        JSONArray fieldsArr = json.getJSONArray("fields");
        for(int i = 0, size = fieldsArr.length(); i < size; i++) {
            Field f = new Field();
            f.extract(fieldsArr.getJSONObject(i));
            // Fields are appended, so calling extract twice on one Block keeps the first call's
            // entries.
            fields.add(f);

        }

        field = json.optString("field");
        description = json.optString("desc");
        error = json.optString("error");
    }

    public boolean hasError () {
        return !TextUtils.isEmpty(error);
    }

    @SuppressWarnings("unchecked")
    private Block(Parcel parcel) {
        name = parcel.readString();
        showVIPStatus = parcel.readInt() == 1;
        // readArrayList needs Field's class loader to rebuild each Field through its CREATOR, and
        // it returns a new list that replaces the initial empty one.
        fields = parcel.readArrayList(Field.class.getClassLoader());
        field = parcel.readString();
        description = parcel.readString();
        error = parcel.readString();
    }

    public Block() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(showVIPStatus ? 1 : 0);
        dest.writeList(fields);
        dest.writeString(field);
        dest.writeString(description);
        dest.writeString(error);
    }

    public static final Parcelable.Creator<Block> CREATOR = new Parcelable.Creator<Block>() {
        @Override
        public Block createFromParcel(Parcel source) {
            return new Block(source);
        }

        @Override
        public Block[] newArray(int size) {
            return new Block[size];
        }
    };
}
