package standin.server;

/** The stand-in server's paths for photo contest, rating game, photoline, gifts (issue 7). */
final class ContestHandlers {

    private ContestHandlers() {
    }

    static void register(StandInServer server) {
    }
}
