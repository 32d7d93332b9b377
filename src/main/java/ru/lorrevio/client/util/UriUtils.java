/*
 * Returns the URI path segment at a zero-based index, or null when the path has too few segments.
 */
package ru.lorrevio.client.util;

import android.net.Uri;

import java.util.List;

public class UriUtils {

    public static String getSegment(Uri uri, int index) {
        final List<String> segments = uri.getPathSegments();
        if (segments.size() < index + 1) {
            return null;
        }
        return segments.get(index);
    }
}
