/*
 * Stand-in for the dating site's API server (api.dating-service.example), which these machines do
 * not have. It answers the app's calls on a loopback HTTPS port, from state kept in memory:
 * members, sessions bound to the app's session cookie, secrets for the secret sign-in, social
 * accounts. Both kinds of call are served: the v5 JSON calls (IApi5 through ApiFacade, and the
 * AbstractMambaAPIMethod subclasses whose controller is a path) under "/v{version}/", and the
 * older API's calls (AbstractMambaAPIMethod, the controller in the "area" query parameter).
 *
 * The app reaches it through ServerInfo's SERVER_CUSTOM with host() as the custom server URL. The
 * certificate is a throwaway self-signed one made by the JDK's keytool; start() makes this JVM
 * trust it (javax.net.ssl.trustStore), which HttpRequest.getTrustedFactory reads.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server. Paths are added to a registry: on() for v5 paths ("GET users/{id}/photos", relative
 * to the version prefix), area() for the older API ("POST Logout"; a ".json" suffix of the area is
 * ignored) and page() for plain pages outside the API. Handlers run one at a time, under the
 * server's lock, which tests also take (synchronized (server)) to change state while it runs.
 */
public class StandInServer {

    /** Answers one call: a JSON answer, or null after Call.send. */
    public interface Handler {
        JsonObject handle(Call call) throws IOException;
    }

    private static final String STORE_PASSWORD = "standin";
    /** The system property naming this JVM's key store */
    private static final String KEY_STORE_PROPERTY = "standin.keyStore";
    private static File keyStore;
    private static File trustStore;

    private final SecureRandom random = new SecureRandom();
    private final List<Route> v5Routes = new ArrayList<>();
    private final List<Route> pageRoutes = new ArrayList<>();
    private final Map<String, Handler> areaRoutes = new HashMap<>();

    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> secrets = new HashMap<>();
    /** Codes handed out by the social sign-in pages: code to "vendor:userId" */
    private final Map<String, String> oauthCodes = new HashMap<>();
    private int nextMemberId = 1001;
    /** What each area (the contest, the services, the ad system) keeps for this server, by name */
    private final Map<String, Object> states = new HashMap<>();

    /** Cities a member can pick (registration form) */
    public final List<String> cities = new ArrayList<>(Arrays.asList(
            "Москва", "Санкт-Петербург", "Новосибирск", "Екатеринбург", "Казань"));

    private HttpsServer httpsServer;
    /** Calls being answered */
    private final AtomicInteger calls = new AtomicInteger();
    private ExecutorService executor;

    public StandInServer() {
        AccountHandlers.register(this);
        SearchHandlers.register(this);
        MessageHandlers.register(this);
        PhotoHandlers.register(this);
        ContestHandlers.register(this);
        ServiceHandlers.register(this);
        MiscHandlers.register(this);
        AdHandlers.register(this);
    }

    //********************************************************************************************
    // Life cycle

    public StandInServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given loopback port (0: any free one). */
    public synchronized StandInServer start(int port) throws IOException {
        makeKeys();
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");

        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        httpsServer.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        httpsServer.setExecutor(executor);
        httpsServer.start();
        return this;
    }

    public synchronized void stop() {
        if (httpsServer != null) {
            httpsServer.stop(0);
            executor.shutdownNow();
            httpsServer = null;
        }
    }

    /** The state the named area keeps for this server, made on first use. */
    @SuppressWarnings("unchecked")
    <T> T state(String area, Supplier<T> make) {
        synchronized (states) {
            return (T) states.computeIfAbsent(area, name -> make.get());
        }
    }

    public int port() {
        return httpsServer.getAddress().getPort();
    }

    /** "127.0.0.1:port": the custom server URL the app takes (SettingsManager, ServerInfo). */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** "https://127.0.0.1:port" */
    public String url() {
        return "https://" + host();
    }

    //********************************************************************************************
    // Registry

    /** Adds a v5 path; the same path added again (a test's own answer) replaces the earlier one. */
    public synchronized void on(String methodAndPattern, Handler handler) {
        Route route = new Route(methodAndPattern, handler);
        v5Routes.replaceAll(r -> r.method.equals(route.method) && r.pattern.equals(route.pattern) ? route : r);
        if (!v5Routes.contains(route)) {
            v5Routes.add(route);
        }
    }

    public synchronized void area(String methodAndArea, Handler handler) {
        areaRoutes.put(methodAndArea, handler);
    }

    public synchronized void page(String methodAndPattern, Handler handler) {
        pageRoutes.add(new Route(methodAndPattern, handler));
    }

    //********************************************************************************************
    // State

    /** Adds a confirmed member; login is also its e-mail when it holds an '@'. */
    public synchronized Member addMember(String login, String password, String name, int age, String gender, String city) {
        Member member = new Member(nextMemberId++, login, password, name, age, gender, city);
        if (login.contains("@")) {
            member.email = login;
        }
        members.put(member.id, member);
        return member;
    }

    public synchronized Member member(int id) {
        return members.get(id);
    }

    /** The member with this login or e-mail, or null. */
    public synchronized Member member(String login) {
        for (Member member : members.values()) {
            if (member.isCalled(login)) {
                return member;
            }
        }
        return null;
    }

    public synchronized Collection<Member> members() {
        return new ArrayList<>(members.values());
    }

    /** The member a social account is tied to, or null. */
    public synchronized Member memberBySocialId(String socialId) {
        for (Member member : members.values()) {
            if (member.socialIds.contains(socialId)) {
                return member;
            }
        }
        return null;
    }

    public synchronized Session session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    synchronized Session newSession() {
        Session session = new Session(token());
        sessions.put(session.sid, session);
        return session;
    }

    /** Signs the member in on the session and issues the secret of this sign-in. */
    public synchronized String signIn(Session session, Member member) {
        signOut(session);
        session.memberId = member.id;
        session.secret = token();
        secrets.put(session.secret, member.id);
        return session.secret;
    }

    public synchronized void signOut(Session session) {
        if (session.secret != null) {
            secrets.remove(session.secret);
        }
        session.memberId = null;
        session.secret = null;
    }

    /** The member a secret was issued to, or null. */
    public synchronized Member memberBySecret(String secret) {
        Integer id = secret == null ? null : secrets.get(secret);
        return id == null ? null : members.get(id);
    }

    /** A code as a social network's sign-in page hands it to the app (LoginSocialFragment). */
    public synchronized String oauthCode(String vendor, String userId) {
        String code = token();
        oauthCodes.put(code, vendor + ":" + userId);
        return code;
    }

    /** "vendor:userId" of a code, used once; null for an unknown code. */
    public synchronized String takeOauthCode(String code) {
        return code == null ? null : oauthCodes.remove(code);
    }

    public String token() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    //********************************************************************************************
    // Dispatch

    private void dispatch(HttpExchange exchange) throws IOException {
        calls.incrementAndGet();
        try {
            Call call = new Call(this, exchange);
            List<String> segments = segments(exchange.getRequestURI().getPath());
            boolean api = !segments.isEmpty() && segments.get(0).matches("v[0-9.]+");
            JsonObject answer;
            synchronized (this) {
                Handler handler;
                if (api && call.oldApi) {
                    handler = areaRoutes.get(call.method + " " + call.param("area").replace(".json", ""));
                } else if (api) {
                    handler = find(v5Routes, call, segments.subList(1, segments.size()));
                } else {
                    handler = find(pageRoutes, call, segments);
                }
                if (handler == null) {
                    // A path still without a handler: a member who may not use the API learns why,
                    // and on v5 a caller who is not signed in is asked to sign in first.
                    handler = c -> {
                        Member member = api ? c.signedIn() : null;
                        if (member != null) {
                            c.guard(member);
                        } else if (api && !c.oldApi) {
                            c.member();
                        }
                        return null;
                    };
                }
                try {
                    answer = handler.handle(call);
                } catch (Call.ApiError e) {
                    answer = e.answer;
                }
            }
            if (answer == null && !call.responded()) {
                System.err.println("standin: no handler for " + call.method + " " + exchange.getRequestURI());
                write(exchange, 404, Answers.internal("Not found"));
            } else if (!call.responded()) {
                write(exchange, 200, answer);
            }
        } catch (Exception e) {
            System.err.println("standin: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed: " + e);
            e.printStackTrace();
            write(exchange, 500, Answers.internal(String.valueOf(e)));
        } finally {
            exchange.close();
            calls.decrementAndGet();
        }
    }

    /** Whether a call is being answered now. */
    public boolean busy() {
        return calls.get() > 0;
    }

    private static Handler find(List<Route> routes, Call call, List<String> segments) {
        for (Route route : routes) {
            if (route.matches(call, segments)) {
                return route.handler;
            }
        }
        return null;
    }

    private static void write(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /** "METHOD a/{name}/b": {name} takes any one segment into Call.pathParams. */
    private static class Route {
        final String method;
        final List<String> pattern;
        final Handler handler;

        Route(String methodAndPattern, Handler handler) {
            int space = methodAndPattern.indexOf(' ');
            this.method = methodAndPattern.substring(0, space);
            this.pattern = segments(methodAndPattern.substring(space + 1));
            this.handler = handler;
        }

        boolean matches(Call call, List<String> segments) {
            if (!method.equals(call.method) || pattern.size() != segments.size()) {
                return false;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.size(); i++) {
                String part = pattern.get(i);
                if (part.startsWith("{") && part.endsWith("}")) {
                    params.put(part.substring(1, part.length() - 1), segments.get(i));
                } else if (!part.equals(segments.get(i))) {
                    return false;
                }
            }
            call.pathParams.putAll(params);
            return true;
        }
    }

    //********************************************************************************************
    // Certificate

    /**
     * Once per JVM: a key pair by keytool, and a JKS trust store holding only its certificate.
     * Each Robolectric sandbox loads this class anew, but the JVM's default trust (which the ad
     * SDK's requests use) is read once: later sandboxes take the files from the system properties.
     */
    private static synchronized void makeKeys() throws IOException {
        if (keyStore == null && System.getProperty(KEY_STORE_PROPERTY) != null) {
            keyStore = new File(System.getProperty(KEY_STORE_PROPERTY));
            trustStore = new File(System.getProperty("javax.net.ssl.trustStore"));
        }
        if (keyStore != null) {
            return;
        }
        File dir = Files.createTempDirectory("standin-server").toFile();
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.jks");
        Process keytool = new ProcessBuilder(
                System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD,
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost")
                .redirectErrorStream(true)
                .start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore store = load(keys);
            KeyStore trusted = KeyStore.getInstance("JKS", "SUN");
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", store.getCertificate("standin"));
            try (OutputStream out = new FileOutputStream(trust)) {
                trusted.store(out, STORE_PASSWORD.toCharArray());
            }
        } catch (InterruptedException | java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        keys.deleteOnExit();
        trust.deleteOnExit();
        dir.deleteOnExit();
        keyStore = keys;
        trustStore = trust;
        System.setProperty(KEY_STORE_PROPERTY, keys.getPath());
    }

    private static KeyStore load(File file) throws IOException, java.security.GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    /**
     * The JDK's TLS, or Conscrypt's when a test put it first (Robolectric does): the JDK's TLS
     * then fails, as it makes its key-exchange keys through the first provider.
     */
    private static SSLContext sslContext() throws IOException {
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(load(keyStore), STORE_PASSWORD.toCharArray());
            SSLContext context = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt")
                    : SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    //********************************************************************************************

    /** Starts the server with one member, prints how to reach it and runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer().start();
        Member member = server.addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        member.email = "anna@example.com";
        SearchHandlers.addMembers(server, 40);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("url: " + server.url());
        System.out.println("custom server: " + server.host());
        System.out.println("login: " + member.login);
        System.out.println("password: " + member.password);
        new CountDownLatch(1).await();
    }
}
