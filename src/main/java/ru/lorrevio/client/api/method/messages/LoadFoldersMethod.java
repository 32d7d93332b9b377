/*
 * Issues a GET to the Messages path, turns each entry of the reply's folders array into a
 * MessageFolder, and passes the collected list on inside a FoldersResponse through sendResult.
 */
package ru.lorrevio.client.api.method.messages;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.message.MessageFolder;
import ru.lorrevio.client.model.response.FoldersResponse;

public class LoadFoldersMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.loadfolders.get.action";

    public LoadFoldersMethod() {
        super(HttpMethod.GET, "Messages");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject response) throws JSONException {

        FoldersResponse foldersResponse = new FoldersResponse();

        // getJSONArray throws JSONException if folders is missing or is not an array; an empty
        // array yields a response with no folders.
        JSONArray foldersArr = response.getJSONArray("folders");
        int foldersCount = foldersArr.length();

        // Folders are appended in array order, so an array of three objects gives list positions
        // 0, 1 and 2 in the same order.
        for (int i = 0; i < foldersCount; i++) {
            // A non-object element makes getJSONObject throw, and the whole call fails without
            // sending a partial list.
            JSONObject obj = foldersArr.getJSONObject(i);
            MessageFolder folder = new MessageFolder();
            folder.extract(obj);
            foldersResponse.folders.add(folder);
        }
        sendResult(context, foldersResponse);
    }


}
