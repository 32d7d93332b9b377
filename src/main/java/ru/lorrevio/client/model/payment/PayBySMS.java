/*
 * Describes paying by text message: a day count, a mode, a number, a code, a default cost and a
 * list of CellularOperator entries with per-operator costs. extract builds each operator directly
 * from its JSON element. The parcel form writes the list with writeList, so CellularOperator's
 * CREATOR restores it.
 */
package ru.lorrevio.client.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class PayBySMS implements MambaModel {

    public int days;
    public String mode;
    public String number;
    public String costDefault;
    public String code;
    public List<CellularOperator> operators = new ArrayList<CellularOperator>();

    public PayBySMS() {}

    /**
     * Reads code before costDefault, the order writeToParcel uses, even though the fields are
     * declared the other way round.
     */
    private PayBySMS(Parcel in) {
        days = in.readInt();
        mode = in.readString();
        number = in.readString();
        code = in.readString();
        costDefault = in.readString();
        in.readList(operators, CellularOperator.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(days);
        dest.writeString(mode);
        dest.writeString(number);
        dest.writeString(code);
        dest.writeString(costDefault);
        dest.writeList(operators);
    }

    public static final Parcelable.Creator<PayBySMS> CREATOR = new Parcelable.Creator<PayBySMS>() {
        @Override
        public PayBySMS createFromParcel(Parcel in) {
            return new PayBySMS(in);
        }

        @Override
        public PayBySMS[] newArray(int size) {
            return new PayBySMS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        days = json.optInt("days");
        mode = json.optString("mode");
        code = json.optString("code");
        number = json.optString("number");
        costDefault = json.optString("costDefault");
        // Unlike the scalar keys, "operators" must hold an array when present, because
        // getJSONArray throws otherwise. getJSONObject also throws on any element that is not an
        // object.
        if (json.has("operators")) {
            JSONArray operArray = json.getJSONArray("operators");
            int len = operArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = operArray.getJSONObject(i);
                CellularOperator oper = new CellularOperator();
                oper.name = obj.optString("name");
                oper.cost = obj.optString("cost");
                // Operators are appended without clearing the list, so calling extract twice on
                // one instance duplicates every operator.
                operators.add(oper);
            }
        }
    }
}
