package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Профиль пользователя из ответа старого api на вход или регистрацию (в том числе через соц.
 * сеть). Набор полей тот же, что у {@link MambaShortOwnAnketa}.
 */
public class OauthProfileLogin extends MambaShortOwnAnketa {

    public OauthProfileLogin() {
    }

    private OauthProfileLogin(Parcel in) {
        super(in);
    }

    /**
     * Own creator, so that a parcelled OauthProfileLogin comes back as this class and not as the
     * parent.
     */
    public static final Parcelable.Creator<OauthProfileLogin> CREATOR = new Parcelable.Creator<OauthProfileLogin>() {
        @Override
        public OauthProfileLogin createFromParcel(Parcel source) {
            return new OauthProfileLogin(source);
        }

        @Override
        public OauthProfileLogin[] newArray(int size) {
            return new OauthProfileLogin[size];
        }
    };
}
