/*
 * Stand-in for the search and profile calls of the dating site's API server (see StandInServer):
 * search results with their filter tabs and paging, the search settings form, the place list,
 * another member's profile and the actions on it (wink, favourites, ignore list, complaints), the
 * own profile and its edit form, events.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The search and profile paths. Results are computed from the members the server keeps; the
 * settings a member saved in the search form come with each search request.
 */
public final class SearchHandlers {

    /** Filter tabs of the search results: tag and name; the first is the default */
    static final String[][] FILTERS = {{"nearby", "Рядом"}, {"online", "Онлайн"}, {"new", "Новые"}};

    /** Dating aims: key and name */
    static final String[][] TARGETS = {{"pickup", "Флирт"}, {"chat", "Общение"}, {"marriage", "Брак"},
            {"serious", "Серьёзные отношения"}};

    static final List<String> INTERESTS = Arrays.asList("Путешествия", "Музыка", "Кино", "Спорт", "Книги",
            "Кулинария", "Фотография", "Танцы");

    /** Complaint causes: id and text */
    static final String[][] CAUSES = {{"1", "Спам"}, {"2", "Оскорбления"}, {"3", "Чужие фото"}, {"4", "Мошенничество"}};

    /** Events members can plan to go to: id, name, place, start and, for a longer one, end */
    static final String[][] EVENTS = {
            {"1", "Джазовый вечер", "Москва, клуб «Синяя птица»", "2027-03-12T20:00:00+0300", null},
            {"2", "Выставка современного искусства", "Санкт-Петербург, Манеж", "2027-04-01T10:00:00+0300", "2027-04-20T18:00:00+0300"},
            {"3", "Городской марафон", "Казань, набережная", "2027-05-16T09:00:00+0300", null},
            {"4", "Кинофестиваль", "Екатеринбург, киноцентр «Салют»", "2027-06-05T12:00:00+0500", "2027-06-12T22:00:00+0500"},
            {"5", "Рок-концерт", "Новосибирск, стадион «Спартак»", "2027-07-03T19:00:00+0700", null}};

    /** Version of the events list (ETag) */
    public static final String EVENTS_VERSION = "\"events-" + Integer.toHexString(Arrays.deepHashCode(EVENTS)) + "\"";

    /** Place code of a profile opened from the search results */
    static final int PLACE_SEARCH = 1;
    static final int MIN_AGE = 18;
    static final int MAX_AGE = 80;

    private static final String[] GIRLS = {"Анна", "Мария", "Елена", "Ольга", "Дарья", "Ирина", "Светлана", "Юлия"};
    private static final String[] BOYS = {"Иван", "Алексей", "Дмитрий", "Сергей", "Павел", "Никита", "Андрей", "Максим"};

    private SearchHandlers() {
    }

    static void register(StandInServer server) {
        server.on("POST search", SearchHandlers::search);
        server.on("POST search/form", SearchHandlers::searchForm);
        server.on("GET complaint/causes/{anketaId}/{kind}/{entityId}", SearchHandlers::complaintCauses);
        server.on("POST complaint/add/{anketaId}", SearchHandlers::complaint);
        server.on("GET events", SearchHandlers::events);
        server.on("GET users/{anketaId}/events", SearchHandlers::memberEvents);
        server.on("POST users/events", SearchHandlers::changeEvents);

        server.area("GET GeoList", SearchHandlers::geoList);
        server.area("GET Anketa", SearchHandlers::anketa);
        server.area("POST Wink", SearchHandlers::wink);
        server.area("POST AddToFavorite", SearchHandlers::addToFavorite);
        server.area("POST AddToIgnored", SearchHandlers::addToIgnored);
        server.area("GET Profile", SearchHandlers::ownProfile);
        server.area("GET EditProfile", SearchHandlers::editProfileForm);
        server.area("POST EditProfile", SearchHandlers::editProfile);

        server.page("GET photos/{id}/{n}", SearchHandlers::photo);
    }

    /**
     * Adds count members of both genders, of many ages and places, most with photos, with
     * interests and aims, so that a search has something to filter and page through.
     */
    public static List<Member> addMembers(StandInServer server, int count) {
        List<String> places = new ArrayList<>();
        for (List<String> cities : countries(server).values()) {
            places.addAll(cities);
        }
        List<Member> added = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            boolean girl = i % 2 == 0;
            String name = (girl ? GIRLS : BOYS)[(i / 2) % GIRLS.length];
            int number = server.members().size() + 1;
            Member m = server.addMember("member" + number, "secret" + number, name, MIN_AGE + (i * 7) % 43,
                    girl ? "F" : "M", places.get(i % places.size()));
            if (i % 5 != 4) {
                m.photos.add(server.url() + "/photos/" + m.id + "/1.png");
                m.photos.add(server.url() + "/photos/" + m.id + "/2.png");
            }
            m.online = i % 3 != 2;
            m.interests.add(INTERESTS.get(i % INTERESTS.size()));
            m.interests.add(INTERESTS.get((i + 3) % INTERESTS.size()));
            m.targets.add(TARGETS[i % TARGETS.length][0]);
            m.height = 155 + (i * 3) % 40;
            m.weight = 50 + (i * 5) % 45;
            m.aboutMe = "Привет! Я из города " + m.city + ".";
            m.lookFor = girl ? "M" : "F";
            added.add(m);
        }
        return added;
    }

    //********************************************************************************************
    // Search

    /**
     * SearchRequest with the saved settings blocks: the members found for the filter tab, from
     * offset, at most limit of them (none for limit 0, the tabs request), with all filter tabs.
     * The extended settings count for VIP members only.
     */
    private static JsonObject search(Call call) {
        Member me = call.member();
        JsonObject request = call.json();
        String filter = string(request, "filter");
        if (!isFilter(filter)) {
            filter = FILTERS[0][0];
        }
        List<Member> found = find(call.server, me, filter, request.getAsJsonObject("regularSave"),
                me.vip ? request.getAsJsonObject("extendedSave") : null);
        int offset = Math.max(0, number(request, "offset"));
        int limit = Math.max(0, number(request, "limit"));

        JsonArray users = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            users.add(searchItem(found.get(i)));
        }
        JsonObject navigation = new JsonObject();
        navigation.addProperty("id", (filter + request.get("regularSave") + request.get("extendedSave")).hashCode() & 0x7fffffff);
        navigation.addProperty("changed", System.currentTimeMillis() / 1000);
        navigation.addProperty("offset", offset + users.size());

        JsonArray filters = new JsonArray();
        for (String[] f : FILTERS) {
            JsonObject tab = new JsonObject();
            tab.addProperty("name", f[1]);
            tab.addProperty("tag", f[0]);
            tab.addProperty("selected", f[0].equals(filter));
            filters.add(tab);
        }
        JsonObject answer = Answers.ok(true);
        answer.add("filters", filters);
        answer.add("users", users);
        answer.addProperty("totalCount", found.size());
        answer.add("navigation", navigation);
        answer.addProperty("placeCode", PLACE_SEARCH);
        return answer;
    }

    /**
     * The members the searcher may see (not itself, not ignored, not blocked or deleted) that
     * match the settings and the tab: "nearby" in the searched place (the searcher's own city by
     * default), "online" those on the site now, "new" the newest first.
     */
    static List<Member> find(StandInServer server, Member me, String filter, JsonObject regular, JsonObject extended) {
        regular = regular == null ? new JsonObject() : regular;
        extended = extended == null ? new JsonObject() : extended;
        String gender = genderOf(string(regular, "lookFor"));
        int[] age = range(regular.get("age"));
        String place = string(regular, "location");
        Set<String> targets = strings(regular.get("target"));
        boolean withPhoto = regular.has("photo") && regular.get("photo").getAsBoolean();
        int heightFrom = number(extended, "height_from");
        int weightTo = number(extended, "weight_to");

        List<Member> found = new ArrayList<>();
        for (Member m : server.members()) {
            boolean match = m.id != me.id && !me.ignored.contains(m.id) && !m.blocked && !m.deleted
                    && (gender == null || gender.equals(m.gender))
                    && (age[0] == 0 || m.age >= age[0]) && (age[1] == 0 || m.age <= age[1])
                    && (place.isEmpty() || place.equals(m.city))
                    && (targets.isEmpty() || !Collections.disjoint(targets, m.targets))
                    && (!withPhoto || !m.photos.isEmpty())
                    && (heightFrom == 0 || m.height >= heightFrom)
                    && (weightTo == 0 || (m.weight > 0 && m.weight <= weightTo));
            if (filter.equals("nearby")) {
                match &= m.city.equals(place.isEmpty() ? me.city : place);
            } else if (filter.equals("online")) {
                match &= m.online;
            }
            if (match) {
                found.add(m);
            }
        }
        if (filter.equals("new")) {
            found.sort(Comparator.comparingInt((Member m) -> m.id).reversed());
        }
        return found;
    }

    /** A member in the results (MambaProfile, read by Gson). */
    private static JsonObject searchItem(Member m) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", m.id);
        json.addProperty("anketaId", m.id);
        json.addProperty("name", m.name);
        json.addProperty("age", m.age);
        json.addProperty("gender", genderCode(m.gender));
        json.addProperty("city", m.city);
        json.addProperty("squarePhotoUrl", m.mainPhoto());
        json.addProperty("photosCount", m.photos.size());
        json.addProperty("isVip", m.vip);
        json.addProperty("isOnline", m.online);
        JsonObject status = new JsonObject();
        status.addProperty("online", m.online);
        json.add("onlineStatus", status);
        return json;
    }

    /** SearchFormMethod / IApi5.searchForm: the settings form filled with the posted settings. */
    private static JsonObject searchForm(Call call) {
        Member me = call.member();
        JsonObject regular = call.json("regularSave");
        JsonObject extended = call.json("extendedSave");

        JsonObject lookFor = Answers.field("SingleSelect", "lookFor", "Ищу", null);
        Answers.variant(lookFor, "boy", "Парня", string(regular, "lookFor"));
        Answers.variant(lookFor, "girl", "Девушку", string(regular, "lookFor"));
        JsonObject age = range(Answers.field("RangeSelect", "age", "Возраст", null), MIN_AGE, MAX_AGE, regular.get("age"));
        JsonObject location = geoField(call.server, "location", "Где искать", me.city, string(regular, "location"));
        JsonObject target = Answers.field("MultiSelect", "target", "Цель знакомства", null);
        Set<String> targets = strings(regular.get("target"));
        for (String[] t : TARGETS) {
            Answers.variant(target, t[0], t[1], targets.contains(t[0]) ? t[0] : null);
        }
        JsonObject photo = Answers.field("Switcher", "photo", "Только с фото", null);
        photo.addProperty("value", regular.has("photo") && regular.get("photo").getAsBoolean());

        JsonObject height = numberField("HeightInput", "height_from", "Рост от, см", number(extended, "height_from"));
        JsonObject weight = numberField("WeightInput", "weight_to", "Вес до, кг", number(extended, "weight_to"));
        JsonObject vipBlock = Answers.block("Расширенный поиск", "extendedSave", height, weight);
        vipBlock.addProperty("showVipStatus", true);

        JsonObject answer = Answers.ok(true);
        answer.add("formBuilder", Answers.form(
                Answers.block("Кого ищу", "regularSave", lookFor, age, location, target, photo), vipBlock));
        return answer;
    }

    /** GeoListMethod: the countries, or the cities of the country given as "location". */
    private static JsonObject geoList(Call call) {
        call.member();
        String location = call.param("location");
        Map<String, List<String>> countries = countries(call.server);
        JsonArray items = new JsonArray();
        JsonObject answer = Answers.ok(true);
        String country = location != null && location.startsWith("country:") ? location.substring(8) : null;
        if (country != null && countries.containsKey(country)) {
            for (String city : countries.get(country)) {
                items.add(geoItem(city, city, true));
            }
            answer.addProperty("locationName", country);
            answer.addProperty("parentName", "Все страны");
            answer.addProperty("parentLocation", "");
        } else {
            for (String c : countries.keySet()) {
                items.add(geoItem("country:" + c, c, false));
            }
        }
        answer.add("items", items);
        return answer;
    }

    private static JsonObject geoItem(String key, String name, boolean lastLevel) {
        JsonObject item = new JsonObject();
        item.addProperty("key", key);
        item.addProperty("val", name);
        item.addProperty("isLastLevel", lastLevel);
        return item;
    }

    /** The place list: the server's cities are Russia's. */
    static Map<String, List<String>> countries(StandInServer server) {
        Map<String, List<String>> countries = new LinkedHashMap<>();
        countries.put("Россия", server.cities);
        countries.put("Беларусь", Arrays.asList("Минск", "Гомель"));
        countries.put("Казахстан", Arrays.asList("Алматы", "Астана"));
        return countries;
    }

    //********************************************************************************************
    // Another member's profile and the actions on it

    /** LoadAlienProfileMethod: the member of "userId" as the viewer sees it. */
    private static JsonObject anketa(Call call) {
        Member me = call.member();
        Member m = other(call, call.param("userId"));
        return profile(call.server, m, me);
    }

    /** WinkMethod: each member can wink once. */
    private static JsonObject wink(Call call) {
        Member me = call.member();
        Member m = target(call, me);
        return message(m.winkedBy.add(me.id) ? "Вы подмигнули: " + m.name : "Вы уже подмигивали: " + m.name);
    }

    private static JsonObject addToFavorite(Call call) {
        Member me = call.member();
        Member m = target(call, me);
        return message(me.favorites.add(m.id) ? m.name + " в избранном" : m.name + " уже в избранном");
    }

    /** AddToIgnoreMethod: an ignored member leaves the favourites and the search results. */
    private static JsonObject addToIgnored(Call call) {
        Member me = call.member();
        Member m = target(call, me);
        me.favorites.remove(m.id);
        return message(me.ignored.add(m.id) ? m.name + " в игнор-списке" : m.name + " уже в игнор-списке");
    }

    /** The member an action is for: another one, and the user agreed to the action. */
    private static Member target(Call call, Member me) {
        Member m = other(call, call.param("userId"));
        if (m.id == me.id) {
            throw new Call.ApiError(Answers.internal("Это ваша анкета"));
        }
        if (!"true".equals(call.param("agree"))) {
            throw new Call.ApiError(Answers.internal("Подтвердите действие"));
        }
        return m;
    }

    /** GetCausesResponse: the causes one can complain for. */
    private static JsonObject complaintCauses(Call call) {
        if ("photo".equals(call.pathParams.get("kind"))) {
            return PhotoHandlers.complaintCauses(call);
        }
        call.member();
        other(call, call.pathParams.get("anketaId"));
        JsonArray causes = new JsonArray();
        for (String[] c : CAUSES) {
            JsonObject cause = new JsonObject();
            cause.addProperty("causeId", Integer.parseInt(c[0]));
            cause.addProperty("text", c[1]);
            causes.add(cause);
        }
        JsonObject answer = Answers.ok(true);
        answer.addProperty("type", call.pathParams.get("kind"));
        answer.add("causes", causes);
        return answer;
    }

    /** ComplaintAddAnketaIdMethod: {"complaint": {cause, entityId, kind, text}}, a known cause. */
    private static JsonObject complaint(Call call) {
        if ("photo".equals(string(call.json("complaint"), "kind"))) {
            return PhotoHandlers.addComplaint(call);
        }
        Member me = call.member();
        Member m = other(call, call.pathParams.get("anketaId"));
        JsonObject complaint = call.json("complaint");
        String cause = string(complaint, "cause");
        for (String[] c : CAUSES) {
            if (c[0].equals(cause) && m.id != me.id) {
                m.complaints.add(c[1] + ": " + string(complaint, "text"));
                return message("Жалоба отправлена");
            }
        }
        return Answers.internal("Выберите причину жалобы");
    }

    /** The member of an id, or ends the call with the error the app shows on its screen. */
    private static Member other(Call call, String id) {
        Member m = null;
        try {
            m = call.server.member(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            // not a member id
        }
        if (m == null || m.blocked) {
            throw new Call.ApiError(Answers.exception("AnketaNotFound", -1, "Анкета не найдена"));
        }
        return m;
    }

    //********************************************************************************************
    // Own profile and its editing

    /** LoadOwnProfileMethod */
    private static JsonObject ownProfile(Call call) {
        Member me = call.member();
        return profile(call.server, me, me);
    }

    /** MambaProfile as extract reads it, for a viewer: distance and shared interests are the viewer's. */
    static JsonObject profile(StandInServer server, Member m, Member viewer) {
        JsonObject json = Answers.ok(true);
        json.addProperty("userId", m.id);
        json.addProperty("anketaId", m.id);
        json.addProperty("name", m.name);
        json.addProperty("age", m.age);
        json.addProperty("gender", genderCode(m.gender));
        json.addProperty("city", m.city);
        json.addProperty("country", countryOf(server, m.city));
        if (m != viewer && m.city.equals(viewer.city)) {
            json.addProperty("distance", String.valueOf(300 + (m.id * 137) % 9000));
        }
        json.addProperty("squarePhotoUrl", m.mainPhoto());
        json.addProperty("hugePhotoUrl", m.mainPhoto());
        json.addProperty("photosCount", m.photos.size());
        json.addProperty("isOnline", m.online);
        if (m.online) {
            json.addProperty("isOnlineString", "Сейчас на сайте");
        } else {
            json.addProperty("lastVisit", "Был(а) на сайте вчера");
        }
        json.addProperty("isVip", m.vip);
        // No incognito here: the viewer may see the member's photos and comments.
        json.addProperty("incognitoCanView", true);
        json.addProperty("isDeleted", m.deleted);
        json.addProperty("accountBalance", m.balance);
        json.addProperty("aboutMe", m.aboutMe == null ? "" : m.aboutMe);
        json.addProperty("lookForWithAge", lookingFor(m));
        JsonObject status = new JsonObject();
        status.addProperty("online", m.online);
        json.add("onlineStatus", status);

        JsonArray interests = new JsonArray();
        for (String title : m.interests) {
            JsonObject interest = new JsonObject();
            interest.addProperty("title", title);
            interest.addProperty("iLike", m != viewer && viewer.interests.contains(title));
            interests.add(interest);
        }
        JsonObject section = new JsonObject();
        section.addProperty("title", "Интересы");
        section.add("items", interests);
        json.add("interestsSection", section);

        JsonArray fields = new JsonArray();
        fields.add(question("Рост", m.height > 0 ? m.height + " см" : ""));
        fields.add(question("Вес", m.weight > 0 ? m.weight + " кг" : ""));
        JsonArray aims = new JsonArray();
        for (String[] t : TARGETS) {
            if (m.targets.contains(t[0])) {
                aims.add(new JsonPrimitive(t[1]));
            }
        }
        JsonObject aimsField = question("Цель знакомства", "");
        aimsField.add("values", aims);
        fields.add(aimsField);
        JsonObject group = new JsonObject();
        group.addProperty("name", "О себе");
        group.add("fields", fields);
        JsonArray groups = new JsonArray();
        groups.add(group);
        json.add("questionGroups", groups);
        return json;
    }

    private static JsonObject question(String name, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("value", value);
        return field;
    }

    /** "Ищу девушку 20-30 лет", or an empty string when the member looks for anyone. */
    static String lookingFor(Member m) {
        if (m.lookFor == null) {
            return "";
        }
        String text = m.lookFor.equals("M") ? "Ищу парня" : "Ищу девушку";
        if (m.lookForAgeFrom > 0 && m.lookForAgeTo > 0) {
            text += " " + m.lookForAgeFrom + "-" + m.lookForAgeTo + " лет";
        }
        return text;
    }

    /** EditProfileGetMethod: the profile form with the member's values. */
    private static JsonObject editProfileForm(Call call) {
        Member me = call.member();
        JsonObject answer = Answers.ok(true);
        answer.add("formBuilder", editForm(call.server, me, new LinkedHashMap<>()));
        return answer;
    }

    /**
     * EditProfilePostMethod: {"about": {...}, "appearance": {...}, "lookFor": {...}}. A wrong value
     * comes back as the form with the error on its field and nothing is saved; otherwise the
     * changes are saved and the answer is a message only.
     */
    private static JsonObject editProfile(Call call) {
        Member me = call.member();
        JsonObject about = call.json("about");
        JsonObject appearance = call.json("appearance");
        JsonObject lookFor = call.json("lookFor");

        Map<String, String> errors = new LinkedHashMap<>();
        String name = string(about, "name");
        if (name.isEmpty()) {
            errors.put("name", "Укажите имя");
        }
        String birth = string(about, "birth");
        int age = birth.isEmpty() ? me.age : age(birth);
        if (age < 0) {
            errors.put("birth", "Неверная дата");
        } else if (age < MIN_AGE) {
            errors.put("birth", "Вам должно быть не меньше " + MIN_AGE + " лет");
        }
        String city = about.has("city") ? string(about, "city") : me.city;
        if (countryOf(call.server, city).isEmpty()) {
            errors.put("city", "Выберите город");
        }
        int height = numberOrError(appearance, "height", 100, 250, errors);
        int weight = numberOrError(appearance, "weight", 30, 250, errors);
        int[] ages = range(lookFor.get("age"));
        if (ages[0] > 0 && ages[1] > 0 && ages[0] > ages[1]) {
            errors.put("age", "Возраст «от» больше возраста «до»");
        }
        if (!errors.isEmpty()) {
            JsonObject answer = Answers.ok(true);
            answer.addProperty("message", "Проверьте анкету");
            answer.add("formBuilder", editForm(call.server, me, errors));
            return answer;
        }

        me.name = name;
        if (!birth.isEmpty()) {
            me.birthDate = birth;
            me.age = age;
        }
        me.city = city;
        me.aboutMe = string(about, "aboutMe");
        me.phone = string(about, "phone");
        me.interests.clear();
        me.interests.addAll(strings(about.get("interests")));
        me.height = height;
        me.weight = weight;
        me.lookFor = genderOf(string(lookFor, "lookFor"));
        me.lookForAgeFrom = ages[0];
        me.lookForAgeTo = ages[1];
        me.targets.clear();
        me.targets.addAll(strings(lookFor.get("target")));
        return message("Анкета сохранена");
    }

    private static JsonObject editForm(StandInServer server, Member me, Map<String, String> errors) {
        JsonObject name = Answers.field("Text", "name", "Имя", me.name);
        JsonObject birth = Answers.field("Calendar", "birth", "Дата рождения", me.birthDate);
        LocalDate today = LocalDate.now();
        birth.addProperty("startDate", today.minusYears(100).toString());
        birth.addProperty("endDate", today.minusYears(MIN_AGE).toString());
        JsonObject city = geoField(server, "city", "Город", me.city, me.city);
        JsonObject aboutMe = Answers.field("TextArea", "aboutMe", "О себе", me.aboutMe);
        JsonObject interests = Answers.field("MultiSelect", "interests", "Интересы", null);
        for (String title : INTERESTS) {
            Answers.variant(interests, title, title, me.interests.contains(title) ? title : null);
        }
        JsonObject phone = Answers.field("Phone", "phone", "Телефон", me.phone);
        phone.addProperty("desc", "Виден только вам");

        JsonObject height = numberField("HeightInput", "height", "Рост, см", me.height);
        JsonObject weight = numberField("WeightInput", "weight", "Вес, кг", me.weight);

        JsonObject lookFor = Answers.field("SingleSelect", "lookFor", "Ищу", null);
        Answers.variant(lookFor, "boy", "Парня", genderCode(me.lookFor));
        Answers.variant(lookFor, "girl", "Девушку", genderCode(me.lookFor));
        JsonArray ages = new JsonArray();
        ages.add(new JsonPrimitive(me.lookForAgeFrom > 0 ? me.lookForAgeFrom : MIN_AGE));
        ages.add(new JsonPrimitive(me.lookForAgeTo > 0 ? me.lookForAgeTo : MAX_AGE));
        JsonObject age = range(Answers.field("RangeSelect", "age", "Возраст", null), MIN_AGE, MAX_AGE, ages);
        JsonObject target = Answers.field("MultiSelect", "target", "Цель знакомства", null);
        for (String[] t : TARGETS) {
            Answers.variant(target, t[0], t[1], me.targets.contains(t[0]) ? t[0] : null);
        }

        JsonObject form = Answers.form(
                Answers.block("О себе", "about", name, birth, city, aboutMe, interests, phone),
                Answers.block("Внешность", "appearance", height, weight),
                Answers.block("Кого ищу", "lookFor", lookFor, age, target));
        for (JsonElement block : form.getAsJsonArray("blocks")) {
            for (JsonElement field : block.getAsJsonObject().getAsJsonArray("fields")) {
                String key = field.getAsJsonObject().get("field").getAsString();
                if (errors.containsKey(key)) {
                    field.getAsJsonObject().addProperty("error", errors.get(key));
                }
            }
        }
        return form;
    }

    //********************************************************************************************
    // Events

    /** IApi5.getEvents: all events with their version; none when the app has this version. */
    private static JsonObject events(Call call) {
        call.member();
        String version = call.exchange.getRequestHeaders().getFirst("If-None-Match");
        call.exchange.getResponseHeaders().set("ETag", EVENTS_VERSION);
        JsonArray events = new JsonArray();
        if (!EVENTS_VERSION.equals(version)) {
            for (String[] e : EVENTS) {
                events.add(event(e));
            }
        }
        JsonObject answer = Answers.ok(true);
        answer.add("events", events);
        return answer;
    }

    /** IApi5.getAnketaEvents: the events a member plans to go to. */
    private static JsonObject memberEvents(Call call) {
        call.member();
        Member m = call.server.member(number(call.pathParams.get("anketaId")));
        if (m == null) {
            return Answers.error(404, "Анкета не найдена");
        }
        return eventsOf(m);
    }

    /** IApi5.changePlannedEvents: ChangeEventsRequest; answers the member's events after it. */
    private static JsonObject changeEvents(Call call) {
        Member me = call.member();
        for (String id : strings(call.json().get("joiningEvents"))) {
            if (number(id) >= 1 && number(id) <= EVENTS.length) {
                me.events.add(number(id));
            }
        }
        for (String id : strings(call.json().get("leavingEvents"))) {
            me.events.remove(number(id));
        }
        return eventsOf(me);
    }

    private static JsonObject eventsOf(Member m) {
        JsonArray events = new JsonArray();
        for (int id : m.events) {
            events.add(event(EVENTS[id - 1]));
        }
        JsonObject answer = Answers.ok(true);
        answer.add("events", events);
        return answer;
    }

    /** Event (read by Gson) */
    private static JsonObject event(String[] e) {
        JsonObject period = new JsonObject();
        period.addProperty("start", e[3]);
        period.addProperty("end", e[4]);
        JsonObject event = new JsonObject();
        event.addProperty("id", Integer.parseInt(e[0]));
        event.addProperty("name", e[1]);
        event.addProperty("location", e[2]);
        event.add("period", period);
        return event;
    }

    /** A member's photo: a plain square of a colour of its own. */
    private static JsonObject photo(Call call) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = Color.HSBtoRGB(number(call.pathParams.get("id")) * 0.13f, 0.4f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        call.send(200, "image/png", out.toByteArray());
        return null;
    }

    //********************************************************************************************

    private static JsonObject message(String message) {
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", message);
        return answer;
    }

    /** A GeoSelect field: the own city, the chosen place and "other", which opens the place list. */
    private static JsonObject geoField(StandInServer server, String key, String name, String ownCity, String selected) {
        JsonObject field = Answers.field("GeoSelect", key, name, null);
        Set<String> places = new LinkedHashSet<>();
        places.add(ownCity);
        if (!selected.isEmpty() && !countryOf(server, selected).isEmpty()) {
            places.add(selected);
        }
        for (String place : places) {
            Answers.variant(field, place, place, selected);
        }
        Answers.variant(field, "other", "Другой город…", null);
        return field;
    }

    private static JsonObject range(JsonObject field, int min, int max, JsonElement value) {
        field.addProperty("min", min);
        field.addProperty("max", max);
        field.addProperty("step", 1);
        int[] range = range(value);
        JsonArray array = new JsonArray();
        array.add(new JsonPrimitive(range[0] > 0 ? range[0] : min));
        array.add(new JsonPrimitive(range[1] > 0 ? range[1] : max));
        field.add("value", array);
        return field;
    }

    private static JsonObject numberField(String inputType, String key, String name, int value) {
        JsonObject field = Answers.field(inputType, key, name, null);
        if (value > 0) {
            field.addProperty("value", value);
        }
        return field;
    }

    /** A number field of a form: empty is 0; another value outside min..max is an error. */
    private static int numberOrError(JsonObject values, String key, int min, int max, Map<String, String> errors) {
        String text = string(values, key);
        int value = text.isEmpty() ? 0 : number(text);
        if (!text.isEmpty() && (value < min || value > max)) {
            errors.put(key, "Укажите число от " + min + " до " + max);
        }
        return value;
    }

    /** The country of a city of the place list, or an empty string. */
    private static String countryOf(StandInServer server, String city) {
        for (Map.Entry<String, List<String>> e : countries(server).entrySet()) {
            if (e.getValue().contains(city)) {
                return e.getKey();
            }
        }
        return "";
    }

    static boolean isFilter(String tag) {
        for (String[] f : FILTERS) {
            if (f[0].equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /** "boy"/"girl" of the app to "M"/"F" of the server, null for anything else */
    private static String genderOf(String code) {
        return "boy".equals(code) ? "M" : "girl".equals(code) ? "F" : null;
    }

    /** "M"/"F" to the app's Gender code */
    private static String genderCode(String gender) {
        return "M".equals(gender) ? "boy" : "F".equals(gender) ? "girl" : "";
    }

    /** [from, to] of a two-number array, 0 for a missing bound */
    private static int[] range(JsonElement value) {
        int[] range = new int[2];
        if (value != null && value.isJsonArray() && value.getAsJsonArray().size() == 2) {
            range[0] = number(value.getAsJsonArray().get(0).getAsString());
            range[1] = number(value.getAsJsonArray().get(1).getAsString());
        }
        return range;
    }

    private static Set<String> strings(JsonElement value) {
        Set<String> set = new LinkedHashSet<>();
        if (value != null && value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                set.add(e.getAsString());
            }
        }
        return set;
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString().trim() : "";
    }

    private static int number(JsonObject json, String name) {
        return number(string(json, name));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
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
