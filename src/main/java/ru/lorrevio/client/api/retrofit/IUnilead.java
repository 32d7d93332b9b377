/*
 * Declares one Retrofit GET call that passes a device id as the device query value and hands the
 * response to a String callback.
 */
package ru.lorrevio.client.api.retrofit;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

interface IUnilead {

    @GET("/mamba/api/")
    void getPromo(
            @Query("device") String deviceId,
            Callback<String> responseCallback
    );

}
