/*
 * Runs a JSON POST search and handles the reply on a new thread. It parses a
 * SearchResultsResponse, bulk-inserts the found profiles into the SerpProvider content URI, then
 * drops the user list and sends the rest of the response as the result. Each row stores the
 * navigation change time and the selected filter tag along with the profile fields.
 */
package ru.lorrevio.client.api.method;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.db.SerpProvider;
import ru.lorrevio.client.model.Filter;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.response.SearchResultsResponse;
import ru.lorrevio.client.util.LogHelper;

public class SearchResultMethod extends AbstractMambaAPIMethod {

    public final static String ACTION = "api.method.searchpeople.get.action";

    private final static String logTag = SearchResultMethod.class.getSimpleName();

    public SearchResultMethod() {
        super(HttpMethod.POST_JSON, "SearchResult");
    }

    @Override
    protected void processApiResponse(final Context ctx, final JSONObject response) throws JSONException {
        // processApiResponse returns at once, and parsing, inserting and sendResult all run on the
        // new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchResultsResponse resp = new SearchResultsResponse();
                try {
                    resp.extract(response);
                    if (resp.users.size() > 0) {
                        persistResponseToDB(ctx, resp);
                    }
                    // users is cleared after persisting, so the result carries the rest of the
                    // response but no profile list.
                    resp.users = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Because it sits in finally, sendResult runs even when extract throws,
                    // sending whatever part of resp was filled before the error.
                    sendResult(ctx, resp);
                }
            }
        }).start();
    }

    public void persistResponseToDB(Context ctx, SearchResultsResponse response) {
        ArrayList<MambaProfile> profiles = response.users;
        int profileCount = profiles.size();

        if (profileCount > 0) {
            ContentValues[] valuesArray = new ContentValues[profileCount];

            for (int i = 0; i < profileCount; i++) {
                MambaProfile current = profiles.get(i);
                ContentValues values = new ContentValues();

                values.put("getUpTimeMillis", response.searchNavigation.changed);
                values.put("name", current.name);
                values.put("userId", current.userId);
                values.put("age", current.age);
                values.put("squarePhotoUrl", current.squarePhotoUrl);
                values.put("isOnline", current.isOnline ? 1 : 0);
                values.put("isVip", current.isVip ? 1 : 0);
                values.put("photosCount", current.photosCount);
                // The tag is looked up again for every row, but all rows of one response get the
                // same value.
                values.put("filter", getSelectedFilterTag(response));

                valuesArray[i] = values;
            }

            try {
                // An IllegalArgumentException from the resolver is logged and not rethrown, so the
                // result is still sent afterwards.
                ctx.getContentResolver().bulkInsert(SerpProvider.getUri(ctx), valuesArray);
            } catch (IllegalArgumentException e) {
                LogHelper.e(logTag, "persistResponseToDB", e);
            }
        }
    }

    /**
     * Returns the tag of the first filter marked selected, or an empty string if none is. For
     * filters a (not selected), b (selected) and c (selected), it returns b's tag.
     */
    private static String getSelectedFilterTag(SearchResultsResponse response) {
        String tag = "";

        for (Filter filter : response.filters) {
            if (filter.selected) {
                tag = filter.tag;
                break;
            }
        }

        return tag;
    }
}
