package standin.server;

/** The stand-in server's paths for albums, photo upload, main photo, photo comments (issue 6). */
final class PhotoHandlers {

    private PhotoHandlers() {
    }

    static void register(StandInServer server) {
    }
}
