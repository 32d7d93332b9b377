/*
 * Carries OAuth login input from a provider; the nested Accesstoken groups the provider's user id,
 * token and expiry, all as strings.
 */
package ru.lorrevio.client.model.response.v5;

import ru.lorrevio.client.model.MambaRequest;

public class LoginOauthRequest extends MambaRequest {
    public String vendor;
    public String token;
    public String code;
    public String pushTypes;
    public Accesstoken access_token;

    public static class Accesstoken {
        public String user_id;
        public String access_token;
        public String expires_in;
    }
}
