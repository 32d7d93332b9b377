package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.question.ProfileQuestionGroup;

/**
 * Анкета пользователя. Заполняется из JSON старого api через extract или через Gson (api v.5) по
 * именам полей; ключи JSON в обоих случаях совпадают с именами полей.
 */
public class MambaProfile implements MambaModel {

    /**
     * Статус присутствия на сайте
     */
    public static class OnlineStatus {
        public boolean online;
        public String status;
    }

    public int userId;
    public int anketaId;

    public String name;
    public int age;
    /**
     * Код пола в виде строки, как его присылает сервер; разбирается через {@link Gender}.
     */
    public String gender;

    public String country;
    public String city;
    /**
     * Расстояние до пользователя строкой, например "4172"
     */
    public String distance;

    public String squarePhotoUrl;
    public String hugePhotoUrl;
    public int photosCount;

    public boolean isOnline;
    public String isOnlineString;
    public String lastVisit;
    /**
     * Starts non-null, so a reply without "onlineStatus" still reads as offline.
     */
    public OnlineStatus onlineStatus = new OnlineStatus();

    public boolean isVip;
    public boolean isDeleted;
    public boolean isBot;
    public boolean isInvisible;
    public boolean isDivaEnabled;

    public boolean incognitoIsOn;
    public boolean incognitoCanView;

    public float accountBalance;

    /**
     * Время последнего посещения в секундах (для списка "Мои гости")
     */
    public long lastHit;
    public LastHitSource lastHitSource;

    public String zodiacName;
    public String lookForWithAge;
    public String aboutMe;

    /**
     * The section and the list start out empty, so they are non-null unless a null is assigned
     * later.
     */
    public InterestsSection interestsSection = new InterestsSection();
    public List<ProfileQuestionGroup> questionGroups = new ArrayList<>();

    public MambaProfile() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Subclasses call it first and
     * read their own fields after it.
     */
    public MambaProfile(Parcel in) {
        userId = in.readInt();
        anketaId = in.readInt();
        name = in.readString();
        age = in.readInt();
        gender = in.readString();
        country = in.readString();
        city = in.readString();
        distance = in.readString();
        squarePhotoUrl = in.readString();
        hugePhotoUrl = in.readString();
        photosCount = in.readInt();
        isOnline = in.readInt() == 1;
        isOnlineString = in.readString();
        lastVisit = in.readString();
        onlineStatus.online = in.readInt() == 1;
        onlineStatus.status = in.readString();
        isVip = in.readInt() == 1;
        isDeleted = in.readInt() == 1;
        isBot = in.readInt() == 1;
        isInvisible = in.readInt() == 1;
        isDivaEnabled = in.readInt() == 1;
        incognitoIsOn = in.readInt() == 1;
        incognitoCanView = in.readInt() == 1;
        accountBalance = in.readFloat();
        lastHit = in.readLong();
        lastHitSource = in.readParcelable(LastHitSource.class.getClassLoader());
        zodiacName = in.readString();
        lookForWithAge = in.readString();
        aboutMe = in.readString();
        interestsSection = in.readParcelable(InterestsSection.class.getClassLoader());
        // Appends into the list created by the field initializer.
        in.readList(questionGroups, ProfileQuestionGroup.class.getClassLoader());
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Missing keys give 0, false or an empty string; the objects below keep their current
        // values when their keys are absent.
        userId = json.optInt("userId");
        anketaId = json.optInt("anketaId");
        name = json.optString("name");
        age = json.optInt("age");
        gender = json.optString("gender");
        country = json.optString("country");
        city = json.optString("city");
        distance = json.optString("distance");
        squarePhotoUrl = json.optString("squarePhotoUrl");
        hugePhotoUrl = json.optString("hugePhotoUrl");
        photosCount = json.optInt("photosCount");
        isOnline = json.optBoolean("isOnline");
        isOnlineString = json.optString("isOnlineString");
        lastVisit = json.optString("lastVisit");
        isVip = json.optBoolean("isVip");
        isDeleted = json.optBoolean("isDeleted");
        isBot = json.optBoolean("isBot");
        isInvisible = json.optBoolean("isInvisible");
        isDivaEnabled = json.optBoolean("isDivaEnabled");
        incognitoIsOn = json.optBoolean("incognitoIsOn");
        incognitoCanView = json.optBoolean("incognitoCanView");
        accountBalance = (float) json.optDouble("accountBalance", 0);
        lastHit = json.optLong("lastHit");
        zodiacName = json.optString("zodiacName");
        lookForWithAge = json.optString("lookForWithAge");
        aboutMe = json.optString("aboutMe");

        JSONObject statusJson = json.optJSONObject("onlineStatus");
        if (statusJson != null) {
            onlineStatus.online = statusJson.optBoolean("online");
            onlineStatus.status = statusJson.optString("status");
        }

        JSONObject hitSourceJson = json.optJSONObject("lastHitSource");
        if (hitSourceJson != null) {
            lastHitSource = new LastHitSource();
            lastHitSource.extract(hitSourceJson);
        }

        JSONObject interestsJson = json.optJSONObject("interestsSection");
        if (interestsJson != null) {
            // A fresh section, so a second extract does not append to the old interests.
            interestsSection = new InterestsSection();
            interestsSection.extract(interestsJson);
        }

        JSONArray groupsJson = json.optJSONArray("questionGroups");
        if (groupsJson != null) {
            questionGroups = new ArrayList<>(groupsJson.length());
            for (int i = 0, size = groupsJson.length(); i < size; i++) {
                ProfileQuestionGroup group = new ProfileQuestionGroup();
                group.extract(groupsJson.getJSONObject(i));
                questionGroups.add(group);
            }
        }
    }

    /**
     * Пол пользователя; неизвестный или отсутствующий код даёт {@link Gender#UNKNOWN}.
     */
    public Gender getGender() {
        return Gender.getGender(gender);
    }

    public boolean isMale() {
        return getGender() == Gender.MALE;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * False for both a null and an empty string.
     */
    public boolean hasLastVisit() {
        return !TextUtils.isEmpty(lastVisit);
    }

    /**
     * Страна и город через запятую, например "Russian Federation, Moscow". An empty part is left
     * out together with its comma; with both empty the result is an empty string.
     */
    public String getCountryWithCity() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(country)) {
            sb.append(country);
        }
        if (!TextUtils.isEmpty(city)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(city);
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(anketaId);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(gender);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(distance);
        dest.writeString(squarePhotoUrl);
        dest.writeString(hugePhotoUrl);
        dest.writeInt(photosCount);
        dest.writeInt(isOnline ? 1 : 0);
        dest.writeString(isOnlineString);
        dest.writeString(lastVisit);
        // A null onlineStatus (possible after Gson reads an explicit null) travels as offline.
        dest.writeInt(onlineStatus != null && onlineStatus.online ? 1 : 0);
        dest.writeString(onlineStatus != null ? onlineStatus.status : null);
        dest.writeInt(isVip ? 1 : 0);
        dest.writeInt(isDeleted ? 1 : 0);
        dest.writeInt(isBot ? 1 : 0);
        dest.writeInt(isInvisible ? 1 : 0);
        dest.writeInt(isDivaEnabled ? 1 : 0);
        dest.writeInt(incognitoIsOn ? 1 : 0);
        dest.writeInt(incognitoCanView ? 1 : 0);
        dest.writeFloat(accountBalance);
        dest.writeLong(lastHit);
        dest.writeParcelable(lastHitSource, flags);
        dest.writeString(zodiacName);
        dest.writeString(lookForWithAge);
        dest.writeString(aboutMe);
        dest.writeParcelable(interestsSection, flags);
        dest.writeList(questionGroups);
    }

    public static final Parcelable.Creator<MambaProfile> CREATOR = new Parcelable.Creator<MambaProfile>() {
        @Override
        public MambaProfile createFromParcel(Parcel source) {
            return new MambaProfile(source);
        }

        @Override
        public MambaProfile[] newArray(int size) {
            return new MambaProfile[size];
        }
    };
}
