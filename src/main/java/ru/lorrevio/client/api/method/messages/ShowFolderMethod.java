/*
 * Issues a GET to the ShowFolder path, parses the JSON reply into a ShowFolderResponse and passes
 * the object on through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.ShowFolderResponse;

public class ShowFolderMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.showfolder.get.action";

    public ShowFolderMethod() {
        // There is no useV5API override, so the base class default is in effect.
        super(HttpMethod.GET, "ShowFolder");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {
        // A new object is filled per reply; a thrown JSONException skips sendResult.
        ShowFolderResponse showFolderResponse = new ShowFolderResponse();
        showFolderResponse.extract(response);
        sendResult(context, showFolderResponse);
    }


}
