package ru.lorrevio.client.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Модель данных api: заполняется из JSON-ответа сервера и передаётся между экранами как Parcelable.
 */
public interface MambaModel extends Parcelable {

    /**
     * Заполняет модель из JSON-объекта ответа.
     */
    void extract(JSONObject data) throws JSONException;
}
