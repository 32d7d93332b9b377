/*
 * Stand-in for a session of the dating site's API server (see StandInServer), bound to the app's
 * session cookie.
 */
package standin.server;

/**
 * One session: the cookie value, the member signed in on it, the secret issued to that sign-in
 * and a social account waiting for its registration.
 */
public class Session {

    public final String sid;
    /** The signed-in member, or null */
    public Integer memberId;
    /** The secret issued at sign-in (LoginSecret), dropped at logout */
    public String secret;
    /** "vendor:userId" of a social sign-in that has no member yet, or null */
    public String pendingSocialId;

    public Session(String sid) {
        this.sid = sid;
    }
}
