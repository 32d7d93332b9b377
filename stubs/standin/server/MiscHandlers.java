package standin.server;

/** The stand-in server's paths for location and what else the app's last jobs call (issue 9). */
final class MiscHandlers {

    private MiscHandlers() {
    }

    static void register(StandInServer server) {
    }
}
