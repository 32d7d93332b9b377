package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Краткая анкета текущего пользователя, которую сервер присылает при входе и регистрации: то, что
 * приложение сохраняет в настройки сразу после авторизации.
 */
public class MambaShortOwnAnketa extends MambaShortAnketa {

    public String login;

    /**
     * Счётчики непрочитанных сообщений, уведомлений и новых гостей
     */
    public int unreadMessages;
    public int unreadNotifications;
    public int newVisits;

    public boolean isVip;
    /**
     * Баланс счёта в монетах
     */
    public int accountBalance;

    public MambaShortOwnAnketa() {
    }

    /**
     * The parent's fields come first in the parcel, then these in writeToParcel order.
     */
    protected MambaShortOwnAnketa(Parcel in) {
        super(in);
        login = in.readString();
        unreadMessages = in.readInt();
        unreadNotifications = in.readInt();
        newVisits = in.readInt();
        isVip = in.readInt() == 1;
        accountBalance = in.readInt();
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        super.extract(json);
        // Missing keys give 0, false or an empty string instead of failing.
        login = json.optString("login");
        unreadMessages = json.optInt("unreadMessages");
        unreadNotifications = json.optInt("unreadNotifications");
        newVisits = json.optInt("newVisits");
        isVip = json.optBoolean("isVip");
        accountBalance = json.optInt("accountBalance");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first so the parent's fields come before these, matching the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(login);
        dest.writeInt(unreadMessages);
        dest.writeInt(unreadNotifications);
        dest.writeInt(newVisits);
        dest.writeInt(isVip ? 1 : 0);
        dest.writeInt(accountBalance);
    }

    /**
     * Own creator, so that a parcelled MambaShortOwnAnketa comes back as this class and not as the
     * parent.
     */
    public static final Parcelable.Creator<MambaShortOwnAnketa> CREATOR = new Parcelable.Creator<MambaShortOwnAnketa>() {
        @Override
        public MambaShortOwnAnketa createFromParcel(Parcel source) {
            return new MambaShortOwnAnketa(source);
        }

        @Override
        public MambaShortOwnAnketa[] newArray(int size) {
            return new MambaShortOwnAnketa[size];
        }
    };
}
