/*
 * Login result built on MambaResponseApi5; SettingsLogin and PhotoSettings are non-static inner
 * classes, so each instance is tied to an enclosing LoginResponse or SettingsLogin.
 */
package ru.lorrevio.client.model.response.v5;

import java.util.Map;

import ru.lorrevio.client.model.MambaShortOwnAnketa;
import ru.lorrevio.client.model.response.MambaResponseApi5;

public class LoginResponse extends MambaResponseApi5{

    public String authSecret;
    public MambaShortOwnAnketa profile;
    public String login;
    public String vendor;
    public SettingsLogin settings;
    public Map<String, String> errors;

    public class SettingsLogin {
        public PhotoSettings photo;

        public class PhotoSettings {
            public int minWidth;
            public int minHeight;
        }
    }
}
