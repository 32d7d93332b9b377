/*
 * Reply to posting a photo comment: a message and, if sent, the created comment, parsed from JSON
 * and moved through a Parcel in the order message then comment.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.Comment;
import ru.lorrevio.client.model.MambaModel;

public class PhotoPostCommentResponse implements MambaModel {
    public String message;
    public Comment comment;

    public PhotoPostCommentResponse(Parcel p) {
        message = p.readString();
        comment = p.readParcelable(Comment.class.getClassLoader());
    }

    public PhotoPostCommentResponse() {
    }

    @Override
    public void extract(JSONObject jsonObject) throws JSONException {
        // getString makes message required; without it extract throws JSONException before the
        // comment is read.
        message = jsonObject.getString("message");
        // Without a comment key the field keeps its previous value, null on a new object, and a
        // null comment round-trips through the Parcel as null.
        if (jsonObject.has("comment")) {
            comment = new Comment();
            comment.extract(jsonObject.getJSONObject("comment"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(message);
        dest.writeParcelable(comment, i);
    }

    public static final Parcelable.Creator<PhotoPostCommentResponse> CREATOR = new Parcelable.Creator<PhotoPostCommentResponse>() {
        @Override
        public PhotoPostCommentResponse createFromParcel(Parcel p) {
            return new PhotoPostCommentResponse(p);
        }

        @Override
        public PhotoPostCommentResponse[] newArray(int i) {
            return new PhotoPostCommentResponse[i];
        }
    };
}
