package standin.server;

/** The stand-in server's paths for folders, contacts, chat, visitors, notifications, push (issue 5). */
final class MessageHandlers {

    private MessageHandlers() {
    }

    static void register(StandInServer server) {
    }
}
