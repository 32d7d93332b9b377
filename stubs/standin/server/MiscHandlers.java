/*
 * Stand-in for the last calls of the dating site's API server (see StandInServer): the member's
 * coordinates; and for the ad system's server (ru.pelraro.android.adman, pointed here with
 * RequestsFactory.setServerUrl), of which the app reaches only the install referrer.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The stand-in server's paths for location and the ad system. */
public final class MiscHandlers {

    private MiscHandlers() {
    }

    static void register(StandInServer server) {
        server.area("POST UserCoords", MiscHandlers::userCoords);
        server.page("GET adman/referrer", MiscHandlers::referrer);
    }

    /** The install referrers the ad system's server of this server got, in order. */
    public static List<String> referrers(StandInServer server) {
        synchronized (server) {
            return new ArrayList<>(referrersOf(server));
        }
    }

    private static List<String> referrersOf(StandInServer server) {
        return server.state("referrers", ArrayList::new);
    }

    //********************************************************************************************

    /**
     * UserCoords (UserCoordsPostMethod): "lat" and "lng" in degrees become the signed-in member's
     * place. The app sends them before sign-in too (anonymous mode): they are taken and not kept.
     */
    private static JsonObject userCoords(Call call) {
        Member member = call.signedIn();
        if (member != null) {
            call.guard(member);
        }
        Double latitude = degrees(call.param("lat"), 90);
        Double longitude = degrees(call.param("lng"), 180);
        if (latitude == null || longitude == null) {
            return Answers.exception("UserCoordsSaveFailed", -1, "Не удалось сохранить координаты");
        }
        if (member != null) {
            member.latitude = latitude;
            member.longitude = longitude;
        }
        JsonObject answer = Answers.ok(member != null);
        answer.addProperty("message", "Координаты сохранены");
        return answer;
    }

    /** A number of degrees within [-limit, limit], or null. */
    private static Double degrees(String value, double limit) {
        try {
            double degrees = Double.parseDouble(value);
            return Math.abs(degrees) <= limit ? degrees : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** The ad system's referrer tracking (RequestsFactory.getReferrerRequest); its answer is not read. */
    private static JsonObject referrer(Call call) {
        String referrer = call.param("referrer");
        if (referrer == null) {
            return Answers.internal("No referrer");
        }
        referrersOf(call.server).add(referrer);
        return new JsonObject();
    }
}
