/*
 * Requests complaint data for a photo with a GET on "complaint/photo/{0}/{1}/", a path with two
 * placeholders, parses the reply into a GetComplaintResponse and passes it on through sendResult.
 */
package ru.lorrevio.client.api.v5.complaint;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.v5.GetComplaintResponse;

public class ComplaintPhotoMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.method.complain.photo.anketaid.get.action";

    /**
     * The template ends with a slash after {1}; removing it changes the requested path.
     */
    public ComplaintPhotoMethod() {
        super(HttpMethod.GET, "complaint/photo/{0}/{1}/");
    }


    /**
     * A JSONException from extract leaves before sendResult, so no partial complaint response is
     * sent.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {

        GetComplaintResponse complaintResponse = new GetComplaintResponse();
        complaintResponse.extract(jsonResponse);

        sendResult(context, complaintResponse);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }

}
