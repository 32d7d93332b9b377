package ru.lorrevio.client.api.retrofit;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The one cookie manager of the app. The API methods and the Retrofit clients share it, so the
 * session cookie set by one of them is sent by all. Cookies live in memory only.
 */
public class MambaCookieManager extends CookieManager {

    private static volatile MambaCookieManager instance;

    private MambaCookieManager() {
        // Accepts cookies from any server, including a custom API server chosen in settings.
        super(null, CookiePolicy.ACCEPT_ALL);
    }

    public static MambaCookieManager getInstance() {
        MambaCookieManager localInstance = instance;
        if (localInstance == null) {
            synchronized (MambaCookieManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MambaCookieManager();
                }
            }
        }
        return localInstance;
    }
}
