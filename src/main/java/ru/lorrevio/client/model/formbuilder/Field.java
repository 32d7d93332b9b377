/*
 * Models a single form input read from JSON. extract sets the input type first and filters the
 * variants using that type. It then decodes the value key into whichever of booleanValue,
 * stringValue, intValue or intArrayValue matches its JSON type. writeToParcel and the private
 * Parcel constructor move all fields in one fixed order, with the input type stored as its enum
 * ordinal.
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
 * Поле анкеты
 */
@SuppressWarnings("unused")
public class Field implements MambaModel {
    /**
     * Тип инпута
     */
    public InputType inputType;
    /**
     * Название инпута
     */
    public String name;
    /**
     * Описание инпута
     */
    @SerializedName("desc")
    public String description;
    /**
     * Поле
     */
    @SerializedName("field")
    public String formField;
    /**
     * Активно ли поле
     */
    public boolean enable;
    /**
     * Минимальное значение (только для RANGE)
     */
    public int min;
    /**
     * Максимальное значение (только для RANGE)
     */
    public int max;
    /**
     * Шаг (только для RANGE)
     */
    public int step;
    /**
     * Доступные варианты для selectbox-подобных элементов
     */
    public List<Variant> variants = new ArrayList<>();
    /**
     * Значение boolean
     */
    public boolean booleanValue;
    /**
     * Значение string
     */
    public String stringValue;
    /**
     * Значение int[]
     */
    public int[] intArrayValue = new int[2];
    /**
     * Уровень поля
     */
    public String level;

    /**
     * Стартовая дата
     */
    public String startDate;
    /**
     * Конечная дата
     */
    public String endDate;
    /**
     * Ошибка ввода данных
     */
    public String error;

    /**
     * Значение int
     */
    public int intValue;

    private static final String VALUE_KEY = "value";

    public Field() {}

    @Override
    public void extract(JSONObject json) throws JSONException {
        // optString gives an empty string for a missing key, and Enum.valueOf throws
        // IllegalArgumentException for that or for any name that does not match a constant
        // exactly. inputType must therefore be present and spelled exactly as an InputType
        // constant.
        inputType = InputType.valueOf(json.optString("inputType"));
        name = json.optString("name");
        description = json.optString("desc");
        formField = json.optString("field");
        enable = json.optBoolean("enable");
        min = json.optInt("min");
        max = json.optInt("max");
        step = json.optInt("step");

        // Both a missing key and an explicit JSON null skip the variants and leave the list empty.
        if(json.has("variants") && json.get("variants") != JSONObject.NULL) {
            JSONArray variantsArr = json.getJSONArray("variants");
            for (int i = 0, size = variantsArr.length(); i < size; i++) {
                Variant v = new Variant();
                v.extract(variantsArr.getJSONObject(i));
                //пункт other оставляем только для GeoSelect
                if(!v.key.equalsIgnoreCase("other") || inputType == InputType.GeoSelect) {
                    variants.add(v);
                }
            }
        }

        extractValueField(json);



        level = json.optString("level");

        startDate = json.optString("startDate");
        endDate = json.optString("endDate");
        error = json.optString("error");

    }

    private void extractValueField(JSONObject json) throws JSONException {
        if(!json.has(VALUE_KEY)) {
            return;
        }

        // Only one branch runs, picked by the runtime type org.json gave the value. Anything else,
        // such as JSON null or a fractional number, leaves every value field at its default.
        if(json.get(VALUE_KEY) instanceof Boolean) {
            booleanValue = json.optBoolean(VALUE_KEY);
        } else if (json.get(VALUE_KEY) instanceof String) {
            stringValue = json.optString(VALUE_KEY);
        } else if (json.get(VALUE_KEY) instanceof Integer) {
            intValue = json.optInt(VALUE_KEY);
        } else if (json.get(VALUE_KEY) instanceof JSONArray) {
            JSONArray intArr = json.getJSONArray(VALUE_KEY);
            int size = intArr.length();
            // An array fills intArrayValue only when its length is exactly 2. For example, [18,
            // 30] sets both slots, while [18] or [18, 30, 40] leaves them unchanged.
            if (size == intArrayValue.length) {
                for (int i = 0; i < size; i++) {
                    // optInt gives 0 for an element that is not a number.
                    intArrayValue[i] = intArr.optInt(i);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Field(Parcel source) {
        // this() runs the field initializers, so variants and the two-slot intArrayValue exist
        // before readList and readIntArray fill them in place.
        this();
        // The ordinal is an index into InputType.values(), so writer and reader must agree on the
        // constant order. Every later read follows writeToParcel's sequence exactly.
        inputType = InputType.values()[source.readInt()];
        name = source.readString();
        description = source.readString();
        formField = source.readString();
        enable = source.readInt() == 1;
        min = source.readInt();
        max = source.readInt();
        step = source.readInt();
        source.readList(variants, Variant.class.getClassLoader());
        booleanValue = source.readInt() == 1;
        stringValue = source.readString();
        // readIntArray requires the stored length to equal this array's length of 2. That holds
        // because writeToParcel writes this same two-slot array.
        source.readIntArray(intArrayValue);
        level = source.readString();
        startDate = source.readString();
        endDate = source.readString();
        error = source.readString();
        intValue = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // inputType must be non-null here, since its ordinal is taken directly.
        dest.writeInt(inputType.ordinal());
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(formField);
        dest.writeInt(enable ? 1 : 0);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(step);
        dest.writeList(variants);
        dest.writeInt(booleanValue ? 1: 0);
        dest.writeString(stringValue);
        dest.writeIntArray(intArrayValue);
        dest.writeString(level);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(error);
        dest.writeInt(intValue);
    }

    public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel source) {
            return new Field(source);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    /**
     * True when error is neither null nor empty.
     */
    public boolean hasError() {
        return !TextUtils.isEmpty(error);
    }
}
