/*
 * Fetches diva award winners with a GET on "diva/winners", parses the reply into a
 * DivaAwardsResponse and passes it on through sendResult.
 */
package ru.lorrevio.client.api.v5.diva;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.DivaAwardsResponse;

public class DivaWinnersMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.v5.diva.winners.action";

    /**
     * Parameter keys for the start and end dates of the period whose winners are requested.
     */
    public static final String PARAM_START = "start_date";
    public static final String PARAM_END = "end_date";

    public DivaWinnersMethod() {
        super(HttpMethod.GET, "diva/winners");
    }

    /**
     * extract completes before sendResult, so a JSONException during parsing leaves the method
     * with nothing sent.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {

        DivaAwardsResponse response = new DivaAwardsResponse();
        response.extract(jsonResponse);

        sendResult(context, response);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
