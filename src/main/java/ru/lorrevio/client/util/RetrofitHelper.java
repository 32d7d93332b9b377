/*
 * Finds a header in a Retrofit response by case-insensitive name and returns the value of the
 * first match, or null when no header has that name.
 */
package ru.lorrevio.client.util;

import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

public final class RetrofitHelper {

    public static final String TAG = RetrofitHelper.class.getSimpleName();

    private RetrofitHelper() {
    }

    public static String getHeaderByName(Response response, String headerName) {
        String headerValue = null;
        List<Header> headers = response.getHeaders();

        for (Header otherHeader : headers) {
            if (otherHeader.getName().equalsIgnoreCase(headerName)) {
                headerValue = otherHeader.getValue();
                break;
            }
        }

        return headerValue;
    }

}
