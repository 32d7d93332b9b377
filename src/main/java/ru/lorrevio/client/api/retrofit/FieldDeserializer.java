/*
 * Deserializes a form-builder Field in two passes. First a fresh Gson fills it by reflection; then
 * the raw value element is re-read according to its JSON kind and copied into the matching typed
 * member.
 */
package ru.lorrevio.client.api.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.util.LogHelper;

public class FieldDeserializer implements JsonDeserializer<Field> {
    @Override
    public Field deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A new Gson instance is used instead of context, because the facade's Gson registers this
        // deserializer for Field and context would call back into it recursively.
        final Field field = new Gson().fromJson(json, Field.class);
        final JsonObject jObject = json.getAsJsonObject();

        if (jObject.has("value")) {
            if (jObject.get("value").isJsonArray()) {
                JsonArray array = jObject.getAsJsonArray("value");
                int count = array.size();
                // Numbers are copied only when the JSON array length equals the array the first
                // pass produced. For example, value [4, 7] sets intArrayValue[0] to 4 and [1] to 7
                // only if intArrayValue already has length 2; any other length leaves it
                // untouched.
                if (count == field.intArrayValue.length) {
                    for (int i = 0; i < count; i++) {
                        if (array.get(i).getAsJsonPrimitive().isNumber())
                            field.intArrayValue[i] = array.get(i).getAsInt();
                    }
                }
            }

            // A primitive value sets exactly one of stringValue, booleanValue or intValue, checked
            // in that order; for example, a quoted "5" goes to stringValue, not intValue.
            if (jObject.get("value").isJsonPrimitive()) {
                if (jObject.get("value").getAsJsonPrimitive().isString()) {
                    field.stringValue = jObject.get("value").getAsString();
                } else if (jObject.get("value").getAsJsonPrimitive().isBoolean()) {
                    field.booleanValue = jObject.get("value").getAsBoolean();
                } else if (jObject.get("value").getAsJsonPrimitive().isNumber()) {
                    // A NumberFormatException from getAsInt is only logged, and intValue keeps
                    // whatever the first pass gave it.
                    try {
                        field.intValue = jObject.get("value").getAsInt();
                    } catch (NumberFormatException e) {
                        LogHelper.e("FieldDeserializer", "error format to int", e);
                    }
                }
            }
        }

        return field;
    }
}
