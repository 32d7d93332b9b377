/*
 * Comments on a photo with paging and permission data, parsed from JSON by extract, exposed
 * through getters and moved through a Parcel. The private Parcel constructor must read totalCount,
 * comments, the allowed flag, both reason strings and placeCode in the order writeToParcel writes
 * them.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.Comment;
import ru.lorrevio.client.model.MambaModel;

public class PhotoCommentsResponse implements MambaModel {

    /**
     * Created empty so extract and the Parcel constructor append into it; getComments returns this
     * same list, so changes made by callers show up here.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private int totalCount;
    private int placeCode;
    private boolean newCommentsAllowed;
    private String newCommentsRestrictReasonKey;
    private String newCommentsRestrictReasonText;

    public PhotoCommentsResponse() {
    }

    private PhotoCommentsResponse(Parcel p) {
        totalCount = p.readInt();
        p.readList(comments, Comment.class.getClassLoader());
        newCommentsAllowed = p.readInt() == 1;
        newCommentsRestrictReasonKey = p.readString();
        newCommentsRestrictReasonText = p.readString();
        placeCode = p.readInt();
    }

    @Override
    public void extract(JSONObject jsonObject) throws JSONException {
        totalCount = jsonObject.optInt("totalCount");

        JSONArray jsonComments = jsonObject.optJSONArray("comments");
        if (null != jsonComments && jsonComments.length() > 0) {
            JSONObject jsonComment;
            // Every array entry must be an object, or getJSONObject throws. Comments are appended,
            // so a second extract adds to the first batch.
            for (int i = 0, l = jsonComments.length(); i < l; i++) {

                jsonComment = jsonComments.getJSONObject(i);
                Comment comment = new Comment();
                comment.extract(jsonComment);
                comments.add(comment);

            }
        }

        // getString throws JSONException when this key or either reason key is missing, so all
        // three are required.
        String strNewCommentsAllowed = jsonObject.getString("newCommentsAllowed");
        // Only the exact string "1" allows new comments: "1" gives true, while "0", "true" or an
        // empty value give false.
        newCommentsAllowed = !TextUtils.isEmpty(strNewCommentsAllowed) && strNewCommentsAllowed.equals("1");
        newCommentsRestrictReasonKey = jsonObject.getString("newCommentsRestrictReasonKey");
        newCommentsRestrictReasonText = jsonObject.getString("newCommentsRestrictReasonText");

        // Falls back to -1 when placeCode is absent, unlike totalCount, which falls back to 0.
        placeCode = jsonObject.optInt("placeCode", -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(totalCount);
        dest.writeList(comments);
        dest.writeInt(newCommentsAllowed ? 1 : 0);
        dest.writeString(newCommentsRestrictReasonKey);
        dest.writeString(newCommentsRestrictReasonText);
        dest.writeInt(placeCode);
    }

    // *** Public Methods *** //

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isNewCommentsAllowed() {
        return newCommentsAllowed;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public String getNewCommentsRestrictReasonKey() {
        return newCommentsRestrictReasonKey;
    }

    public String getNewCommentsRestrictReasonText() {
        return newCommentsRestrictReasonText;
    }

    public int getPlaceCode() {
        return placeCode;
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<PhotoCommentsResponse> CREATOR = new Parcelable.Creator<PhotoCommentsResponse>() {
        @Override
        public PhotoCommentsResponse createFromParcel(Parcel p) {
            return new PhotoCommentsResponse(p);
        }

        @Override
        public PhotoCommentsResponse[] newArray(int i) {
            return new PhotoCommentsResponse[i];
        }
    };
    // *** / Public Methods *** //
}
