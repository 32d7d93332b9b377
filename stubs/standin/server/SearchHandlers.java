package standin.server;

/** The stand-in server's paths for search, search settings, places, profiles, my profile and its editing, events (issue 4). */
final class SearchHandlers {

    private SearchHandlers() {
    }

    static void register(StandInServer server) {
    }
}
