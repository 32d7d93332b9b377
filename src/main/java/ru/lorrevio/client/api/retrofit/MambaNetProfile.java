package ru.lorrevio.client.api.retrofit;

import android.util.Log;

import retrofit.Profiler;

public class MambaNetProfile implements Profiler {
    @Override
    public Object beforeCall() {
        // Returning null means afterCall always receives null as its last argument.
        return null; // beforeCall can return data that will be passed to afterCall by Retrofit (for each call)
    }

    @Override
    public void afterCall(RequestInformation requestInformation, long elapsedTime, int statusCode, Object o) {
        // Output looks like "HTTP 200 GET /profile/ (153ms)".
        Log.d("RETROFIT_TAG", String.format("HTTP %d %s %s (%dms)",
                statusCode, requestInformation.getMethod(), requestInformation.getRelativePath(),
                elapsedTime));
    }
}
