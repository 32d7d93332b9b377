package ru.lorrevio.client.api.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.lorrevio.client.MambaApplication;

/**
 * The one cookie manager of the app. The API methods and the Retrofit clients share it, so the
 * session cookie set by one of them is sent by all. The cookies are kept in the app's own storage
 * too, so the session outlives the app's process.
 */
public class MambaCookieManager extends CookieManager {

    private static volatile MambaCookieManager instance;

    private MambaCookieManager() {
        // Accepts cookies from any server, including a custom API server chosen in settings.
        super(new SavedCookieStore(), CookiePolicy.ACCEPT_ALL);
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

    /**
     * The cookies in memory, written to the app's preferences on each change and read back when
     * the store is made.
     */
    private static class SavedCookieStore implements CookieStore {

        private static final String PREFERENCES = "cookies";

        private final CookieStore memory = new CookieManager().getCookieStore();

        /** The saved form of each kept cookie, with the URI it came from and when it expires. */
        private final Map<HttpCookie, JSONObject> saved = new LinkedHashMap<>();

        SavedCookieStore() {
            try {
                JSONArray cookies = new JSONArray(preferences().getString(PREFERENCES, "[]"));
                long now = System.currentTimeMillis();
                for (int i = 0; i < cookies.length(); i++) {
                    JSONObject cookie = cookies.getJSONObject(i);
                    long expires = cookie.getLong("expires");
                    if (expires < 0 || expires > now) {
                        HttpCookie restored = new HttpCookie(cookie.getString("name"), cookie.getString("value"));
                        restored.setDomain(cookie.optString("domain", null));
                        restored.setPath(cookie.optString("path", null));
                        restored.setSecure(cookie.getBoolean("secure"));
                        restored.setHttpOnly(cookie.getBoolean("httpOnly"));
                        restored.setVersion(cookie.getInt("version"));
                        restored.setMaxAge(expires < 0 ? -1 : (expires - now) / 1000);
                        // Kept as saved: nothing changed, so nothing is written back.
                        memory.add(new URI(cookie.getString("uri")), restored);
                        saved.put(restored, cookie);
                    }
                }
            } catch (JSONException | URISyntaxException e) {
                // Unreadable saved cookies: the app starts without a session and signs in again.
            }
        }

        @Override
        public synchronized void add(URI uri, HttpCookie cookie) {
            memory.add(uri, cookie);
            saved.remove(cookie);
            if (cookie.getMaxAge() != 0) {
                saved.put(cookie, savedForm(uri, cookie));
            }
            save();
        }

        @Override
        public List<HttpCookie> get(URI uri) {
            return memory.get(uri);
        }

        @Override
        public List<HttpCookie> getCookies() {
            return memory.getCookies();
        }

        @Override
        public List<URI> getURIs() {
            return memory.getURIs();
        }

        @Override
        public synchronized boolean remove(URI uri, HttpCookie cookie) {
            saved.remove(cookie);
            save();
            return memory.remove(uri, cookie);
        }

        @Override
        public synchronized boolean removeAll() {
            saved.clear();
            save();
            return memory.removeAll();
        }

        private void save() {
            JSONArray cookies = new JSONArray();
            for (JSONObject cookie : saved.values()) {
                cookies.put(cookie);
            }
            preferences().edit().putString(PREFERENCES, cookies.toString()).apply();
        }

        private static JSONObject savedForm(URI uri, HttpCookie cookie) {
            try {
                return new JSONObject()
                        .put("uri", String.valueOf(uri))
                        .put("name", cookie.getName())
                        .put("value", cookie.getValue())
                        .put("domain", cookie.getDomain())
                        .put("path", cookie.getPath())
                        .put("secure", cookie.getSecure())
                        .put("httpOnly", cookie.isHttpOnly())
                        .put("version", cookie.getVersion())
                        .put("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static SharedPreferences preferences() {
            return MambaApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }
    }
}
