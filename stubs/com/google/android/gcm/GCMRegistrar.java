/*
 * Stand-in for Google's GCM client helper (not served). Written from the app's callers only.
 * There is no push service: the registration id is kept locally. None exists until register is
 * called; register then makes a random local id, stores it in SharedPreferences and delivers it
 * to the app's GCMBaseIntentService subclass as a registration intent, so onRegistered runs as
 * after a real registration. Nothing is sent over the network.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Would throw UnsupportedOperationException on a device without GCM; the local stand-in works
     * everywhere.
     */
    public static void checkDevice(Context context) {
    }

    /** @return the stored registration id, or "" while not registered */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();

        ComponentName service = findIntentService(context);
        if (service != null) {
            Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
            intent.setComponent(service);
            intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
            context.startService(intent);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The app's own service that extends GCMBaseIntentService, or null if it declares none. */
    private static ComponentName findIntentService(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo serviceInfo : info.services) {
                    Class<?> type = Class.forName(serviceInfo.name, false, context.getClassLoader());
                    if (GCMBaseIntentService.class.isAssignableFrom(type)) {
                        return new ComponentName(context.getPackageName(), serviceInfo.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
        return null;
    }
}
