/*
 * Plain data holder for a profile answer, with public fields filled by name from JSON. equals and
 * hashCode rest only on userId, age and name, so two responses that differ in any other field
 * still count as equal. The list and section fields start as empty objects rather than null.
 */
package ru.lorrevio.client.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.model.question.ProfileQuestionGroup;

/**
 * Ответ-обертка для перевода JSON-ответа с анкетой через Retrofit
 */
public class RetrofitMProfileResponse {

    public int userId;
    public int contactId;
    public int anketaId;
    public String name;
    public String country;
    public String city;
    public String iconName;
    public int age;
    public String distance;
    public String squarePhotoUrl;
    public String smallPhotoUrl;
    public String mediumPhotoUrl;
    public String hugePhotoUrl;
    public int ratingPhotosCount;
    public int updated;
    public String isOnlineString;
    public boolean isOnline;
    public boolean isInIgnored;
    public boolean isInFavorite;
    public long lastHit;
    public String region;
    public String lastVisit;

    public float accountBalance;

    public String viewsPerMonth;
    public String viewsPerWeek;
    public String zodiacName;
    public String zodiacIcon;

    public boolean isErotic;

    public boolean erotic;
    public boolean isInvisible;
    public String place;
    public String placeHint;
    public boolean placeOn;

    public boolean isReal;
    public boolean isBot;
    public boolean isVip;
    public int vipDaysLeft;
    public boolean isDivaEnabled;
    public boolean isDeleted;
    public String sexIcon;

    public String lookForWithAge;
    public List<String> lookFor = new ArrayList<>();

    public boolean incognitoIsOn;
    public boolean incognitoCanView;

    public String aboutMe;

    /**
     * Starts as an empty list, so callers can iterate without a null check unless something
     * replaces it.
     */
    public List<ProfileQuestionGroup> questionGroups = new ArrayList<>();
    public InterestsSection interestsSection = new InterestsSection();

    public LastHitSource lastHitSource;

    public String metro;

    public int totalGiftsCount;
    public int eroticPhotosCount;
    public int totalGiftCount;
    public int photosCount;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RetrofitMProfileResponse that = (RetrofitMProfileResponse) o;

        if (age != that.age) return false;
        if (userId != that.userId) return false;
        // A null name equals only another null name; otherwise String.equals compares the text.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, which keeps equal
        // objects on equal hashes. For example, userId 5, name null and age 30 give (31*5+0)*31+30
        // = 4835.
        int result = userId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + age;
        return result;
    }

    /**
     * True only when lastVisit is neither null nor an empty string.
     */
    public boolean hasLastVisit() {
        return !TextUtils.isEmpty(lastVisit);
    }
}
