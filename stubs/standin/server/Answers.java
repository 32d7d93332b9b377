/*
 * Stand-in for the answer shapes of the dating site's API server (see StandInServer): the fields
 * every answer carries (MambaResponseApi5), errors as the app reads them (AbstractMambaAPIMethod,
 * ApiErrorCode, ApiExceptionFactory) and the form-builder forms (model/formbuilder).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Builders of answer JSON.
 */
public final class Answers {

    /** ApiErrorCode.NONE */
    public static final int NO_ERROR = -1;

    private Answers() {
    }

    /** An answer without error: isAuth and errorCode -1 (MambaResponseApi5). */
    public static JsonObject ok(boolean isAuth) {
        JsonObject json = new JsonObject();
        json.addProperty("isAuth", isAuth);
        json.addProperty("errorCode", NO_ERROR);
        return json;
    }

    /** A v5 error: "errorCode" (ApiErrorCode) with "errorMessage". */
    public static JsonObject error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("isAuth", false);
        json.addProperty("errorCode", code);
        json.addProperty("errorMessage", message);
        return json;
    }

    /**
     * An error both APIs read: "exception" with a type of ApiExceptionFactory for the older
     * calls, and the errorCode for the Retrofit ones (-1 for none).
     */
    public static JsonObject exception(String type, int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("isAuth", true);
        json.addProperty("errorCode", code);
        json.addProperty("errorMessage", message);
        JsonObject exception = new JsonObject();
        exception.addProperty("type", type);
        exception.addProperty("message", message);
        json.add("exception", exception);
        return json;
    }

    /** A server failure the older calls show as a message: "errors" with "internal". */
    public static JsonObject internal(String message) {
        JsonObject errors = new JsonObject();
        errors.addProperty("internal", message);
        JsonObject json = new JsonObject();
        json.add("errors", errors);
        return json;
    }

    //********************************************************************************************
    // Form builder (FormBuilder, Block, Field, Variant)

    /** The "formBuilder" value of type "form" with the given blocks. */
    public static JsonObject form(JsonObject... blocks) {
        JsonObject form = new JsonObject();
        form.addProperty("type", "form");
        JsonArray array = new JsonArray();
        for (JsonObject block : blocks) {
            array.add(block);
        }
        form.add("blocks", array);
        return form;
    }

    /** A block; field is the key its values are posted under. */
    public static JsonObject block(String name, String field, JsonObject... fields) {
        JsonObject block = new JsonObject();
        block.addProperty("name", name);
        block.addProperty("field", field);
        JsonArray array = new JsonArray();
        for (JsonObject f : fields) {
            array.add(f);
        }
        block.add("fields", array);
        return block;
    }

    /** An enabled field of an InputType; a null value is left out. */
    public static JsonObject field(String inputType, String field, String name, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("inputType", inputType);
        json.addProperty("field", field);
        json.addProperty("name", name);
        json.addProperty("enable", true);
        if (value != null) {
            json.addProperty("value", value);
        }
        return json;
    }

    /** Adds a variant to a select field, selected when its key is the given value. */
    public static JsonObject variant(JsonObject field, String key, String name, String selectedKey) {
        if (!field.has("variants")) {
            field.add("variants", new JsonArray());
        }
        JsonObject variant = new JsonObject();
        variant.addProperty("key", key);
        variant.addProperty("name", name);
        variant.addProperty("selected", key.equals(selectedKey));
        field.getAsJsonArray("variants").add(variant);
        return field;
    }
}
