/*
 * Checks that a location fix fed to the device reaches the signed-in member's record on the server
 * from AppHost. Each test adds a member and signs in, then pushes fixes through the shadow
 * LocationManager with deviceGets and reads the member's coordinates under the server's lock with
 * assertPlace. The second test swaps in PlayServicesPresent so the app reports Play services as
 * available. It also advances the main looper clock between fixes, so each fix falls into a new
 * 15-minute window.
 */
package ru.lorrevio.client.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

import ru.lorrevio.client.AppHost;
import standin.server.Member;
import standin.server.StandInServer;

/**
 * The app sends the device's place after sign-in: LocationService from the platform's providers,
 * LocationGoogleService from Play location where Play services are present.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void aFixAfterSignInReachesTheServer() {
        StandInServer server = AppHost.server();
        Member anna = server.addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        AppHost.signIn("anna", "anna2024");

        // A GPS fix with 20 m accuracy. The platform path accepts it once deviceGets has let the
        // app settle.
        deviceGets(fix(LocationManager.GPS_PROVIDER, 55.75, 37.62, 20));

        assertPlace(server, anna, 55.75, 37.62);
    }

    /**
     * The shadow makes GooglePlayServicesUtil report success. Listing its package as instrumented
     * lets Robolectric apply a shadow to that library class.
     */
    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void playLocationSendsOnlyFixesCloserThan100Metres() {
        StandInServer server = AppHost.server();
        Member anna = server.addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        AppHost.signIn("anna", "anna2024");

        // Network fixes reach only Play location (the platform locator waits for GPS).
        deviceGets(fix(LocationManager.NETWORK_PROVIDER, 59.93, 30.31, 150));
        // Reads the member field under the server's monitor, the same lock assertPlace takes.
        synchronized (server) {
            // The 150 m fix is above the 100 m limit in the test's name, so nothing has been
            // stored yet.
            assertNull(anna.latitude);
        }
        // Play location takes a fix at most every 15 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // Fifteen minutes of looper time later, a 50 m fix at the same spot is taken and sent.
        deviceGets(fix(LocationManager.NETWORK_PROVIDER, 59.93, 30.31, 50));
        assertPlace(server, anna, 59.93, 30.31);
        // A far away fix is sent even when it is less accurate than the stored one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // 80 m is worse than the stored 50 m but still under 100 m, and the place is far from the
        // stored one, so this fix is sent too.
        deviceGets(fix(LocationManager.NETWORK_PROVIDER, 55.75, 37.62, 80));
        assertPlace(server, anna, 55.75, 37.62);
    }

    /**
     * Delivers the fix to the listeners registered with the shadow LocationManager. settle then
     * lets the app's handling and its server call finish before any assert reads the member.
     */
    private static void deviceGets(Location fix) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        AppHost.settle();
    }

    /**
     * Both coordinates are compared to within 1e-6 degrees while holding the server's lock.
     */
    private static void assertPlace(StandInServer server, Member member, double latitude, double longitude) {
        synchronized (server) {
            assertEquals(latitude, member.latitude, 1e-6);
            assertEquals(longitude, member.longitude, 1e-6);
        }
    }

    private static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Stamps the fix with the current wall time and with SystemClock's elapsed time. That
        // second clock is the one idleFor advances, so each fix is dated at the moment it is fed.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A device with Google Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // SUCCESS is the answer that tells the app Play services can be used.
            return ConnectionResult.SUCCESS;
        }
    }
}
