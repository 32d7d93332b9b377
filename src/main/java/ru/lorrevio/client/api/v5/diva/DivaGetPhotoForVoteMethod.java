/*
 * Gets the next photo to vote on with a GET on "diva/getPhotoForVote", fills a DivaVoteTarget from
 * the reply, logs the read and its result, and passes the target on through sendResult.
 */
package ru.lorrevio.client.api.v5.diva;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.diva.DivaVoteTarget;
import ru.lorrevio.client.util.LogHelper;

public class DivaGetPhotoForVoteMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.v5.diva.getphotoforvote.action";
    /**
     * Taken from getClass at construction, so the tag follows the runtime class, not this declared
     * one.
     */
    private final String logTag = getClass().getSimpleName();

    public DivaGetPhotoForVoteMethod() {
        super(HttpMethod.GET, "diva/getPhotoForVote");
    }

    /**
     * Logging brackets extract: a "Read target object..." line without a following "Object:" line
     * marks a reply whose parsing threw, in which case nothing is sent.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {

        DivaVoteTarget divaVoteTarget = new DivaVoteTarget();
        LogHelper.d(logTag, "Read target object...");
        divaVoteTarget.extract(jsonResponse);
        LogHelper.d(logTag, "Object: " + divaVoteTarget);

        sendResult(context, divaVoteTarget);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
