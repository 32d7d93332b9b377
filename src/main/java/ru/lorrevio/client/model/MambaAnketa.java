/*
 * Holds a user profile as plain public fields with no parsing or parcel code of its own. It nests
 * Photo, LocationAnketa, GiftsResponse and the inner OnlineStatus, and every field keeps its Java
 * default until something assigns it.
 */
package ru.lorrevio.client.model;

import java.util.List;

import ru.lorrevio.client.model.response.GiftsResponse;

public class MambaAnketa {

    /**
     * A non-static inner class, so constructing it needs an enclosing MambaAnketa instance.
     */
    public class OnlineStatus {
        public boolean online;
        public String status;
    }

    public Photo photo;

    public int id;
    public int userId;

    public String name;
    public String login;

    /**
     * Stays null, not empty, when nothing assigns it, as do the other reference fields.
     */
    public List<String> lookFor;
    public String gender;

    public String city;
    public String region;
    public String lookForWithAge;
    public String country;
    public LocationAnketa location;

    public String metro;
    public int age;

    public String isOnlineString;

    public int photosCount;
    public int albumsCount;

    public boolean isVip;
    public boolean incognitoCanView;
    public boolean incognitoIsOn;
    public GiftsResponse gifts;
    public boolean isInFavorite;
    public boolean isInIgnored;

    public OnlineStatus onlineStatus;

    public boolean isVipSubscribe;
    public int vipDaysLeft;
    public String vipTo;
    public boolean isReal;

    public boolean isConfirmedPhone;
    public String confirmType;

    public boolean canModerateComments;

    public boolean deleted;

    public int unreadMessages;
    public int unreadNotifications;
    public int newVisits;

    public int visitsToday;
    public int visitsPerWeek;
    public int visitsPerMonth;

    public String squarePhotoUrl;
    public String smallPhotoUrl;

    public float accountBalance;

    public String zodiacName;

    public String lastVisit;

    public int place;
    public boolean placeOn;
    public String placeHint;
}
