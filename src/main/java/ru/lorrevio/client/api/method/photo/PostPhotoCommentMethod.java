/*
 * Adds a comment to a photo by sending a JSON body (POST_JSON) to the same
 * users/{0}/photos/{1}/comments path that LoadPhotoCommentsMethod reads. The reply is parsed into
 * a PhotoPostCommentResponse and passed to sendResult.
 */
package ru.lorrevio.client.api.method.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.PhotoPostCommentResponse;

public class PostPhotoCommentMethod extends AbstractMambaAPIMethod {

    public final static String ACTION =       "api.method.photo.comment.post_json.action";

    public PostPhotoCommentMethod() {
        super(HttpMethod.POST_JSON, "users/{0}/photos/{1}/comments");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonObject) throws JSONException {
        PhotoPostCommentResponse response = new PhotoPostCommentResponse();
        response.extract(jsonObject);
        sendResult(context, response);
    }

    /**
     * Like LoadPhotoCommentsMethod, answers true to the superclass's useV5API query.
     */
    @Override
    protected boolean useV5API() {
        return true;
    }
}
