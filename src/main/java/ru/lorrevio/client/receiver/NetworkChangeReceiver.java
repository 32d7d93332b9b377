package ru.lorrevio.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUtils;

/**
 * Получает системное изменение подключения (android.net.conn.CONNECTIVITY_CHANGE, registered at
 * runtime by MambaApplication) and re-broadcasts it as {@link #ACTION} with {@link #IS_CONNECT}.
 * The intent goes both to the app's own global receivers (MambaActivity's network receiver) and
 * through LocalBroadcastManager (the api receivers).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String ACTION = "ru.lorrevio.client.receiver.NetworkChangeReceiver.ACTION";

    /**
     * boolean: есть ли подключение.
     */
    public static final String IS_CONNECT = "is_connect";

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky state delivered on registration is not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        final boolean isConnect = MambaUtils.isOnline(context);
        LogHelper.d(TAG, "onReceive(): isConnect = " + isConnect);

        final Intent networkIntent = new Intent(ACTION);
        networkIntent.putExtra(IS_CONNECT, isConnect);
        LocalBroadcastManager.getInstance(context).sendBroadcast(networkIntent);

        // The global copy is limited to this application.
        final Intent globalIntent = new Intent(networkIntent);
        globalIntent.setPackage(context.getPackageName());
        context.sendBroadcast(globalIntent);
    }
}
