/*
 * Gets the target of the last photo vote with a GET on "diva/getLastPhotoVotedUser/", parses the
 * reply into a DivaVoteTarget, logs before and after parsing, and passes the target on through
 * sendResult.
 */
package ru.lorrevio.client.api.v5.diva;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.diva.DivaVoteTarget;
import ru.lorrevio.client.util.LogHelper;

public class DivaGetLastVotedPhotoMethod extends AbstractMambaAPIMethod {

    public static final String ACTION = "api.v5.diva.getlastvotedphoto.action";
    /**
     * The tag comes from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private final String logTag = getClass().getSimpleName();

    public DivaGetLastVotedPhotoMethod() {
        super(HttpMethod.GET, "diva/getLastPhotoVotedUser/");
    }

    /**
     * The second log line prints the target's string form, so it only appears when extract
     * returned without throwing; a JSONException skips both it and sendResult.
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
