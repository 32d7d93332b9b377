package ru.lorrevio.client.util;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.api.ServerInfo;

/**
 * Разбор и построение JSON для api.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Объект по имени. The server sends an empty collection as "[]" instead of "{}", so anything
     * that is not an object (an array, null or a missing name) gives an empty object.
     */
    public static JSONObject getJSONObject(JSONObject json, String name) {
        final JSONObject object = json.optJSONObject(name);
        return object == null ? new JSONObject() : object;
    }

    /**
     * Тело POST-запроса api v5: the POST parameters as a JSON object, plus the common fields. A
     * nested Bundle becomes a nested object, arrays and lists become arrays.
     */
    public static JSONObject getJsonPostParam(Context ctx, Bundle params) throws JSONException {
        final JSONObject json = bundleToJson(params);
        addJsonParamCommonFields(ctx, json);
        return json;
    }

    /**
     * Добавляет общие поля запроса api v5: "langId" (the locale language) and "partnerId". Fields the
     * request already has are kept.
     */
    public static void addJsonParamCommonFields(Context ctx, JSONObject json) throws JSONException {
        if (!json.has(AbstractMambaAPIMethod.LANGID_PARAM_NAME)) {
            json.put(AbstractMambaAPIMethod.LANGID_PARAM_NAME,
                    ctx.getResources().getConfiguration().locale.getLanguage());
        }
        if (!json.has("partnerId")) {
            json.put("partnerId", ServerInfo.getInstance().getCurrentServer().getPartnerId());
        }
    }

    private static JSONObject bundleToJson(Bundle bundle) throws JSONException {
        final JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                json.put(key, toJsonValue(bundle.get(key)));
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Bundle) {
            return bundleToJson((Bundle) value);
        } else if (value instanceof Collection) {
            final JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        } else if (value.getClass().isArray()) {
            final JSONArray array = new JSONArray();
            final int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        } else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }
}
