/*
 * Stand-in for one request to the dating site's API server (see StandInServer): the parsed request
 * (query, form, JSON or multipart body, cookies), its session and member, and the answer's
 * headers.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the handlers see it. param() looks in the query, the form or multipart fields
 * and the top level of a JSON body, in that order.
 */
public class Call {

    /** The app's session cookie (AbstractMambaAPIMethod.SID_COOKIE_NAME) */
    public static final String SID_COOKIE = "mmbsid";

    public final StandInServer server;
    public final HttpExchange exchange;
    public final String method;
    /** True for the older API, where the controller comes in the "area" query parameter */
    public final boolean oldApi;
    /** Values of the {name} parts of the matched path pattern */
    public final Map<String, String> pathParams = new HashMap<>();
    /** Files of a multipart body by field name */
    public final Map<String, byte[]> files = new HashMap<>();

    private final Map<String, String> query;
    private final Map<String, String> form = new LinkedHashMap<>();
    private final Map<String, String> cookies = new HashMap<>();
    private JsonObject json = new JsonObject();
    private Session session;
    private boolean responded;

    Call(StandInServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.query = decodeForm(exchange.getRequestURI().getRawQuery());
        this.oldApi = query.containsKey("area");
        readCookies();
        readBody();
    }

    //********************************************************************************************

    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** The JSON body, empty when the body is not a JSON object. */
    public JsonObject json() {
        return json;
    }

    /** An object of the JSON body, empty when missing. */
    public JsonObject json(String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    //********************************************************************************************

    /** The session of the cookie; a new one (sent back as the cookie) when the request has none. */
    public Session session() {
        if (session == null) {
            session = server.session(cookies.get(SID_COOKIE));
            if (session == null) {
                session = server.newSession();
                exchange.getResponseHeaders().add("Set-Cookie", SID_COOKIE + "=" + session.sid + "; Path=/");
            }
        }
        return session;
    }

    /** The member signed in on this session, whatever its state, or null. */
    public Member signedIn() {
        Session s = server.session(cookies.get(SID_COOKIE));
        return s == null || s.memberId == null ? null : server.member(s.memberId);
    }

    /**
     * The member signed in on this session, for the calls that need one. Ends the call with the
     * error the app expects when nobody is signed in, or the member is blocked, deleted or (older
     * API only) not confirmed yet.
     */
    public Member member() {
        Member m = signedIn();
        if (m == null) {
            throw new ApiError(Answers.error(31, "Необходимо войти в анкету"));
        }
        guard(m);
        return m;
    }

    /** Ends the call when the member is blocked, deleted or (older API only) not confirmed. */
    public void guard(Member m) {
        checkBlocked(m);
        if (!m.confirmed && oldApi) {
            throw new ApiError(Answers.exception("ConfirmRegistration", -1,
                    "Подтвердите регистрацию: код отправлен на " + m.email));
        }
    }

    /** Ends the call when the member is blocked or deleted. */
    public void checkBlocked(Member m) {
        if (m.blocked) {
            throw new ApiError(Answers.exception("UserBlocked", 32, "Ваша анкета заблокирована"));
        }
        if (m.deleted) {
            throw new ApiError(Answers.exception("UserDeleted", 30, "Ваша анкета удалена"));
        }
    }

    //********************************************************************************************

    /** Sends an answer of another kind than JSON; the handler then returns null. */
    public void send(int status, String contentType, byte[] body) throws IOException {
        responded = true;
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    boolean responded() {
        return responded;
    }

    //********************************************************************************************

    private void readCookies() {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return;
        }
        // The app writes "a=1;b=2;" itself and OkHttp may add its own Cookie header.
        for (String header : headers) {
            for (String pair : header.split("[;,]")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? "" : pair.substring(0, eq).trim();
                if (!name.isEmpty() && !name.startsWith("$")) {
                    cookies.put(name, pair.substring(eq + 1).trim().replace("\"", ""));
                }
            }
        }
    }

    private void readBody() throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (text.startsWith("{")) {
            // The older API's JSON posts come with HttpURLConnection's default form type.
            json = new JsonParser().parse(text).getAsJsonObject();
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(decodeForm(text));
        }
    }

    /** Text parts go to the form fields, parts with a file name to files. */
    private void readMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = new String(body, partStart, Math.max(0, next - partStart), StandardCharsets.ISO_8859_1);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String headers = part.substring(0, headersEnd);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                int contentStart = partStart + headersEnd + 4;
                // The content ends before the CRLF that precedes the next delimiter.
                byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                if (fileName != null) {
                    files.put(name, content);
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    //********************************************************************************************

    /** Ends a call with the given answer (sent as a normal 200 JSON reply). */
    public static class ApiError extends RuntimeException {
        public final JsonObject answer;

        public ApiError(JsonObject answer) {
            super(answer.toString());
            this.answer = answer;
        }
    }
}
