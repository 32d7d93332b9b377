package ru.lorrevio.client.api.retrofit;

import retrofit.mime.TypedString;

/**
 * A request body that is already JSON text. It is sent as is, labelled application/json.
 */
public class TypedJsonString extends TypedString {

    public TypedJsonString(String body) {
        super(body);
    }

    @Override
    public String mimeType() {
        return "application/json; charset=UTF-8";
    }
}
