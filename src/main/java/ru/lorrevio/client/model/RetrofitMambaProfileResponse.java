/*
 * Top-level wrapper holding an auth flag and the profile nested under the anketa key.
 */
package ru.lorrevio.client.model;

import com.google.gson.annotations.SerializedName;

public class RetrofitMambaProfileResponse {

    public boolean isAuth = false;

    @SerializedName("anketa")
    public RetrofitMProfileResponse anketa;

}
