/*
 * Parses one page of the notification feed. extract builds Section and Notification objects from
 * the "sections" and "notifications" arrays and keeps "totalCount"; the getters then hand these
 * values out. The same three values travel across a Parcel, and writeToParcel and the private
 * constructor must keep them in the same order.
 */
package ru.lorrevio.client.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Ответ ленты уведомлений: разделы ленты и одна страница уведомлений запрошенного раздела.
 */
public class MambaSysNotifications implements MambaModel {

    private List<Section> sections = new ArrayList<Section>();
    private List<Notification> notifications = new ArrayList<Notification>();
    /**
     * Сколько всего уведомлений в разделе, а не только на этой странице
     */
    private int totalNotificationsCount;

    public MambaSysNotifications() {
    }

    /**
     * Reads sections, notifications, then the total, in the order writeToParcel writes them.
     */
    private MambaSysNotifications(Parcel in) {
        // readList appends into the lists the field initializers already made, so each list holds
        // only what was written.
        in.readList(sections, Section.class.getClassLoader());
        in.readList(notifications, Notification.class.getClassLoader());
        totalNotificationsCount = in.readInt();
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Both lists are replaced, so a second extract does not duplicate entries. Missing arrays
        // give empty lists.
        sections = new ArrayList<Section>();
        JSONArray sectionsArr = json.optJSONArray("sections");
        if (sectionsArr != null) {
            for (int i = 0, size = sectionsArr.length(); i < size; i++) {
                Section section = new Section();
                // getJSONObject throws JSONException for an entry that is not an object, which
                // ends extract with sections partly filled and notifications still those of the
                // previous reply.
                section.extract(sectionsArr.getJSONObject(i));
                sections.add(section);
            }
        }

        notifications = new ArrayList<Notification>();
        JSONArray notificationsArr = json.optJSONArray("notifications");
        if (notificationsArr != null) {
            for (int i = 0, size = notificationsArr.length(); i < size; i++) {
                Notification notification = new Notification();
                notification.extract(notificationsArr.getJSONObject(i));
                notifications.add(notification);
            }
        }

        // The JSON key is "totalCount". It counts the whole section, so it can exceed
        // getNotifications().size(). For example, a first page might hold 20 notifications while
        // the total is 57.
        totalNotificationsCount = json.optInt("totalCount");
    }

    /**
     * Returns the list itself, not a copy, so changes made by a caller show up in this object and
     * in any later parcel.
     */
    public List<Section> getSections() {
        return sections;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public int getTotalNotificationsCount() {
        return totalNotificationsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists are written before the total, the order the parcel constructor reads them in.
        dest.writeList(sections);
        dest.writeList(notifications);
        dest.writeInt(totalNotificationsCount);
    }

    public static final Parcelable.Creator<MambaSysNotifications> CREATOR = new Parcelable.Creator<MambaSysNotifications>() {
        @Override
        public MambaSysNotifications createFromParcel(Parcel in) {
            return new MambaSysNotifications(in);
        }

        @Override
        public MambaSysNotifications[] newArray(int size) {
            return new MambaSysNotifications[size];
        }
    };
}
