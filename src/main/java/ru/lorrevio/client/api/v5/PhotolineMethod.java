/*
 * Requests the photoline user list with a GET on "photoline", fills a PhotolineResponse from the
 * whole JSON reply and hands it to sendResult.
 */
package ru.lorrevio.client.api.v5;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.PhotolineResponse;

/**
 * Method for get list of users for photoline
 */
public class PhotolineMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "ru.lorrevio.client.api.method.photoline.get.action";

    public PhotolineMethod() {
        super(HttpMethod.GET, "photoline");
    }

    /**
     * extract runs before sendResult, so if parsing throws a JSONException the exception leaves
     * this method and no result is sent for the reply.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        PhotolineResponse response = new PhotolineResponse();
        response.extract(jsonResponse);
        sendResult(context, response);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
