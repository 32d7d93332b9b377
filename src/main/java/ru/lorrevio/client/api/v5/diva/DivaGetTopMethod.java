/*
 * Loads the diva top list with a GET on "diva/getTop". The reply holds a "photos" array and a
 * "users" object keyed by user id; each photo is parsed, joined with the profile found under its
 * anketaId, and the resulting array is sent through sendResult.
 */
package ru.lorrevio.client.api.v5.diva;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.diva.DivaPhoto;
import ru.lorrevio.client.model.diva.DivaProfile;
import ru.lorrevio.client.util.JsonUtils;

public class DivaGetTopMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.v5.diva.gettop.action";

    /**
     * Request parameter keys for the list type and for the offset and limit of the page.
     */
    public static final String PARAM_TYPE = "type";

    public static final String PARAM_OFFSET = "offset";

    public static final String PARAM_LIMIT = "limit";

    public DivaGetTopMethod() {
        super(HttpMethod.GET, "diva/getTop");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {

        // getJSONArray throws JSONException when "photos" is missing or not an array, so such a
        // reply sends nothing.
        JSONArray jsonPhotos = jsonResponse.getJSONArray("photos");
        JSONObject jsonUsers = JsonUtils.getJSONObject(jsonResponse, "users");

        // The result array has one slot per photo; an empty "photos" array yields a zero-length
        // array being sent.
        int itemsCount = jsonPhotos.length();
        DivaPhoto[] divaPhotos = new DivaPhoto[itemsCount];
        for (int i = 0; i < itemsCount; i++) {
            DivaPhoto divaPhoto = new DivaPhoto();
            divaPhoto.extract(jsonPhotos.getJSONObject(i));

            DivaProfile divaProfile = new DivaProfile();
            // The profile key is the photo's anketaId as text, so anketaId 42 reads users["42"];
            // if that entry is absent getJSONObject throws and the whole list is dropped, not just
            // that photo.
            divaProfile.extract(jsonUsers.getJSONObject(String.valueOf(divaPhoto.anketaId)));

            divaPhoto.profile = divaProfile;

            divaPhotos[i] = divaPhoto;
        }

        sendResult(context, divaPhotos);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }

}
