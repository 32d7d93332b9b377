package ru.lorrevio.client;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

import ru.lorrevio.client.api.ServerInfo;
import ru.lorrevio.client.receiver.NetworkChangeReceiver;
import ru.lorrevio.client.ui.TypefaceKeeper;
import ru.lorrevio.client.util.Analytics;
import ru.lorrevio.client.util.MambaUtils;
import ru.lorrevio.client.util.SettingsManager;
import ru.lorrevio.client.util.SmilesParser;

/**
 * Приложение. Holds the process-wide objects the screens reach through static getters: the
 * application context, settings, fonts, unread message counts and the search results cache. They
 * are ready once onCreate has run, before any component starts.
 */
public class MambaApplication extends Application {

    /**
     * Отладочная сборка (the debuggable flag). LogHelper writes nothing unless it is set.
     */
    public static boolean IS_DEBUG = false;

    /**
     * Авторизован ли пользователь в текущем процессе. Logout resets it.
     */
    public static boolean IS_AUTHORIZATION = false;

    /**
     * ViewServer (Hierarchy Viewer) is a developer tool and is switched on here by hand. It runs
     * only in debug builds.
     */
    private static final boolean VIEW_SERVER_ENABLED = false;

    private static MambaApplication instance;

    private SettingsManager settings;
    private TypefaceKeeper typefaceKeeper;
    private NewMessagesHolder newMessagesHolder;
    private Map<String, String> searchCache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        IS_DEBUG = MambaUtils.isDebuggable(this);

        settings = new SettingsManager(this);
        newMessagesHolder = new NewMessagesHolder();
        // Chat texts show their smiles through it.
        SmilesParser.init(this);
        searchCache = new HashMap<String, String>();

        // The api server is chosen from the settings, so they must exist first.
        ServerInfo.getInstance().init(this);

        Analytics.getInstance().init(this);
        Analytics.getInstance().trackInstall();

        // Connectivity changes reach only receivers registered at runtime.
        registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Контекст приложения.
     */
    public static Context getContext() {
        return instance;
    }

    public static SettingsManager getSettings() {
        return instance.settings;
    }

    /**
     * Шрифты Roboto. They are loaded from the assets on first use.
     */
    public static TypefaceKeeper getTypefaceKeeper() {
        synchronized (MambaApplication.class) {
            if (instance.typefaceKeeper == null) {
                instance.typefaceKeeper = new TypefaceKeeper(instance);
            }
            return instance.typefaceKeeper;
        }
    }

    /**
     * Непрочитанные сообщения по папкам.
     */
    public static NewMessagesHolder getNewMessagesHolder() {
        return instance.newMessagesHolder;
    }

    /**
     * Кэш поисковой выдачи в памяти процесса: filter name (or "pager_tab") -> JSON.
     */
    public static Map<String, String> getSearchCache() {
        return instance.searchCache;
    }

    public static boolean isViewServerEnabled() {
        return IS_DEBUG && VIEW_SERVER_ENABLED;
    }
}
