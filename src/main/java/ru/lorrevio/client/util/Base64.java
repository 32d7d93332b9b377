package ru.lorrevio.client.util;

/**
 * Кодирование Base64 (without line breaks), as used in HTTP Basic credentials.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
