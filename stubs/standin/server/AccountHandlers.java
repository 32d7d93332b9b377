/*
 * Stand-in for the account calls of the dating site's API server (see StandInServer): sign-in with
 * login and password, with the saved secret and through a social network, the session check,
 * the own profile, registration and its confirmation, restoring a deleted profile, logout.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account paths. Messages are the ones the app shows to the user.
 */
final class AccountHandlers {

    static final String WRONG_PASSWORD = "Неверный логин или пароль";
    static final String WRONG_SECRET = "Войдите в анкету заново";

    /** Names of LoginSocialFragment.Vendor */
    static final String[] VENDORS = {"vkontakte", "facebook", "mailru", "google", "yandex", "odnoklassniki"};

    /** Photo size the server accepts (LoginResponse.SettingsLogin) */
    static final int PHOTO_MIN_SIZE = 200;
    static final int MIN_AGE = 18;

    private AccountHandlers() {
    }

    static void register(StandInServer server) {
        server.on("POST login", AccountHandlers::login);
        server.on("POST login/secret", AccountHandlers::loginSecret);
        server.on("POST oauth/auth", AccountHandlers::loginOauth);
        server.on("GET oauth/vendors", AccountHandlers::vendors);
        server.on("GET logout", AccountHandlers::logout);
        server.on("GET profile/mini", AccountHandlers::profileMini);
        server.on("GET profile", AccountHandlers::profile);
        server.on("GET registration", AccountHandlers::registrationForm);
        server.on("POST registration", AccountHandlers::registration);

        server.area("GET Session", AccountHandlers::session);
        server.area("POST Logout", AccountHandlers::logout);
        server.area("GET RegistrationConfirm", AccountHandlers::confirmForm);
        server.area("POST RegistrationConfirm", AccountHandlers::confirm);
        server.area("POST RestoreProfile", AccountHandlers::restore);

        server.page("GET social/{vendor}", AccountHandlers::socialPage);
        server.page("GET social/{vendor}/done", AccountHandlers::socialDone);
    }

    //********************************************************************************************
    // Sign-in

    /** LoginRequest: login (or e-mail) and password. */
    private static JsonObject login(Call call) {
        Member member = call.server.member(call.param("login"));
        if (member == null || !member.password.equals(call.param("password"))) {
            // ApiErrorCode.CREDENTIALS: LoginActivity shows errorMessage.
            return Answers.error(0, WRONG_PASSWORD);
        }
        return signedIn(call, member, call.server.signIn(call.session(), member));
    }

    /** LoginSecret: the secret of an earlier sign-in. */
    private static JsonObject loginSecret(Call call) {
        String secret = call.param("authSecret");
        Member member = call.server.memberBySecret(secret);
        if (member == null) {
            // ApiErrorCode.INVALID_SECRET
            return Answers.error(71, WRONG_SECRET);
        }
        Session session = call.session();
        call.server.signOut(session);
        session.memberId = member.id;
        session.secret = secret;
        return signedIn(call, member, secret);
    }

    /**
     * LoginOauthRequest: a code from a social sign-in page (LoginSocialFragment) or a vendor's
     * access token (LoginActivity). A social account with no member yet is kept on the session and
     * answered with ApiErrorCode.FINISH_REGISTRATION, which opens the registration.
     */
    private static JsonObject loginOauth(Call call) {
        String vendor = call.param("vendor");
        String code = call.param("code");
        String socialId;
        if (code != null && !code.isEmpty()) {
            socialId = call.server.takeOauthCode(code);
            if (socialId == null || !socialId.startsWith(vendor + ":")) {
                return Answers.error(0, "Не удалось войти через социальную сеть");
            }
        } else {
            JsonObject token = call.json("access_token");
            String userId = string(token, "user_id");
            if (userId.isEmpty() || string(token, "access_token").isEmpty()) {
                return Answers.error(0, "Не удалось войти через социальную сеть");
            }
            socialId = vendor + ":" + userId;
        }
        Member member = call.server.memberBySocialId(socialId);
        if (member == null) {
            call.session().pendingSocialId = socialId;
            return Answers.error(47, "Заполните анкету, чтобы закончить регистрацию");
        }
        JsonObject answer = signedIn(call, member, call.server.signIn(call.session(), member));
        answer.addProperty("vendor", vendor);
        return answer;
    }

    /** LoginResponse of a sign-in (also read as OauthAuthResponse and AuthorizationResponse). */
    private static JsonObject signedIn(Call call, Member member, String secret) {
        JsonObject answer = Answers.ok(true);
        answer.addProperty("authSecret", secret);
        answer.addProperty("login", member.login);
        answer.addProperty("message", "Добро пожаловать, " + member.name);
        answer.add("profile", member.shortOwnAnketa());
        JsonObject photo = new JsonObject();
        photo.addProperty("minWidth", PHOTO_MIN_SIZE);
        photo.addProperty("minHeight", PHOTO_MIN_SIZE);
        JsonObject settings = new JsonObject();
        settings.add("photo", photo);
        answer.add("settings", settings);
        return answer;
    }

    /** OauthVendorsResponse: each vendor with the address of its sign-in page. */
    private static JsonObject vendors(Call call) {
        com.google.gson.JsonArray vendors = new com.google.gson.JsonArray();
        for (String name : VENDORS) {
            JsonObject vendor = new JsonObject();
            vendor.addProperty("name", name);
            vendor.addProperty("url", call.server.url() + "/social/" + name + "/");
            vendors.add(vendor);
        }
        JsonObject answer = Answers.ok(call.signedIn() != null);
        answer.add("vendors", vendors);
        return answer;
    }

    /**
     * A social network's sign-in page: signs in the network's user given as "user" (a new one
     * without it) and sends the browser on with "code" and "provider", as LoginSocialFragment
     * expects.
     */
    private static JsonObject socialPage(Call call) throws java.io.IOException {
        String vendor = call.pathParams.get("vendor");
        String user = call.param("user");
        String code = call.server.oauthCode(vendor, user == null || user.isEmpty() ? call.server.token() : user);
        String next = call.server.url() + "/social/" + vendor + "/done/?code="
                + URLEncoder.encode(code, StandardCharsets.UTF_8) + "&provider=" + vendor;
        call.exchange.getResponseHeaders().set("Location", next);
        call.send(302, "text/html; charset=UTF-8", page("<a href=\"" + next + "\">" + vendor + "</a>"));
        return null;
    }

    private static JsonObject socialDone(Call call) throws java.io.IOException {
        call.send(200, "text/html; charset=UTF-8", page(call.pathParams.get("vendor")));
        return null;
    }

    private static byte[] page(String body) {
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    //********************************************************************************************
    // Session and profile

    /** SessionMethod: opens the session (cookie) and tells whether a member is signed in on it. */
    private static JsonObject session(Call call) {
        call.session();
        Member member = call.signedIn();
        if (member != null) {
            call.checkBlocked(member);
        }
        return Answers.ok(member != null);
    }

    /** LogoutMethod and IApi5.logout */
    private static JsonObject logout(Call call) {
        call.server.signOut(call.session());
        JsonObject answer = Answers.ok(false);
        answer.addProperty("message", "Вы вышли из анкеты");
        return answer;
    }

    /** ProfileMiniResponse (both: MambaAnketa by Gson, ProfileMini by extract) */
    private static JsonObject profileMini(Call call) {
        JsonObject answer = Answers.ok(true);
        answer.add("anketa", call.member().anketa());
        return answer;
    }

    /** RetrofitMambaProfileResponse */
    private static JsonObject profile(Call call) {
        JsonObject answer = Answers.ok(true);
        answer.add("anketa", call.member().profile());
        return answer;
    }

    //********************************************************************************************
    // Registration

    /** RegistrationGetMethod / IApi5.getRegistrationForm: the form, shorter for a social account. */
    private static JsonObject registrationForm(Call call) {
        JsonObject answer = Answers.ok(false);
        answer.add("formBuilder", registrationForm(call, new JsonObject(), new LinkedHashMap<>()));
        return answer;
    }

    /**
     * RegistrationPostMethod / IApi5.registration: {"registration": {field: value}}. Errors come
     * back on their fields in the form; a good one makes the member and signs it in.
     */
    private static JsonObject registration(Call call) {
        StandInServer server = call.server;
        Session session = call.session();
        boolean social = session.pendingSocialId != null;
        JsonObject data = call.json("registration");

        Map<String, String> errors = new LinkedHashMap<>();
        String name = string(data, "name");
        String gender = string(data, "gender");
        String birth = string(data, "birth");
        String city = string(data, "city");
        String email = string(data, "email");
        String password = string(data, "password");
        if (name.isEmpty()) {
            errors.put("name", "Укажите имя");
        }
        if (!gender.equals("M") && !gender.equals("F")) {
            errors.put("gender", "Укажите пол");
        }
        int age = age(birth);
        if (birth.isEmpty()) {
            errors.put("birth", "Укажите дату рождения");
        } else if (age < 0) {
            errors.put("birth", "Неверная дата");
        } else if (age < MIN_AGE) {
            errors.put("birth", "Регистрация возможна с " + MIN_AGE + " лет");
        }
        if (!server.cities.contains(city)) {
            errors.put("city", "Выберите город");
        }
        if (!social) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                errors.put("email", "Укажите e-mail");
            } else if (server.member(email) != null) {
                errors.put("email", "Этот e-mail уже зарегистрирован");
            }
            if (password.length() < 6) {
                errors.put("password", "Пароль должен быть не короче 6 символов");
            }
        }
        if (!errors.isEmpty()) {
            JsonObject answer = Answers.ok(false);
            answer.add("formBuilder", registrationForm(call, data, errors));
            return answer;
        }

        Member member;
        if (social) {
            // A social account signs in through its network: login from the account, no e-mail.
            member = server.addMember(session.pendingSocialId.replace(':', '_'), server.token(), name, age, gender, city);
            member.socialIds.add(session.pendingSocialId);
            session.pendingSocialId = null;
        } else {
            member = server.addMember(email, password, name, age, gender, city);
            member.confirmed = false;
            member.confirmCode = String.valueOf(1000 + (int) (Math.random() * 9000));
            System.out.println("standin: confirmation code for " + email + ": " + member.confirmCode);
        }
        member.birthDate = birth;

        JsonObject answer = Answers.ok(true);
        answer.addProperty("authSecret", server.signIn(session, member));
        answer.addProperty("message", "Регистрация прошла успешно");
        answer.add("profile", member.shortOwnAnketa());
        return answer;
    }

    /** The registration form with the posted values and the errors on their fields. */
    private static JsonObject registrationForm(Call call, JsonObject values, Map<String, String> errors) {
        boolean social = call.session().pendingSocialId != null;
        LocalDate today = LocalDate.now();

        JsonObject name = Answers.field("Text", "name", "Имя", emptyToNull(string(values, "name")));
        JsonObject gender = Answers.field("SingleSelect", "gender", "Пол", null);
        Answers.variant(gender, "M", "Мужской", string(values, "gender"));
        Answers.variant(gender, "F", "Женский", string(values, "gender"));
        JsonObject birth = Answers.field("Calendar", "birth", "Дата рождения", emptyToNull(string(values, "birth")));
        birth.addProperty("startDate", today.minusYears(100).toString());
        birth.addProperty("endDate", today.minusYears(MIN_AGE).toString());
        JsonObject city = Answers.field("SingleSelect", "city", "Город", null);
        for (String c : call.server.cities) {
            Answers.variant(city, c, c, string(values, "city"));
        }
        JsonObject block;
        if (social) {
            block = Answers.block("Регистрация", "registration", name, gender, birth, city);
        } else {
            JsonObject email = Answers.field("Text", "email", "E-mail", emptyToNull(string(values, "email")));
            JsonObject password = Answers.field("Password", "password", "Пароль", null);
            block = Answers.block("Регистрация", "registration", name, gender, birth, city, email, password);
        }
        for (JsonElement field : block.getAsJsonArray("fields")) {
            String key = field.getAsJsonObject().get("field").getAsString();
            if (errors.containsKey(key)) {
                field.getAsJsonObject().addProperty("error", errors.get(key));
            }
        }
        return Answers.form(block);
    }

    /** RegistrationConfirmGetMethod: the form for the code sent to the member's e-mail. */
    private static JsonObject confirmForm(Call call) {
        Member member = unconfirmed(call);
        JsonObject answer = Answers.ok(true);
        answer.add("formBuilder", confirmForm(member, null));
        return answer;
    }

    /** RegistrationConfirmPostMethod: {"confirm": {"code": ...}}; a wrong code comes back on the field. */
    private static JsonObject confirm(Call call) {
        Member member = unconfirmed(call);
        String code = string(call.json("confirm"), "code");
        if (!member.confirmed && !code.equals(member.confirmCode)) {
            JsonObject answer = Answers.ok(true);
            answer.add("formBuilder", confirmForm(member, code.isEmpty() ? "Введите код" : "Неверный код"));
            return answer;
        }
        member.confirmed = true;
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", "Регистрация подтверждена");
        return answer;
    }

    private static JsonObject confirmForm(Member member, String error) {
        JsonObject code = Answers.field("Text", "code", "Код подтверждения", null);
        if (error != null) {
            code.addProperty("error", error);
        }
        JsonObject block = Answers.block("Подтверждение регистрации", "confirm", code);
        block.addProperty("desc", "Код отправлен на " + member.email);
        return Answers.form(block);
    }

    /** The signed-in member, confirmed or not (blocked and deleted ones end the call). */
    private static Member unconfirmed(Call call) {
        Member member = call.signedIn();
        if (member == null) {
            return call.member();
        }
        call.checkBlocked(member);
        return member;
    }

    /** RestoreProfileMethod: "agree" = "true" restores the signed-in member's deleted profile. */
    private static JsonObject restore(Call call) {
        Member member = call.signedIn();
        if (member == null) {
            return Answers.error(31, "Необходимо войти в анкету");
        }
        if (!"true".equals(call.param("agree"))) {
            return Answers.internal("Подтвердите восстановление анкеты");
        }
        member.deleted = false;
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", "Анкета восстановлена");
        return answer;
    }

    //********************************************************************************************

    static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString().trim() : "";
    }

    private static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }

    /** Full years since a "yyyy-MM-dd" date, -1 when it is not one. */
    private static int age(String birth) {
        try {
            return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }
}
