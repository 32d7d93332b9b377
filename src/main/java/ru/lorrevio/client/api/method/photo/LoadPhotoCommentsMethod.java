/*
 * Reads the comments on one photo with a GET to users/{0}/photos/{1}/comments, parses the reply
 * into a PhotoCommentsResponse via extract and passes it to sendResult.
 */
package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.PhotoCommentsResponse;

public class LoadPhotoCommentsMethod extends AbstractMambaAPIMethod {

    public final static String ACTION =       "api.method.photo.photocomments.get.action";

    public LoadPhotoCommentsMethod() {
        // The path keeps two numbered placeholders, {0} after users and {1} after photos;
        // PostPhotoCommentMethod uses the same template.
        super(HttpMethod.GET, "users/{0}/photos/{1}/comments");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonObject) throws JSONException {
        PhotoCommentsResponse response = new PhotoCommentsResponse();
        response.extract(jsonObject);
        sendResult(context, response);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
