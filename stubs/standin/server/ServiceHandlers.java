/*
 * Stand-in for the paid-service, settings and promo calls of the dating site's API server (see
 * StandInServer): VIP, the lift in search, the real-profile check, the products of the store and
 * their purchases, the view and contact limits, the settings forms and the promo banners.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The paths. Everything paid is paid from the member's coins (Member.balance), which only a real
 * payment could fill: SMS payments and store purchases are never confirmed here, as this server
 * has no operator or store to confirm them.
 */
final class ServiceHandlers {

    /** VIP tariffs: days, coins */
    static final int[][] VIP_TARIFFS = {{1, 30}, {7, 150}, {30, 450}};
    /** Price of a lift in search, in coins */
    static final int LIFT_COST = 50;
    /** Limits per day, and what raising them costs */
    static final int VIEW_LIMIT = 50;
    static final int CONTACT_LIMIT = 10;
    static final int LIMIT_FACTOR = 3;
    static final int LIMIT_COST = 40;
    /** Coin packs of the store: sku, coins */
    static final Object[][] COIN_PACKS = {{"coins_100", 100}, {"coins_500", 500}, {"coins_1000", 1000}};
    static final String VIP_SUBSCRIPTION = "vip_month";

    /** errorCode of a refused v5 call: one the app gives no special meaning (ApiErrorCode.UNKNOWN) */
    static final int REFUSED = 2;

    static final String NOT_ENOUGH_COINS = "Недостаточно монет на счёте";
    static final String NOT_CONFIRMED = "Покупка не подтверждена магазином";
    static final String LIFT_TIP = "Поднятая анкета показывается в поиске первой, пока её не обгонят другие";
    static final int LIFT_TIP_ID = 1;

    private ServiceHandlers() {
    }

    static void register(StandInServer server) {
        server.area("GET GetVip", ServiceHandlers::vip);
        server.area("POST GetVip", ServiceHandlers::buyVip);
        server.area("GET GetUp", ServiceHandlers::lift);
        server.area("POST GetUp", ServiceHandlers::buyLift);
        server.area("GET GetReal", ServiceHandlers::realForm);
        server.area("POST GetReal", ServiceHandlers::realCheck);
        server.area("GET IncreaseMaxViewLimit", c -> limit(c, true));
        server.area("POST IncreaseMaxViewLimit", c -> raiseLimit(c, true));
        server.area("GET IncreaseCreateContactLimit", c -> limit(c, false));
        server.area("POST IncreaseCreateContactLimit", c -> raiseLimit(c, false));

        server.area("GET Product", ServiceHandlers::products);
        server.area("POST GoogleProduct", ServiceHandlers::productToken);
        server.area("POST Purchase", ServiceHandlers::purchase);
        server.on("GET products/google_play", c -> storeProducts(c, false));
        server.on("GET products/google_play_subscriptions", c -> storeProducts(c, true));
        server.on("POST products/google_play/tokenize", ServiceHandlers::storeToken);
        server.on("POST purchase", ServiceHandlers::storePurchase);

        server.area("GET Settings", ServiceHandlers::settingsList);
        server.on("GET settings/{tag}/edit", ServiceHandlers::settingsForm);
        server.on("PUT settings/{tag}", ServiceHandlers::saveSettings);

        server.on("GET promo", ServiceHandlers::promo);
        server.page("GET promo/{id}", ServiceHandlers::promoPage);
        server.page("GET promo/{id}/icon", ServiceHandlers::promoIcon);
    }

    //********************************************************************************************
    // VIP

    /** GetVipResponse: the term left, or the tariffs; coins when the member can pay one, else SMS. */
    private static JsonObject vip(Call call) {
        Member member = call.member();
        ServiceState.Account account = ServiceState.of(call.server).account(member);
        JsonObject answer = Answers.ok(true);
        answer.addProperty("isVip", member.vip);
        answer.addProperty("vipDaysLeft", member.vip ? account.vipDays : 0);
        if (!member.vip) {
            JsonArray pay = new JsonArray();
            for (int[] tariff : VIP_TARIFFS) {
                JsonObject info = new JsonObject();
                info.addProperty("days", tariff[0]);
                info.addProperty("coins", tariff[1]);
                info.addProperty("desc", tariff[1] / tariff[0] + " монет в день");
                pay.add(info);
            }
            JsonObject byAccount = new JsonObject();
            byAccount.addProperty("mode", "account");
            byAccount.addProperty("cost", VIP_TARIFFS[0][1]);
            byAccount.add("pay", pay);
            JsonObject options = new JsonObject();
            options.add("payByAccount", byAccount);
            options.add("payBySMS", sms(member, "VIP", 7));
            answer.add("options", options);
            answer.addProperty("payType", member.balance >= VIP_TARIFFS[0][1] ? "payByAccount" : "payBySMS");
        }
        return answer;
    }

    /** GetVip with "pay": the days of a tariff, paid from the coins. */
    private static JsonObject buyVip(Call call) {
        Member member = call.member();
        int[] tariff = null;
        for (int[] t : VIP_TARIFFS) {
            if (String.valueOf(t[0]).equals(call.param("pay"))) {
                tariff = t;
            }
        }
        if (tariff == null) {
            return Answers.internal("Нет такого тарифа");
        }
        pay(member, tariff[1]);
        ServiceState.Account account = ServiceState.of(call.server).account(member);
        account.vipDays += tariff[0];
        member.vip = true;
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", "VIP на " + account.vipDays + " дн. подключён");
        return answer;
    }

    /** Takes the coins, or ends the call when there are not enough. */
    private static void pay(Member member, int coins) {
        if (member.balance < coins) {
            throw new Call.ApiError(Answers.exception("NotEnoughMoney", -1, NOT_ENOUGH_COINS));
        }
        member.balance -= coins;
    }

    /** PayBySMS: the short number and the text an SMS payment is sent with. */
    private static JsonObject sms(Member member, String service, int days) {
        JsonObject sms = new JsonObject();
        sms.addProperty("days", days);
        sms.addProperty("mode", "sms");
        sms.addProperty("number", "7132");
        sms.addProperty("code", service + " " + member.id);
        sms.addProperty("costDefault", "99 руб.");
        JsonArray operators = new JsonArray();
        String[][] costs = {{"МТС", "99 руб."}, {"Билайн", "105 руб."}, {"МегаФон", "102 руб."}};
        for (String[] cost : costs) {
            JsonObject operator = new JsonObject();
            operator.addProperty("name", cost[0]);
            operator.addProperty("cost", cost[1]);
            operators.add(operator);
        }
        sms.add("operators", operators);
        return sms;
    }

    //********************************************************************************************
    // Lift in search

    /**
     * GetUpResponse: the place among the profiles with a photo, the latest lifted first, then the
     * newest; a profile without a photo takes no part. A first visit brings the tip about lifts.
     */
    private static JsonObject lift(Call call) {
        Member member = call.member();
        ServiceState state = ServiceState.of(call.server);
        JsonObject answer = Answers.ok(true);
        int place = place(call.server, member);
        answer.addProperty("place", place);
        if (place == 0) {
            answer.addProperty("placeHint", "Анкеты без фото не участвуют в поиске. Добавьте фото, чтобы поднять анкету");
        } else if (place == 1) {
            answer.addProperty("placeHint", "Ваша анкета на первом месте в поиске");
        }
        JsonObject options = new JsonObject();
        if (member.balance >= LIFT_COST) {
            JsonObject byAccount = new JsonObject();
            byAccount.addProperty("mode", "account");
            byAccount.addProperty("cost", LIFT_COST);
            options.add("payByAccount", byAccount);
        } else {
            options.add("payBySMS", sms(member, "UP", 1));
        }
        answer.add("options", options);
        if (state.account(member).seenTips.add(LIFT_TIP_ID)) {
            JsonObject tip = new JsonObject();
            tip.addProperty("id", LIFT_TIP_ID);
            tip.addProperty("message", LIFT_TIP);
            JsonArray items = new JsonArray();
            items.add(tip);
            JsonObject notice = new JsonObject();
            notice.addProperty("lastId", LIFT_TIP_ID);
            notice.add("items", items);
            answer.add("notice", notice);
        }
        return answer;
    }

    /** 1-based place in search, 0 without a photo. */
    private static int place(StandInServer server, Member member) {
        if (member.photos.isEmpty()) {
            return 0;
        }
        ServiceState state = ServiceState.of(server);
        List<Member> shown = new ArrayList<>();
        for (Member m : server.members()) {
            if (!m.photos.isEmpty() && !m.blocked && !m.deleted) {
                shown.add(m);
            }
        }
        shown.sort(Comparator.comparingInt((Member m) -> -state.account(m).lift).thenComparingInt(m -> -m.id));
        return shown.indexOf(member) + 1;
    }

    /** GetUp with "pay": lifts a profile that passed the real-profile check, paid from the coins. */
    private static JsonObject buyLift(Call call) {
        Member member = call.member();
        ServiceState state = ServiceState.of(call.server);
        ServiceState.Account account = state.account(member);
        if (place(call.server, member) == 0) {
            return Answers.internal("Добавьте фото, чтобы поднять анкету");
        }
        if (!account.real) {
            return Answers.exception("NotRealReject", -1, "Поднять анкету можно после проверки анкеты");
        }
        pay(member, LIFT_COST);
        account.lift = ++state.lifts;
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", "Анкета поднята на " + place(call.server, member) + " место в поиске");
        return answer;
    }

    //********************************************************************************************
    // Real-profile check: a phone, then the code sent to it

    private static JsonObject realForm(Call call) {
        Member member = call.member();
        JsonObject answer = Answers.ok(true);
        answer.add("formBuilder", realForm(ServiceState.of(call.server).account(member), null));
        return answer;
    }

    /** The phone form, or the code form once a code was sent; error on the field. */
    private static JsonObject realForm(ServiceState.Account account, String error) {
        JsonObject field = account.realCode == null
                ? Answers.field("Phone", "phone", "Номер телефона", null)
                : Answers.field("Text", "code", "Код из SMS", null);
        if (error != null) {
            field.addProperty("error", error);
        }
        JsonObject block = Answers.block("Проверка анкеты", "real", field);
        block.addProperty("desc", account.realCode == null
                ? "Пришлём SMS с кодом. Номер никому не показывается"
                : "Код отправлен на " + account.realPhone);
        return Answers.form(block);
    }

    /** {"real": {"phone"}} sends a code; {"real": {"code"}} with that code passes the check. */
    private static JsonObject realCheck(Call call) {
        Member member = call.member();
        ServiceState.Account account = ServiceState.of(call.server).account(member);
        JsonObject data = call.json("real");
        JsonObject answer = Answers.ok(true);
        if (account.realCode == null) {
            String phone = string(data, "phone").replaceAll("[\\s()-]", "");
            if (!phone.matches("\\+?[78]9\\d{9}")) {
                answer.add("formBuilder", realForm(account, "Укажите номер мобильного телефона"));
                return answer;
            }
            account.realPhone = phone;
            account.realCode = String.valueOf(1000 + (int) (Math.random() * 9000));
            System.out.println("standin: real-check code for " + member.login + ": " + account.realCode);
            answer.add("formBuilder", realForm(account, null));
        } else if (!account.realCode.equals(string(data, "code"))) {
            answer.add("formBuilder", realForm(account, "Неверный код"));
        } else {
            account.real = true;
            answer.addProperty("message", "Анкета проверена");
        }
        return answer;
    }

    //********************************************************************************************
    // View and contact limits

    private static JsonObject limit(Call call, boolean views) {
        Member member = call.member();
        ServiceState.Account account = ServiceState.of(call.server).account(member);
        int limit = views ? account.viewLimit() : account.contactLimit();
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", (views ? "Просмотров анкет в день: " : "Новых контактов в день: ") + limit
                + ". Увеличить в " + LIMIT_FACTOR + " раза за " + LIMIT_COST + " монет");
        return answer;
    }

    private static JsonObject raiseLimit(Call call, boolean views) {
        Member member = call.member();
        ServiceState.Account account = ServiceState.of(call.server).account(member);
        pay(member, LIMIT_COST);
        if (views) {
            account.viewLimitRaised = true;
        } else {
            account.contactLimitRaised = true;
        }
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", "Лимит увеличен до " + (views ? account.viewLimit() : account.contactLimit()));
        return answer;
    }

    //********************************************************************************************
    // Store products and purchases

    /** ProductResponse: the coin packs or the subscriptions, with the member's balance. */
    private static JsonObject products(Call call) {
        Member member = call.member();
        boolean subscriptions = "google_play_subscriptions".equals(call.param("tag"));
        JsonArray products = new JsonArray();
        if (subscriptions) {
            JsonObject product = new JsonObject();
            product.addProperty("sku", VIP_SUBSCRIPTION);
            product.addProperty("subscription", true);
            products.add(product);
        } else {
            for (Object[] pack : COIN_PACKS) {
                JsonObject product = new JsonObject();
                product.addProperty("sku", (String) pack[0]);
                product.addProperty("coins", (Integer) pack[1]);
                products.add(product);
            }
        }
        JsonObject answer = Answers.ok(true);
        answer.add("products", products);
        answer.add("profile", member.profile());
        return answer;
    }

    /** GoogleProduct: {"product": {"sku"}} gets the token the store's purchase carries back. */
    private static JsonObject productToken(Call call) {
        call.member();
        String sku = string(call.json("product"), "sku");
        if (!isProduct(sku)) {
            return Answers.internal("Нет такого товара");
        }
        JsonObject product = new JsonObject();
        product.addProperty("sku", sku);
        product.addProperty("token", call.server.token());
        JsonObject answer = Answers.ok(true);
        answer.add("product", product);
        return answer;
    }

    /**
     * Purchase: {"product": {"type", "bundle", "signature"}}. A purchase counts only when the
     * store's signature confirms it; there is no store here, so none is credited.
     */
    private static JsonObject purchase(Call call) {
        Member member = call.member();
        JsonObject product = new JsonObject();
        product.addProperty("sku", sku(call.json("product")));
        product.addProperty("error", NOT_CONFIRMED);
        JsonObject answer = Answers.ok(true);
        answer.add("product", product);
        answer.add("profile", member.profile());
        return answer;
    }

    /** The productId of a purchase bundle (the store's purchase JSON), "" when unreadable. */
    private static String sku(JsonObject product) {
        try {
            JsonElement bundle = new JsonParser().parse(string(product, "bundle"));
            return bundle.isJsonObject() ? string(bundle.getAsJsonObject(), "productId") : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static boolean isProduct(String sku) {
        for (Object[] pack : COIN_PACKS) {
            if (pack[0].equals(sku)) {
                return true;
            }
        }
        return VIP_SUBSCRIPTION.equals(sku);
    }

    /** ProductsResponse (api v5), for the store check at start. */
    private static JsonObject storeProducts(Call call, boolean subscriptions) {
        call.member();
        JsonArray products = new JsonArray();
        if (subscriptions) {
            products.add(storeProduct(VIP_SUBSCRIPTION, "google_play_subscriptions", 0));
        } else {
            for (Object[] pack : COIN_PACKS) {
                products.add(storeProduct((String) pack[0], "google_play", (Integer) pack[1]));
            }
        }
        JsonObject answer = Answers.ok(true);
        answer.add("products", products);
        return answer;
    }

    private static JsonObject storeProduct(String id, String type, int coins) {
        JsonObject product = new JsonObject();
        product.addProperty("productId", id);
        product.addProperty("type", type);
        product.addProperty("coins", coins);
        return product;
    }

    /** PurchaseTokenResponse (api v5) */
    private static JsonObject storeToken(Call call) {
        call.member();
        String sku = string(call.json("product"), "productId");
        if (!isProduct(sku)) {
            return Answers.error(REFUSED, "Нет такого товара");
        }
        JsonObject product = new JsonObject();
        product.addProperty("token", call.server.token());
        JsonObject answer = Answers.ok(true);
        answer.add("product", product);
        return answer;
    }

    /** Purchase (api v5): never confirmed, as above. */
    private static JsonObject storePurchase(Call call) {
        call.member();
        return Answers.error(REFUSED, NOT_CONFIRMED);
    }

    //********************************************************************************************
    // Settings

    /** The settings list (older api): a groups list whose tags name the v5 forms. */
    private static JsonObject settingsList(Call call) {
        call.member();
        JsonArray items = new JsonArray();
        items.add(menuItem("E-mail", "email"));
        items.add(menuItem("Приватность", "privacy"));
        JsonObject group = new JsonObject();
        group.add("items", items);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject form = new JsonObject();
        form.addProperty("type", "groupsList");
        form.add("groups", groups);
        JsonObject answer = Answers.ok(true);
        answer.add("formBuilder", form);
        return answer;
    }

    private static JsonObject menuItem(String name, String tag) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("tag", tag);
        return item;
    }

    /** FormBuilderV5Response with the form of a tag. */
    private static JsonObject settingsForm(Call call) {
        Member member = call.member();
        JsonObject form = settingsForm(call, member, call.pathParams.get("tag"), null);
        if (form == null) {
            return Answers.error(REFUSED, "Нет таких настроек");
        }
        JsonObject answer = Answers.ok(true);
        answer.add("formBuilder", form);
        return answer;
    }

    /** The form of a tag, with the e-mail given and its error; null for an unknown tag. */
    private static JsonObject settingsForm(Call call, Member member, String tag, String emailError) {
        ServiceState.Account account = ServiceState.of(call.server).account(member);
        if ("email".equals(tag)) {
            JsonObject email = Answers.field("Text", "email", "E-mail", member.email);
            if (emailError != null) {
                email.addProperty("error", emailError);
            }
            return Answers.form(Answers.block("E-mail", "email", email));
        } else if ("privacy".equals(tag)) {
            JsonObject hideAge = Answers.field("Switcher", "hideAge", "Не показывать возраст", null);
            hideAge.addProperty("value", account.hideAge);
            JsonObject incognito = Answers.field("Switcher", "incognito", "Смотреть анкеты невидимкой", null);
            incognito.addProperty("value", account.incognito);
            JsonObject vipBlock = Answers.block("Невидимка", "incognito", incognito);
            vipBlock.addProperty("showVipStatus", !member.vip);
            return Answers.form(Answers.block("Приватность", "privacy", hideAge), vipBlock);
        }
        return null;
    }

    /**
     * Saves a form: {block: {field: value}}. A wrong e-mail comes back on its field; the VIP-only
     * setting is kept only for a VIP.
     */
    private static JsonObject saveSettings(Call call) {
        Member member = call.member();
        String tag = call.pathParams.get("tag");
        ServiceState.Account account = ServiceState.of(call.server).account(member);
        if ("email".equals(tag)) {
            String email = string(call.json("email"), "email");
            Member owner = call.server.member(email);
            String error = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Укажите e-mail"
                    : owner != null && owner != member ? "Этот e-mail уже зарегистрирован" : null;
            if (error != null) {
                JsonObject answer = Answers.ok(true);
                answer.add("formBuilder", settingsForm(call, member, tag, error));
                return answer;
            }
            member.email = email;
        } else if ("privacy".equals(tag)) {
            account.hideAge = bool(call.json("privacy"), "hideAge");
            if (member.vip) {
                account.incognito = bool(call.json("incognito"), "incognito");
            }
        } else {
            return Answers.error(REFUSED, "Нет таких настроек");
        }
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", "Настройки сохранены");
        return answer;
    }

    //********************************************************************************************
    // Promo

    /** PromoMambaResponse: the site's banners, each with its page and its 96x96 icon. */
    private static JsonObject promo(Call call) {
        JsonArray banners = new JsonArray();
        for (ServiceState.Banner banner : ServiceState.of(call.server).banners) {
            JsonObject json = new JsonObject();
            json.addProperty("title", banner.title);
            json.addProperty("url", call.server.url() + "/promo/" + banner.id + "/");
            JsonObject icons = new JsonObject();
            icons.addProperty("96x96", call.server.url() + "/promo/" + banner.id + "/icon/");
            json.add("icons", icons);
            banners.add(json);
        }
        JsonObject answer = Answers.ok(call.signedIn() != null);
        answer.add("banners", banners);
        return answer;
    }

    private static JsonObject promoPage(Call call) throws IOException {
        ServiceState.Banner banner = banner(call);
        if (banner == null) {
            return null;
        }
        call.send(200, "text/html; charset=UTF-8",
                ("<html><body><h1>" + banner.title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /** A plain icon: one solid square. */
    private static JsonObject promoIcon(Call call) throws IOException {
        if (banner(call) == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xF57C00));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        call.send(200, "image/png", out.toByteArray());
        return null;
    }

    private static ServiceState.Banner banner(Call call) {
        for (ServiceState.Banner banner : ServiceState.of(call.server).banners) {
            if (String.valueOf(banner.id).equals(call.pathParams.get("id"))) {
                return banner;
            }
        }
        return null;
    }

    //********************************************************************************************

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString().trim() : "";
    }

    private static boolean bool(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }
}
