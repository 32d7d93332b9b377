/*
 * Obtains one location fix per start on a background thread using the platform LocationManager. It
 * first feeds the best last known fix across all providers into the base-class filter. It then
 * listens to the best enabled fine-accuracy provider until either a fix arrives or a two-minute
 * timer runs out; both paths remove the listener and stop the service. When location is disabled
 * or no provider exists, the service stops at once. lastLocation holds the best last known fix and
 * is the yardstick for the first live fix.
 */
package ru.lorrevio.client.service;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUtils;

public class LocationService extends AbstractLocation {

    public static final long TWO_MINUTES = 1000 * 60 * 2;
    private static final String logTag = LocationService.class.getSimpleName();
    private Location lastLocation;

    /**
     * Duration and interval are both two minutes, so onTick does nothing useful and onFinish acts
     * as a single timeout that stops listening if no fix came.
     */
    protected CountDownTimer countDownTimer = new CountDownTimer(TWO_MINUTES, TWO_MINUTES) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            stopListeningAndStop();
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The live fix goes to processLocation unless the earlier best last known fix beats
            // it; a null lastLocation never beats it. Either way, the first fix ends the session.
            if (!isFirstBetterLocation(lastLocation, location)) {
                processLocation(location);
            }
            countDownTimer.cancel();
            stopListeningAndStop();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d(logTag, "LocationService onStartCommand");
        // requestLocation runs off the main thread; the updates themselves are delivered on the
        // main looper passed to requestLocationUpdates.
        Thread getCoordinates = new Thread(new Runnable() {
            @Override
            public void run() {
                requestLocation();
            }
        });
        getCoordinates.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void requestLocation() {
        if (MambaUtils.isLocationEnabled(this)) {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = manager.getAllProviders();
            if (null != providers && !providers.isEmpty()) {
                lastLocation = findBestLastKnownLocation(manager, providers);
                processLocation(lastLocation);

                String bestProvider = findBestProvider();
                if (null != bestProvider) {
                    countDownTimer.start();
                    try {
                        // Zero minimum time and distance ask for the first fix as soon as
                        // possible; the main looper is needed because this worker thread has no
                        // Looper of its own.
                        manager.requestLocationUpdates(bestProvider,
                                0, 0, locationListener, Looper.getMainLooper());
                    } catch (NullPointerException e) {
                        LogHelper.e(logTag, "requestLocation", e);
                    }
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } else {
            LogHelper.i(logTag, "location disabled.");
            stopSelf();
        }
    }

    private String findBestProvider() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        return manager.getBestProvider(criteria, true);
    }

    private Location findBestLastKnownLocation(LocationManager manager, List<String> providers) {
        // Starts from the first provider's fix and replaces it with each later provider's fix that
        // isFirstBetterLocation prefers. A null fix never replaces, and a null best is replaced by
        // any non-null fix, so the result is null only if every provider has none.
        Location bestLocation = manager.getLastKnownLocation(providers.get(0));
        int count = providers.size();

        if (count > 1) {
            for (int i = 1; i < count; i++) {

                Location lastLocation = manager.getLastKnownLocation(providers.get(i));
                if (isFirstBetterLocation(lastLocation, bestLocation)) {
                    bestLocation = lastLocation;
                }
            }
        }
        return bestLocation;
    }

    /**
     * Определяет, лучшую ли позицию передал первый параметр относительно второго.
     */
    protected boolean isFirstBetterLocation(Location location, Location currentBestLocation) {
        // A missing fix is never the better one; any fix is better than a missing one.
        if (null == location) {
            return false;
        }
        if (null == currentBestLocation) {
            return true;
        }

        // Проверяем свежесть показаний.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Example: a fix 3 minutes newer wins outright, and one 3 minutes older loses outright;
        // within two minutes either way, accuracy and provider decide.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // Если показания существенно свежее, то берем их,
        if (isSignificantlyNewer) {
            return true;
            // если они намного старее, то отклоняем.
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Проверяем точность.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Example for the final test: a newer fix 150 m less accurate from the same provider still
        // wins through the third clause, while one 250 m less accurate, or 150 m less accurate
        // from a different provider, loses; && binds tighter than ||.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        // Проверяем, что показания пришли от того же источника?
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Определяем, лучшая ли это локация, на основе комбинации разных параметров
        return isMoreAccurate || isNewer && !isLessAccurate
                || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Проверяет одинаковые ли это поставщики
     *
     * @param provider1 поставщик 1
     * @param provider2 поставщик 2
     * @return true или false
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; a null and a non-null do not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private void stopListeningAndStop() {
        try {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The listener is removed before stopping, so no further fix reaches processLocation
            // after the session ends, whether the timer or the first fix got here.
            manager.removeUpdates(locationListener);
            stopSelf();
        } catch (NullPointerException e) {
            LogHelper.e(logTag, "stopService", e);
        }
    }
}
