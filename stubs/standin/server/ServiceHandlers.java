package standin.server;

/** The stand-in server's paths for paid services, settings, promo banners (issue 8). */
final class ServiceHandlers {

    private ServiceHandlers() {
    }

    static void register(StandInServer server) {
    }
}
