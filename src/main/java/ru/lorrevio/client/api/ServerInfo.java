/*
 * Holds the one process-wide choice of API server and builds base URLs for it. init reads the
 * partner id and builds the first Server, and getCurrentServer throws until that has happened. The
 * setCurrentServer overloads persist a new choice through SettingsManager and then rebuild. Each
 * rebuild replaces the Server object instead of changing it, so a Server fetched earlier keeps its
 * old values.
 */
package ru.lorrevio.client.api;

import android.content.Context;
import android.os.Build;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.util.SettingsManager;

public class ServerInfo {

    static {
        // Runs once when the class loads: HTTP keep-alive is turned on for API level 8 and above
        // and off for older platforms.
        if (Build.VERSION.SDK_INT >= 8) {
            HttpRequest.keepAlive(true);
        } else {
            HttpRequest.keepAlive(false);
        }
    }

    /**
     * These values are stored through SettingsManager, and any other stored value falls back to
     * the API host in rebuildServer.
     */
    public static final int SERVER_API = 0;
    public static final int SERVER_DEV = 1;
    public static final int SERVER_CUSTOM = 2;

    /**
     * Labels sit at indices 0 and 1, the same numbers as SERVER_API and SERVER_DEV; SERVER_CUSTOM
     * has no label.
     */
    public static final String[] menuServers = { "api", "dev" };

    private volatile static ServerInfo instance;

    private Server currentServer;

    private String partnerId;

    public interface URL {
        public static final String API_URL = "api.dating-service.example";
        public static final String DEV_URL = "test.api.dating-service.example";
    }

    private ServerInfo() {
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from both constructing it.
     */
    public static ServerInfo getInstance() {
        ServerInfo localInstance = instance;
        if (localInstance == null) {
            synchronized (ServerInfo.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ServerInfo();
                }
            }
        }
        return localInstance;
    }

    /**
     * Must run before getCurrentServer, because it stores the partner id that every later rebuild
     * copies into the Server.
     */
    public void init(Context ctx) {
        partnerId = ctx.getString(R.string.partner_id);
        rebuildServer();
    }

    public Server getCurrentServer() {
        if (currentServer == null) {
            throw new IllegalStateException("ServerInfo must be init before using.");
        }
        return currentServer;
    }

    /**
     * Stores SERVER_CUSTOM and the given host and commits them before rebuilding, because
     * rebuildServer reads the choice back from settings.
     */
    public void setCurrentServer(String customUrl) {
        SettingsManager settings = MambaApplication.getSettings();
        settings.setCurrentServer(SERVER_CUSTOM);
        settings.setCustomServerUrl(customUrl);
        settings.commitUpdates();
        rebuildServer();
    }

    public void setCurrentServer(int name) {
        SettingsManager settings = MambaApplication.getSettings();
        settings.setCurrentServer(name);
        settings.commitUpdates();
        rebuildServer();
    }

    /**
     * Example: with SERVER_DEV stored, the new Server gets the dev host and https set to false, so
     * getBaseApiUrl yields an http URL even when a secure one is requested.
     */
    private void rebuildServer() {
        Server server = new Server();

        server.partnerId = partnerId;
        switch (MambaApplication.getSettings().getCurrentServer()) {
            case SERVER_DEV:
                server.host = URL.DEV_URL;
                server.https = false;
                break;

            case SERVER_CUSTOM:
                server.host = MambaApplication.getSettings().getCustomServerUrl();
                server.https = true;
                break;

            case SERVER_API:
            default:
                server.host = URL.API_URL;
                server.https = true;
        }

        server.login = "API_LOGIN_PLACEHOLDER";
        server.password = "API_PASSWORD_PLACEHOLDER";

        currentServer = server;
    }

    public static class Server {
        private String host;
        private boolean https;
        private String partnerId;

        private String login;
        private String password;

        private Server() {
        }

        /**
         * The scheme is https only when the caller asks for a secure URL and the server allows
         * https; otherwise it is http. The result is scheme, then host, then the version path.
         */
        public String getBaseApiUrl(Context ctx, boolean isSecure, boolean useV5API) {
            return ((isSecure && https) ? "https://" : "http://") +
                    host +
                    buildVersionPath(ctx, useV5API);
        }

        /**
         * Builds "/v" followed by the API version (the unstable one when useV5API is true), the
         * platform id, the minor version and the fixed number 12, joined by dots and ending in
         * "/".
         */
        private String buildVersionPath(Context ctx, boolean useV5API) {
            return "/v" +
                    ctx.getString((useV5API ? R.string.unstable_api_version : R.string.api_version)) +
                    "." +
                    ctx.getString(R.string.platform_id) +
                    "." +
                    ctx.getString(R.string.minor_api_version) +
                    "." +
                    String.valueOf(12) +
                    "/";
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public boolean isHttps() {
            return https;
        }

    }
}
