/*
 * Stand-in for the dating site's API server (see StandInServer): the photo contest (diva), the
 * top 100 with its settings, the app rating, the photoline and gifts. Every answer is computed from
 * the members and what Contest keeps.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths for photo contest, rating game, photoline, gifts. Messages
 * are the ones the app shows to the user.
 */
final class ContestHandlers {

    /** ApiErrorCode.DIVA_NO_MORE_VOTES and DIVA_NO_MORE_PHOTOS_FOR_VOTE */
    static final int NO_MORE_VOTES = 97;
    static final int NO_MORE_PHOTOS = 102;
    static final String NO_MORE_VOTES_TEXT = "На сегодня голоса закончились, приходите завтра";
    static final String NO_MORE_PHOTOS_TEXT = "Вы оценили все фотографии конкурса";
    static final String NOT_VOTED_TEXT = "Вы ещё не оценили ни одной фотографии";

    /** Prizes of the contest's winners by place */
    static final String[] PRIZES = {"Золотая корона", "Серебряная корона", "Бронзовая корона"};

    /** Place codes the app passes on when it opens a profile from these lists */
    static final int PLACE_TOP100 = 7;
    static final int PLACE_PHOTOLINE = 8;
    static final int PLACE_GIFTS = 9;

    static final int PHOTOLINE_TEXT_MAX = 80;
    static final String[] PHOTOLINE_NUMBERS = {"1", "3", "5"};

    private ContestHandlers() {
    }

    static void register(StandInServer server) {
        Contest contest = Contest.of(server);
        server.on("GET diva/getPhotoForVote", call -> photoForVote(call, contest));
        server.on("GET diva/getLastPhotoVotedUser", call -> lastVotedPhoto(call, contest));
        server.area("GET diva/vote", call -> vote(call, contest));
        server.on("GET diva/getTop", call -> top(call, contest));
        server.on("GET diva/winners", call -> winners(call, contest));

        server.area("GET RatingSettings", call -> ratingSettings(call, contest));
        server.area("POST Rating", call -> rating(call, contest));
        server.on("POST evaluation/add", call -> evaluation(call, contest));

        server.on("GET photoline", call -> photoline(call, contest));
        server.on("GET photoline/form", call -> photolineForm(call, contest));
        server.on("POST photoline/form", call -> ridePhotoline(call, contest));

        server.area("GET Gifts", call -> gifts(call, contest));
        server.area("GET NewGift", call -> giftShop(call, contest));
        server.area("POST NewGift", call -> sendGift(call, contest));
        server.area("POST HideGiftAuthor", call -> hideGiftAuthor(call, contest));
        server.area("POST DeleteGiftComment", call -> deleteGiftComment(call, contest));
    }

    //********************************************************************************************
    // Photo contest: the photos of the members who take part (women with photos) are voted on
    // from 1 to 5; a photo's rating is the average of its votes.

    private static boolean takesPart(Member member) {
        return "F".equals(member.gender) && !member.photos.isEmpty() && !member.blocked && !member.deleted;
    }

    /** DivaGetPhotoForVoteMethod: the first contest photo the member has not voted on. */
    private static JsonObject photoForVote(Call call, Contest contest) {
        Member voter = call.member();
        int votesLeft = contest.votesLeft(voter);
        if (votesLeft <= 0) {
            return Answers.error(NO_MORE_VOTES, NO_MORE_VOTES_TEXT);
        }
        for (Member owner : call.server.members()) {
            if (owner.id == voter.id || !takesPart(owner)) {
                continue;
            }
            for (int i = 0; i < owner.photos.size(); i++) {
                String photoId = Contest.photoId(owner, i);
                if (contest.voteOf(voter, photoId) == null) {
                    return voteTarget(owner, photoId, 0, votesLeft);
                }
            }
        }
        return Answers.error(NO_MORE_PHOTOS, NO_MORE_PHOTOS_TEXT);
    }

    /** DivaGetLastVotedPhotoMethod: the photo the member voted on last, with the vote. */
    private static JsonObject lastVotedPhoto(Call call, Contest contest) {
        Member voter = call.member();
        for (int i = contest.votes.size() - 1; i >= 0; i--) {
            Contest.Vote vote = contest.votes.get(i);
            Member owner = call.server.member(Contest.ownerId(vote.photoId));
            if (vote.voterId == voter.id && owner != null) {
                return voteTarget(owner, vote.photoId, vote.rating, Math.max(0, contest.votesLeft(voter)));
            }
        }
        // Not one of ApiExceptionFactory's types: the app shows the message in place of the page.
        return Answers.exception("DivaNoVotes", -1, NOT_VOTED_TEXT);
    }

    /** DivaVoteTarget */
    private static JsonObject voteTarget(Member owner, String photoId, int votedRating, int votesLeft) {
        JsonObject answer = Answers.ok(true);
        answer.addProperty("photoId", photoId);
        answer.addProperty("photoUrl", owner.photos.get(Contest.photoIndex(photoId)));
        answer.addProperty("participantName", owner.name);
        answer.addProperty("participantAge", owner.age);
        answer.addProperty("participantCountry", "Россия");
        answer.addProperty("participantCity", owner.city);
        answer.addProperty("votedRating", votedRating);
        answer.addProperty("votesLeftToday", votesLeft);
        return answer;
    }

    /** DivaVoteMethod (older API): photo_id and rating from 1 to 5, once a photo. */
    private static JsonObject vote(Call call, Contest contest) {
        Member voter = call.member();
        String photoId = String.valueOf(call.param("photo_id"));
        Member owner = call.server.member(Contest.ownerId(photoId));
        int index = Contest.photoIndex(photoId);
        int rating = parseInt(call.param("rating"), 0);
        if (owner == null || !takesPart(owner) || index < 0 || index >= owner.photos.size()) {
            return Answers.internal("Фотография не участвует в конкурсе");
        }
        if (owner.id == voter.id) {
            return Answers.internal("Нельзя голосовать за свою фотографию");
        }
        if (rating < 1 || rating > 5) {
            return Answers.internal("Оценка должна быть от 1 до 5");
        }
        if (contest.voteOf(voter, photoId) != null) {
            return Answers.internal("Вы уже оценили эту фотографию");
        }
        int votesLeft = contest.votesLeft(voter);
        if (votesLeft <= 0) {
            return Answers.error(NO_MORE_VOTES, NO_MORE_VOTES_TEXT);
        }
        contest.vote(voter, photoId, rating);
        JsonObject answer = Answers.ok(true);
        answer.addProperty("votesLeftToday", votesLeft - 1);
        return answer;
    }

    /** A contest photo with the votes it got in a time span. */
    private static class Scored {
        final Member owner;
        final String photoId;
        int votes;
        int sum;

        Scored(Member owner, String photoId) {
            this.owner = owner;
            this.photoId = photoId;
        }

        double rating() {
            return votes == 0 ? 0 : (double) sum / votes;
        }
    }

    /** Contest photos voted on in [from, to), best first. */
    private static List<Scored> ranking(Call call, Contest contest, long from, long to) {
        Map<String, Scored> scores = new LinkedHashMap<>();
        for (Contest.Vote vote : contest.votes) {
            Member owner = call.server.member(Contest.ownerId(vote.photoId));
            if (vote.time < from || vote.time >= to || owner == null || !takesPart(owner)) {
                continue;
            }
            Scored scored = scores.computeIfAbsent(vote.photoId, id -> new Scored(owner, id));
            scored.votes++;
            scored.sum += vote.rating;
        }
        return best(scores.values());
    }

    /** Best first: by rating, then by number of votes. */
    private static List<Scored> best(Collection<Scored> scores) {
        List<Scored> ranking = new ArrayList<>(scores);
        ranking.sort(Comparator.comparingDouble(Scored::rating).reversed()
                .thenComparing(Comparator.comparingInt((Scored s) -> s.votes).reversed()));
        return ranking;
    }

    /** DivaGetTopMethod: type two_weeks or month, a page of the top by limit and offset. */
    private static JsonObject top(Call call, Contest contest) {
        call.member();
        long now = System.currentTimeMillis();
        long from = now - ("month".equals(call.param("type")) ? 30 : 14) * Contest.DAY;
        List<Scored> ranking = ranking(call, contest, from, now + 1);
        JsonArray photos = new JsonArray();
        JsonObject users = new JsonObject();
        for (Scored scored : page(ranking, call, 30)) {
            JsonObject photo = new JsonObject();
            photo.addProperty("anketaId", scored.owner.id);
            photo.addProperty("url", scored.owner.photos.get(Contest.photoIndex(scored.photoId)));
            photo.addProperty("rating", scored.rating());
            photos.add(photo);
            users.add(String.valueOf(scored.owner.id), divaProfile(scored.owner));
        }
        JsonObject answer = Answers.ok(true);
        answer.add("photos", photos);
        answer.add("users", users);
        return answer;
    }

    /** DivaProfile */
    private static JsonObject divaProfile(Member member) {
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", member.id);
        profile.addProperty("name", member.name);
        return profile;
    }

    /**
     * DivaWinnersMethod: the contest's last periods (the current one first), and the winners of
     * the period asked for by start_date and end_date (seconds), or of the latest period that has
     * winners. A period has winners once it has ended: the three best photos of its votes.
     */
    private static JsonObject winners(Call call, Contest contest) {
        call.member();
        long now = System.currentTimeMillis();
        long current = Contest.PERIODS_START + (now - Contest.PERIODS_START) / Contest.PERIOD * Contest.PERIOD;
        JsonArray periods = new JsonArray();
        JsonObject chosen = null;
        List<Scored> chosenWinners = new ArrayList<>();
        long askedStart = parseLong(call.param("start_date"), -1);
        for (int i = 0; i < 4; i++) {
            long start = current - i * Contest.PERIOD;
            long end = start + Contest.PERIOD;
            List<Scored> winners = end <= now ? ranking(call, contest, start, end) : new ArrayList<>();
            winners = winners.subList(0, Math.min(PRIZES.length, winners.size()));
            JsonObject period = new JsonObject();
            period.addProperty("start", start / 1000);
            period.addProperty("end", end / 1000 - 1);
            period.addProperty("hasAwards", !winners.isEmpty());
            periods.add(period);
            boolean asked = askedStart < 0 ? chosen == null && !winners.isEmpty() : askedStart == start / 1000;
            if (asked) {
                chosen = period;
                chosenWinners = winners;
            }
        }
        if (chosen == null && askedStart < 0) {
            chosen = periods.get(0).getAsJsonObject();
        }
        JsonArray awards = new JsonArray();
        for (int place = 0; place < chosenWinners.size(); place++) {
            Scored winner = chosenWinners.get(place);
            JsonObject award = new JsonObject();
            award.addProperty("place", place + 1);
            award.addProperty("url", winner.owner.photos.get(Contest.photoIndex(winner.photoId)));
            award.addProperty("gift", PRIZES[place]);
            award.add("profile", divaProfile(winner.owner));
            awards.add(award);
        }
        JsonObject answer = Answers.ok(true);
        answer.add("periods", periods);
        answer.add("awards", awards);
        if (chosen != null) {
            answer.add("currentPeriod", chosen);
        }
        return answer;
    }

    //********************************************************************************************
    // Top 100: members with photos who match the member's settings (gender and city), ranked by
    // the contest votes their photos got (average, then number), the unrated ones after them.

    /** RatingSettingsMethod: the settings form with the member's last settings. */
    private static JsonObject ratingSettings(Call call, Contest contest) {
        Member member = call.member();
        Map<String, String> settings = ratingSettings(member, contest);
        JsonObject gender = Answers.field("SingleSelect", "gender", "Кого показывать", null);
        Answers.variant(gender, "F", "Девушек", settings.get("gender"));
        Answers.variant(gender, "M", "Парней", settings.get("gender"));
        JsonObject city = Answers.field("SingleSelect", "city", "Город", null);
        Answers.variant(city, "", "Все города", settings.get("city"));
        for (String c : call.server.cities) {
            Answers.variant(city, c, c, settings.get("city"));
        }
        JsonObject answer = Answers.ok(true);
        answer.add("formBuilder", Answers.form(Answers.block("Топ-100", "rating", gender, city)));
        return answer;
    }

    /** The settings posted last, or the automatic ones: the other gender, every city. */
    private static Map<String, String> ratingSettings(Member member, Contest contest) {
        Map<String, String> settings = new HashMap<>();
        settings.put("gender", "F".equals(member.gender) ? "M" : "F");
        settings.put("city", "");
        JsonObject saved = contest.ratingSettings.get(member.id);
        if (saved != null) {
            for (Map.Entry<String, JsonElement> entry : saved.entrySet()) {
                settings.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return settings;
    }

    /**
     * RatingMethod (older API): the settings as the JSON body ({"rating": {...}}), or auto=true for
     * the member's saved or automatic ones; a page by offset and limit.
     */
    private static JsonObject rating(Call call, Contest contest) {
        Member member = call.member();
        if (!"true".equals(call.param("auto")) && call.json().has("rating")) {
            contest.ratingSettings.put(member.id, call.json("rating"));
        }
        Map<String, String> settings = ratingSettings(member, contest);

        Map<Integer, Scored> byMember = new LinkedHashMap<>();
        for (Member m : call.server.members()) {
            boolean matches = m.gender.equals(settings.get("gender"))
                    && (settings.get("city").isEmpty() || settings.get("city").equals(m.city));
            if (matches && !m.photos.isEmpty() && !m.blocked && !m.deleted) {
                byMember.put(m.id, new Scored(m, null));
            }
        }
        for (Contest.Vote vote : contest.votes) {
            Scored scored = byMember.get(Contest.ownerId(vote.photoId));
            if (scored != null) {
                scored.votes++;
                scored.sum += vote.rating;
            }
        }
        List<Scored> ranking = best(byMember.values());
        ranking = ranking.subList(0, Math.min(100, ranking.size()));

        JsonArray participants = new JsonArray();
        for (Scored scored : page(ranking, call, 15)) {
            JsonObject participant = new JsonObject();
            participant.addProperty("userId", scored.owner.id);
            participant.addProperty("name", scored.owner.name);
            participant.addProperty("age", scored.owner.age);
            participant.addProperty("photoUrl", scored.owner.mainPhoto());
            participants.add(participant);
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("id", member.id);
        rating.add("participants", participants);
        JsonObject answer = Answers.ok(true);
        answer.add("rating", rating);
        answer.addProperty("placeCode", PLACE_TOP100);
        return answer;
    }

    /** IApi5.evaluation: the app's rating with the user's text (EvalutionRequest). */
    private static JsonObject evaluation(Call call, Contest contest) {
        call.member();
        String message = String.valueOf(call.param("message")).trim();
        int evaluation = parseInt(call.param("evaluation"), 0);
        JsonObject answer = Answers.ok(true);
        if (evaluation < 1 || evaluation > 5 || message.length() < 5) {
            answer.addProperty("added", false);
            answer.addProperty("message", "Напишите, что нам улучшить");
            return answer;
        }
        contest.evaluations.add(evaluation + ": " + message);
        answer.addProperty("added", true);
        answer.addProperty("message", "Спасибо за отзыв!");
        return answer;
    }

    //********************************************************************************************
    // Photoline: members put a photo on it for coins; the newest places come first.

    /**
     * PhotolineMethod: the newest places (after lid when given), of the other gender when
     * oppositeGender is true, with the member's balance.
     */
    private static JsonObject photoline(Call call, Contest contest) {
        Member member = call.member();
        int lid = parseInt(call.param("lid"), 0);
        int limit = Math.max(0, parseInt(call.param("limit"), 20));
        boolean opposite = "true".equals(call.param("oppositeGender"));
        JsonArray participants = new JsonArray();
        for (int i = contest.photoline.size() - 1; i >= 0 && participants.size() < limit; i--) {
            Contest.Place place = contest.photoline.get(i);
            Member m = call.server.member(place.memberId);
            if (place.lid > lid && m != null && !(opposite && m.gender.equals(member.gender))) {
                participants.add(photolineParticipant(place, m));
            }
        }
        JsonObject answer = Answers.ok(true);
        answer.addProperty("accountBalance", member.balance);
        answer.addProperty("placeCode", PLACE_PHOTOLINE);
        answer.add("participants", participants);
        return answer;
    }

    /** PhotolineParticipant */
    private static JsonObject photolineParticipant(Contest.Place place, Member m) {
        JsonObject participant = new JsonObject();
        participant.addProperty("lid", place.lid);
        participant.addProperty("id", m.id);
        participant.addProperty("name", m.name);
        participant.addProperty("age", m.age);
        participant.addProperty("photo", place.photo);
        participant.addProperty("greeting", place.text);
        return participant;
    }

    /** PhotolineFormGetMethod: the form of RideOnPhotolineFragment. */
    private static JsonObject photolineForm(Call call, Contest contest) {
        JsonObject answer = Answers.ok(true);
        answer.add("formBuilder", photolineForm(call.member(), contest, null, null));
        return answer;
    }

    /**
     * The "addPhoto" block: photo_id (the member's photos, key the photo's index, name its URL),
     * number (how many places, each for photolinePrice coins) and text.
     */
    private static JsonObject photolineForm(Member member, Contest contest, JsonObject values, String textError) {
        String photoId = values == null ? "0" : AccountHandlers.string(values, "photo_id");
        JsonObject photo = Answers.field("SingleSelect", "photo_id", "Фотография", null);
        for (int i = 0; i < member.photos.size(); i++) {
            Answers.variant(photo, String.valueOf(i), member.photos.get(i), photoId);
        }
        String number = values == null ? PHOTOLINE_NUMBERS[0] : AccountHandlers.string(values, "number");
        JsonObject count = Answers.field("SingleSelect", "number", "Сколько раз", number);
        for (String n : PHOTOLINE_NUMBERS) {
            Answers.variant(count, n, n, number);
        }
        JsonObject text = Answers.field("TextArea", "text", "Приветствие",
                values == null ? null : AccountHandlers.string(values, "text"));
        text.addProperty("max", PHOTOLINE_TEXT_MAX);
        if (textError != null) {
            text.addProperty("error", textError);
        }
        JsonObject block = Answers.block("Попасть в фотоленту", "addPhoto", photo, count, text);
        block.addProperty("desc", "Одно место в фотоленте стоит " + contest.photolinePrice + " монету");
        return Answers.form(block);
    }

    /**
     * PhotolineFormPostMethod: {"addPhoto": {photo_id, number, text}}. Pays number places from the
     * member's balance and answers them, newest first; a wrong form or too small a balance comes
     * back with the form.
     */
    private static JsonObject ridePhotoline(Call call, Contest contest) {
        Member member = call.member();
        JsonObject values = call.json("addPhoto");
        int index = parseInt(AccountHandlers.string(values, "photo_id"), -1);
        int number = parseInt(AccountHandlers.string(values, "number"), 0);
        String text = AccountHandlers.string(values, "text");
        String error = null;
        String message = null;
        if (index < 0 || index >= member.photos.size()) {
            message = "Выберите фотографию";
        } else if (!Arrays.asList(PHOTOLINE_NUMBERS).contains(String.valueOf(number))) {
            message = "Выберите, сколько раз показать фотографию";
        } else if (text.length() > PHOTOLINE_TEXT_MAX) {
            error = "Не длиннее " + PHOTOLINE_TEXT_MAX + " символов";
            message = error;
        } else if (member.balance < number * contest.photolinePrice) {
            message = "Недостаточно монет на счёте";
        }
        JsonObject answer = Answers.ok(true);
        if (message != null) {
            answer.addProperty("message", message);
            answer.add("formBuilder", photolineForm(member, contest, values, error));
            return answer;
        }
        member.balance -= number * contest.photolinePrice;
        JsonArray participants = new JsonArray();
        for (int i = 0; i < number; i++) {
            Contest.Place place = contest.ride(member, member.photos.get(index), text);
            participants.add(photolineParticipant(place, member));
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = participants.size() - 1; i >= 0; i--) {
            newestFirst.add(participants.get(i));
        }
        answer.addProperty("message", "Вы в фотоленте");
        answer.add("participants", newestFirst);
        return answer;
    }

    //********************************************************************************************
    // Gifts: bought from the shop for coins and sent to a member with a comment; the sender may
    // hide from others that the gift is theirs.

    /** GiftsMethod: the gifts the member userId got, newest first, as the signed-in one sees them. */
    private static JsonObject gifts(Call call, Contest contest) {
        Member viewer = call.member();
        Member owner = call.server.member(parseInt(call.param("userId"), viewer.id));
        if (owner == null) {
            return Answers.internal("Анкета не найдена");
        }
        JsonArray gifts = new JsonArray();
        for (int i = contest.gifts.size() - 1; i >= 0; i--) {
            Contest.SentGift sent = contest.gifts.get(i);
            Member from = call.server.member(sent.fromId);
            if (sent.toId != owner.id || from == null) {
                continue;
            }
            boolean mine = sent.fromId == viewer.id;
            // The receiver and the sender see who sent it; others don't when it is hidden.
            boolean hidden = sent.hideAuthor && viewer.id != sent.toId;
            JsonObject gift = new JsonObject();
            gift.addProperty("id", sent.id);
            gift.addProperty("imageName", sent.gift.imageName);
            gift.addProperty("comment", hidden && !mine ? "" : sent.comment);
            gift.addProperty("isAuthorHidden", hidden);
            gift.addProperty("isItMyGift", mine);
            if (!hidden || mine) {
                gift.add("user", from.profile());
            }
            gifts.add(gift);
        }
        JsonObject answer = Answers.ok(true);
        answer.add("gifts", gifts);
        answer.addProperty("placeCode", PLACE_GIFTS);
        return answer;
    }

    /** NewGiftLoadMethod: the shop, gifts grouped by price. */
    private static JsonObject giftShop(Call call, Contest contest) {
        call.member();
        Map<Integer, JsonArray> byCost = new LinkedHashMap<>();
        for (Contest.ShopGift gift : contest.shop) {
            JsonObject json = new JsonObject();
            json.addProperty("id", gift.id);
            json.addProperty("imageName", gift.imageName);
            byCost.computeIfAbsent(gift.cost, c -> new JsonArray()).add(json);
        }
        JsonArray shop = new JsonArray();
        for (Map.Entry<Integer, JsonArray> entry : byCost.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("cost", entry.getKey());
            item.add("gifts", entry.getValue());
            shop.add(item);
        }
        JsonObject answer = Answers.ok(true);
        answer.add("shop", shop);
        return answer;
    }

    /**
     * NewGiftPostMethod and NewGiftPostPayMethod: userId, and the gift id, comment and hideAuthor.
     * Without pay the answer is how to pay: from the account when the balance is enough, else by
     * SMS, and nothing is sent. With pay=true the gift is paid from the balance and sent.
     */
    private static JsonObject sendGift(Call call, Contest contest) {
        Member from = call.member();
        Member to = call.server.member(parseInt(call.param("userId"), -1));
        Contest.ShopGift gift = contest.shopGift(parseInt(call.param("id"), -1));
        if (to == null || to.deleted) {
            return Answers.internal("Анкета не найдена");
        }
        if (gift == null) {
            return Answers.internal("Выберите подарок");
        }
        if (to.id == from.id) {
            return Answers.internal("Нельзя подарить подарок себе");
        }
        boolean enough = from.balance >= gift.cost;
        JsonObject answer = Answers.ok(true);
        if (!"true".equals(call.param("pay"))) {
            JsonObject options = new JsonObject();
            if (enough) {
                JsonObject account = new JsonObject();
                account.addProperty("mode", "gift");
                account.addProperty("cost", gift.cost);
                options.add("payByAccount", account);
                answer.addProperty("payType", "payByAccount");
            } else {
                JsonObject sms = new JsonObject();
                sms.addProperty("mode", "gift");
                sms.addProperty("number", "7522");
                sms.addProperty("code", "GIFT " + gift.id + " " + to.id);
                sms.addProperty("costDefault", gift.cost + " монет");
                options.add("payBySMS", sms);
                answer.addProperty("payType", "payBySMS");
            }
            answer.add("options", options);
            answer.addProperty("message", enough ? "" : "Недостаточно монет: оплатите подарок");
            return answer;
        }
        if (!enough) {
            return Answers.internal("Недостаточно монет на счёте");
        }
        from.balance -= gift.cost;
        contest.send(from, to, gift, String.valueOf(call.param("comment")).trim(),
                "true".equals(call.param("hideAuthor")));
        answer.addProperty("message", "Подарок отправлен");
        return answer;
    }

    /** HideGiftAuthorMethod: id of a gift the member sent; others no longer see who sent it. */
    private static JsonObject hideGiftAuthor(Call call, Contest contest) {
        Member member = call.member();
        Contest.SentGift sent = contest.sentGift(parseInt(call.param("id"), -1));
        if (sent == null || sent.fromId != member.id) {
            return Answers.internal("Скрыть можно только себя в своём подарке");
        }
        sent.hideAuthor = true;
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", "Теперь только получатель знает, от кого подарок");
        return answer;
    }

    /** DeleteGiftCommentMethod: id of a gift the member got or sent. */
    private static JsonObject deleteGiftComment(Call call, Contest contest) {
        Member member = call.member();
        Contest.SentGift sent = contest.sentGift(parseInt(call.param("id"), -1));
        if (sent == null || (sent.toId != member.id && sent.fromId != member.id)) {
            return Answers.internal("Подарок не найден");
        }
        if (sent.comment.isEmpty()) {
            return Answers.internal("У подарка нет комментария");
        }
        sent.comment = "";
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", "Комментарий удалён");
        return answer;
    }

    //********************************************************************************************

    /** The page of the list that the call's offset and limit ask for. */
    private static <T> List<T> page(List<T> list, Call call, int defaultLimit) {
        int offset = Math.min(list.size(), Math.max(0, parseInt(call.param("offset"), 0)));
        int limit = Math.max(0, parseInt(call.param("limit"), defaultLimit));
        return list.subList(offset, Math.min(list.size(), offset + limit));
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static long parseLong(String value, long otherwise) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
