/*
 * Stand-in for the mail calls of the dating site's API server (see StandInServer): message folders
 * and contacts, chats with text, stickers, photos, locations and incognito requests, visits and
 * their statistics, system notifications and the push token. The state is each member's Mailbox.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The mail paths. Messages are the ones the app shows to the user.
 */
final class MessageHandlers {

    /** Place code the app passes on when it opens a profile from the messages */
    static final int PLACE_CODE = 7;
    /** Stickers of the app (Stickers): ids 1 to 18 */
    static final int STICKERS = 18;
    static final int MAX_PHOTOS_MESSAGE = 5;
    static final int MAX_PHOTOS_ALBUM = 50;
    static final int ATTACH_ALBUM = 100;
    static final int NOTICES_PAGE = 10;

    /** Sources of visits (StatisticsResponse counters) and their names */
    static final String[][] SOURCES = {{"direct", "Прямые заходы"}, {"application", "Приложение"},
            {"diary", "Дневники"}, {"travel", "Путешествия"}, {"messenger", "Сообщения"},
            {"placecard", "Визитки"}, {"search", "Поиск"}, {"photoline", "Фотолента"},
            {"leader", "Лидеры"}, {"gifts", "Подарки"}, {"rating", "Рейтинг"},
            {"hitlist", "Гости"}, {"mobile", "Мобильная версия"}};

    /** Sections of the notifications feed: type and tab name */
    static final String[][] SECTIONS = {{"photo", "Фото"}, {"news", "Новости"}, {"support", "Поддержка"}};

    private MessageHandlers() {
    }

    static void register(StandInServer server) {
        server.area("GET Messages", MessageHandlers::folders);
        server.area("GET ShowFolder", MessageHandlers::showFolder);
        server.area("POST CreateFolder", MessageHandlers::createFolder);
        server.area("POST EditFolder", MessageHandlers::editFolder);
        server.area("POST DeleteFolder", MessageHandlers::deleteFolder);
        server.area("POST ClearFolder", MessageHandlers::clearFolder);
        server.area("POST MoveContacts", MessageHandlers::moveContacts);
        server.area("POST DeleteContacts", MessageHandlers::ignoreContacts);

        server.area("GET Chat", MessageHandlers::chat);
        server.area("POST SendMessage", MessageHandlers::sendMessage);
        server.area("POST sendLocationMessage", MessageHandlers::sendLocation);
        server.area("POST StopChat", MessageHandlers::stopChat);
        server.on("GET contacts/stickers", MessageHandlers::stickers);
        server.on("POST users/{id}/sticker", MessageHandlers::sendSticker);
        server.on("GET users/albumAttach/photos", MessageHandlers::attachPhotos);
        server.on("POST users/{id}/photoMessage", MessageHandlers::sendPhotos);
        server.on("GET incognito/{id}/outgoing-status", MessageHandlers::incognitoStatus);
        server.on("POST incognito/{id}/send", MessageHandlers::incognitoSend);
        server.on("POST incognito/{id}/approve", c -> incognitoAnswer(c, true));
        server.on("POST incognito/{id}/decline", c -> incognitoAnswer(c, false));

        server.on("GET hit_list", MessageHandlers::hitList);
        server.on("GET hit_list/stat", MessageHandlers::hitListStat);
        server.area("GET Notifications", MessageHandlers::notifications);
        server.area("POST Push", MessageHandlers::push);
    }

    //********************************************************************************************
    // Folders and contacts

    /** LoadFoldersMethod: the folders with their unread and contact counts. */
    private static JsonObject folders(Call call) {
        Mailbox mailbox = call.member().mailbox;
        JsonArray folders = new JsonArray();
        for (Mailbox.Folder folder : mailbox.folders) {
            JsonObject json = new JsonObject();
            json.addProperty("id", folder.id);
            json.addProperty("name", folder.name);
            json.addProperty("unread", mailbox.unread(folder.id));
            json.addProperty("count", mailbox.contacts(folder.id).size());
            json.addProperty("cleanable", folder.cleanable);
            json.addProperty("canDeleted", folder.deletable);
            json.addProperty("iconName", folder.iconName);
            folders.add(json);
        }
        JsonObject answer = Answers.ok(true);
        answer.add("folders", folders);
        return answer;
    }

    /** ShowFolderMethod (ShowFolderResponse): a page of a folder's contacts, the latest first. */
    private static JsonObject showFolder(Call call) {
        Mailbox mailbox = call.member().mailbox;
        Mailbox.Folder folder = folder(call, mailbox);
        List<Mailbox.Contact> contacts = mailbox.contacts(folder.id);
        JsonArray page = new JsonArray();
        int offset = number(call.param("offset"));
        int limit = number(call.param("limit"));
        for (int i = offset; i < contacts.size() && i < offset + limit; i++) {
            Mailbox.Contact contact = contacts.get(i);
            JsonObject json = new JsonObject();
            json.add("user", profile(contact.other, call.member()));
            json.addProperty("newMessagesCount", contact.unread());
            json.addProperty("totalMessagesCount", contact.messages().size());
            page.add(json);
        }
        // The folders a contact can be moved to: all but this one.
        JsonArray moveTo = new JsonArray();
        for (Mailbox.Folder other : mailbox.folders) {
            if (other != folder) {
                JsonObject json = new JsonObject();
                json.addProperty("id", other.id);
                json.addProperty("name", other.name);
                json.addProperty("iconName", other.iconName);
                moveTo.add(json);
            }
        }
        JsonObject options = new JsonObject();
        options.add("folders", moveTo);
        JsonObject answer = Answers.ok(true);
        answer.add("contacts", page);
        answer.add("options", options);
        answer.addProperty("totalCount", contacts.size());
        answer.addProperty("canDeleted", folder.deletable);
        answer.addProperty("unread", mailbox.unread(folder.id));
        answer.addProperty("name", folder.name);
        answer.addProperty("placeCode", PLACE_CODE);
        return answer;
    }

    /** CreateFolderMethod: a folder of the given name; answers its id. */
    private static JsonObject createFolder(Call call) {
        Mailbox mailbox = call.member().mailbox;
        String name = folderName(call, mailbox);
        Mailbox.Folder folder = mailbox.addFolder(name);
        JsonObject answer = Answers.ok(true);
        answer.addProperty("id", folder.id);
        answer.addProperty("message", "Папка «" + name + "» создана");
        return answer;
    }

    /** EditFolderMethod: renames one of the member's own folders. */
    private static JsonObject editFolder(Call call) {
        Mailbox mailbox = call.member().mailbox;
        Mailbox.Folder folder = ownFolder(call, mailbox);
        folder.name = folderName(call, mailbox);
        return message("Папка переименована");
    }

    /** DeleteFolderMethod: drops one of the member's own folders with its contacts. */
    private static JsonObject deleteFolder(Call call) {
        Mailbox mailbox = call.member().mailbox;
        mailbox.removeFolder(ownFolder(call, mailbox));
        return message("Папка удалена");
    }

    /** ClearFolderMethod: drops the contacts of a folder that can be cleared. */
    private static JsonObject clearFolder(Call call) {
        Mailbox mailbox = call.member().mailbox;
        Mailbox.Folder folder = folder(call, mailbox);
        if (!folder.cleanable) {
            throw new Call.ApiError(Answers.internal("Эту папку нельзя очистить"));
        }
        mailbox.clear(folder);
        return message("Папка очищена");
    }

    /** MoveContactsMethod: moves the contacts "userIds[]" to the folder "folderId". */
    private static JsonObject moveContacts(Call call) {
        Mailbox mailbox = call.member().mailbox;
        Mailbox.Folder folder = mailbox.folder(number(call.param("folderId")));
        if (folder == null) {
            throw new Call.ApiError(Answers.internal("Папка не найдена"));
        }
        move(call, mailbox, folder.id);
        return message("Контакты перемещены в папку «" + folder.name + "»");
    }

    /** DeleteContactsMethod: the contacts "userIds[]" go to the ignored ones. */
    private static JsonObject ignoreContacts(Call call) {
        Mailbox mailbox = call.member().mailbox;
        move(call, mailbox, Mailbox.IGNORED);
        return message("Контакты перемещены в игнор");
    }

    private static void move(Call call, Mailbox mailbox, int folderId) {
        for (int userId : userIds(call)) {
            Member other = call.server.member(userId);
            if (other != null && other != mailbox.owner) {
                mailbox.contactWith(other).folderId = folderId;
            }
        }
    }

    //********************************************************************************************
    // Chat

    /**
     * ChatMethod (ChatResponse): a page of the conversation with "userId", the newest message
     * first. Reading it marks the other member's messages read; "unread" tells how many were.
     */
    private static JsonObject chat(Call call) {
        Member me = call.member();
        Member other = other(call, call.param("userId"));
        Mailbox.Contact contact = me.mailbox.contact(other);
        List<Mailbox.Message> messages = contact == null ? new ArrayList<>() : contact.messages();
        JsonArray page = new JsonArray();
        int offset = number(call.param("offset"));
        int limit = number(call.param("limit"));
        for (int i = messages.size() - 1 - offset; i >= 0 && i >= messages.size() - offset - limit; i--) {
            page.add(message(messages.get(i), other, contact.folderId));
        }
        int unread = contact == null ? 0 : me.mailbox.read(contact);
        JsonObject answer = Answers.ok(true);
        answer.addProperty("totalCount", messages.size());
        answer.addProperty("unread", unread);
        answer.addProperty("photoAttachmentsAllow", true);
        answer.add("profile", profile(me, me));
        answer.add("recipient", recipient(me, other));
        answer.add("messages", page);
        return answer;
    }

    /** SendMessageMethod: "message" to "userId"; an empty text is refused. */
    private static JsonObject sendMessage(Call call) {
        String text = call.param("message") == null ? "" : call.param("message").trim();
        if (text.isEmpty()) {
            throw new Call.ApiError(Answers.internal("Введите текст сообщения"));
        }
        send(call, call.param("userId"), "message", text, null);
        return message("Сообщение отправлено");
    }

    /** SendLocationMessageMethod: the sender's coordinates "lat", "lng" to "userId". */
    private static JsonObject sendLocation(Call call) {
        JsonObject options = new JsonObject();
        options.addProperty("lat", Double.parseDouble(call.param("lat")));
        options.addProperty("lng", Double.parseDouble(call.param("lng")));
        send(call, call.param("userId"), "locationmessage", "", options);
        return message("Местоположение отправлено");
    }

    /** StopChatMethod: the member stops the conversation with "userId"; nobody can write in it. */
    private static JsonObject stopChat(Call call) {
        Member me = call.member();
        Member other = other(call, call.param("userId"));
        Mailbox.Contact contact = me.mailbox.contact(other);
        if (contact == null || contact.conversation.stoppedBy != 0) {
            throw new Call.ApiError(Answers.internal("Переписку нельзя остановить"));
        }
        me.mailbox.send(other, "stopchat", me.name + " остановил(а) переписку", null);
        contact.conversation.stoppedBy = me.id;
        return message("Переписка остановлена");
    }

    /** StickerGetMethod (StickerResponse) */
    private static JsonObject stickers(Call call) {
        JsonArray stickers = new JsonArray();
        for (int id = 1; id <= STICKERS; id++) {
            JsonObject sticker = new JsonObject();
            sticker.addProperty("id", id);
            stickers.add(sticker);
        }
        JsonObject answer = Answers.ok(true);
        answer.add("stickers", stickers);
        answer.addProperty("isVip", call.member().vip);
        return answer;
    }

    /** StickerPostMethod: {"stickerId"} to the member in the path; stickers are for VIP members. */
    private static JsonObject sendSticker(Call call) {
        int stickerId = number(call.param("stickerId"));
        if (!call.member().vip) {
            throw new Call.ApiError(Answers.internal("Стикеры доступны только VIP"));
        }
        if (stickerId < 1 || stickerId > STICKERS) {
            throw new Call.ApiError(Answers.internal("Нет такого стикера"));
        }
        JsonObject sticker = new JsonObject();
        sticker.addProperty("id", stickerId);
        JsonObject options = new JsonObject();
        options.add("sticker", sticker);
        send(call, call.pathParams.get("id"), "sticker", "", options);
        return message("Стикер отправлен");
    }

    /**
     * ChatPhotosMetod (GetChatPhotosResponse): the album of photos the member can attach to
     * messages, its own photos, a page of them.
     */
    private static JsonObject attachPhotos(Call call) {
        Member me = call.member();
        int offset = number(call.param("offset"));
        int limit = number(call.param("limit"));
        JsonArray photos = new JsonArray();
        for (int i = offset; i < me.photos.size() && i < offset + limit; i++) {
            photos.add(photo(me, i + 1));
        }
        JsonObject album = new JsonObject();
        album.addProperty("id", ATTACH_ALBUM);
        album.addProperty("name", "Фото для сообщений");
        album.addProperty("photoCounts", me.photos.size());
        album.add("photos", photos);
        JsonObject answer = Answers.ok(true);
        answer.addProperty("maxPhotosMessage", MAX_PHOTOS_MESSAGE);
        answer.addProperty("maxPhotosInAlbum", MAX_PHOTOS_ALBUM);
        answer.add("album", album);
        return answer;
    }

    /**
     * SendMessagePhotoMethod: {"message", "albumId", "photos": [ids]} to the member in the path;
     * the photos are the sender's own, at most MAX_PHOTOS_MESSAGE.
     */
    private static JsonObject sendPhotos(Call call) {
        Member me = call.member();
        JsonElement ids = call.json().get("photos");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new Call.ApiError(Answers.internal("Выберите фото"));
        }
        if (ids.getAsJsonArray().size() > MAX_PHOTOS_MESSAGE) {
            throw new Call.ApiError(Answers.internal("Можно отправить не больше " + MAX_PHOTOS_MESSAGE + " фото"));
        }
        JsonArray photos = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            int photoId = id.getAsInt();
            if (photoId < 1 || photoId > me.photos.size()) {
                throw new Call.ApiError(Answers.internal("Фото не найдено"));
            }
            String url = me.photos.get(photoId - 1);
            JsonObject photo = new JsonObject();
            photo.addProperty("photoId", String.valueOf(photoId));
            photo.addProperty("squarePhotoUrl", url);
            photo.addProperty("mediumPhotoUrl", url);
            photo.addProperty("hugePhotoUrl", url);
            photos.add(photo);
        }
        JsonObject options = new JsonObject();
        options.add("photos", photos);
        String text = call.param("message") == null ? "" : call.param("message").trim();
        send(call, call.pathParams.get("id"), "attachphoto", text, options);
        return message("Фото отправлены");
    }

    private static void send(Call call, String userId, String type, String text, JsonObject options) {
        call.member().mailbox.send(running(call, userId), type, text, options);
    }

    /** The other member of a conversation that is not stopped. */
    private static Member running(Call call, String userId) {
        Member other = other(call, userId);
        Mailbox.Contact contact = call.member().mailbox.contact(other);
        if (contact != null && contact.conversation.stoppedBy != 0) {
            throw new Call.ApiError(Answers.internal("Переписка остановлена"));
        }
        return other;
    }

    //********************************************************************************************
    // Incognito

    /**
     * IncognitoOutgoingStatusMethod (IncognitoResponse): whether the member may ask the incognito
     * member in the path to see the photos, or has asked already.
     */
    private static JsonObject incognitoStatus(Call call) {
        Member me = call.member();
        Member other = other(call, call.pathParams.get("id"));
        boolean sent = Mailbox.request(other, me) != null;
        JsonObject answer = Answers.ok(true);
        answer.addProperty("isSent", sent);
        answer.addProperty("isPending", sent);
        answer.addProperty("isApproved", other.mailbox.incognitoViewers.contains(me.id));
        answer.addProperty("statusMessage", sent
                ? "Запрос уже отправлен, ждите ответа"
                : "Попросить " + other.name + " показать вам фото?");
        answer.add("contact", recipient(me, other));
        return answer;
    }

    /** IncognitoSendMethod: a request to the member in the path, sent as a chat message. */
    private static JsonObject incognitoSend(Call call) {
        call.member().mailbox.askToSee(running(call, call.pathParams.get("id")));
        return message("Запрос отправлен");
    }

    /**
     * IncognitoApproveMethod / IncognitoDeclineMethod: the member answers the request of the
     * member in the path; approving lets that member see the photos.
     */
    private static JsonObject incognitoAnswer(Call call, boolean approve) {
        Member me = call.member();
        if (!me.mailbox.answer(other(call, call.pathParams.get("id")), approve)) {
            throw new Call.ApiError(Answers.internal("Запрос не найден"));
        }
        return message(approve ? "Вы разрешили смотреть фото" : "Вы отклонили запрос");
    }

    //********************************************************************************************
    // Visitors

    /** IApi5.hitList (HitListResponse): the latest visit of each visitor within "period" days. */
    private static JsonObject hitList(Call call) {
        Member me = call.member();
        long since = System.currentTimeMillis() / 1000 - number(call.param("period")) * 86400L;
        Set<Integer> seen = new LinkedHashSet<>();
        JsonArray users = new JsonArray();
        int offset = number(call.param("offset"));
        int limit = number(call.param("limit"));
        for (Mailbox.Hit hit : me.mailbox.hits) {
            if (hit.time >= since && seen.add(hit.visitor.id) && seen.size() > offset && users.size() < limit) {
                JsonObject user = profile(hit.visitor, me);
                user.addProperty("lastHit", hit.time);
                users.add(user);
            }
        }
        for (Mailbox.Hit hit : me.mailbox.hits) {
            hit.isNew = false;
        }
        me.mailbox.count();
        JsonObject answer = Answers.ok(true);
        answer.add("users", users);
        answer.addProperty("totalCount", seen.size());
        answer.addProperty("placeCode", PLACE_CODE);
        return answer;
    }

    /** IApi5.hitListStat (StatisticsResponse): visits by source for a day, a week and a month. */
    private static JsonObject hitListStat(Call call) {
        Member me = call.member();
        long now = System.currentTimeMillis() / 1000;
        JsonObject periods = new JsonObject();
        periods.add("day", visits(me, now - 86400L));
        periods.add("week", visits(me, now - 7 * 86400L));
        periods.add("month", visits(me, now - 30 * 86400L));
        JsonObject lexemes = new JsonObject();
        for (String[] source : SOURCES) {
            lexemes.addProperty(source[0], source[1]);
        }
        JsonObject answer = Answers.ok(true);
        answer.add("periods", periods);
        answer.add("lexemes", lexemes);
        return answer;
    }

    private static JsonObject visits(Member me, long since) {
        JsonObject counts = new JsonObject();
        int total = 0;
        for (String[] source : SOURCES) {
            int count = 0;
            for (Mailbox.Hit hit : me.mailbox.hits) {
                count += hit.time >= since && hit.source.equals(source[0]) ? 1 : 0;
            }
            counts.addProperty(source[0], count);
            total += count;
        }
        counts.addProperty("total", total);
        return counts;
    }

    //********************************************************************************************
    // Notifications and push

    /**
     * NotificationsMethod (MambaSysNotifications): the sections that have notifications, and a
     * page of NOTICES_PAGE notifications of "sectionType" (all of them for an empty one); "read"
     * marks that page read.
     */
    private static JsonObject notifications(Call call) {
        Mailbox mailbox = call.member().mailbox;
        String sectionType = call.param("sectionType") == null ? "" : call.param("sectionType");
        JsonArray sections = new JsonArray();
        for (String[] section : SECTIONS) {
            for (Mailbox.Notice notice : mailbox.notices) {
                if (notice.section.equals(section[0])) {
                    JsonObject json = new JsonObject();
                    json.addProperty("type", section[0]);
                    json.addProperty("name", section[1]);
                    sections.add(json);
                    break;
                }
            }
        }
        List<Mailbox.Notice> notices = new ArrayList<>();
        for (Mailbox.Notice notice : mailbox.notices) {
            if (sectionType.isEmpty() || notice.section.equals(sectionType)) {
                notices.add(notice);
            }
        }
        JsonArray page = new JsonArray();
        int offset = number(call.param("offset"));
        for (int i = offset; i < notices.size() && i < offset + NOTICES_PAGE; i++) {
            Mailbox.Notice notice = notices.get(i);
            JsonObject json = new JsonObject();
            json.addProperty("oid", notice.id);
            json.addProperty("title", notice.title);
            json.addProperty("message", notice.message);
            json.addProperty("type", notice.type);
            json.addProperty("isNew", notice.isNew);
            json.addProperty("createTime", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(notice.created * 1000)));
            page.add(json);
            if ("true".equals(call.param("read"))) {
                notice.isNew = false;
            }
        }
        mailbox.count();
        JsonObject answer = Answers.ok(true);
        answer.add("sections", sections);
        answer.add("notifications", page);
        answer.addProperty("totalCount", notices.size());
        return answer;
    }

    /** PushMethod: "token" with "operation" subscribe or unsubscribe. */
    private static JsonObject push(Call call) {
        Mailbox mailbox = call.member().mailbox;
        String token = call.param("token");
        if ("subscribe".equals(call.param("operation")) && token != null && !token.isEmpty()) {
            mailbox.pushToken = token;
        } else if ("unsubscribe".equals(call.param("operation"))) {
            mailbox.pushToken = null;
        }
        return Answers.ok(true);
    }

    //********************************************************************************************
    // Shapes

    /** MambaProfile as the mail calls show another member (extract and Gson keys alike). */
    private static JsonObject profile(Member member, Member viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", member.id);
        json.addProperty("anketaId", member.id);
        json.addProperty("name", member.name);
        json.addProperty("age", member.age);
        json.addProperty("gender", member.gender);
        json.addProperty("city", member.city);
        json.addProperty("squarePhotoUrl", member.mainPhoto());
        json.addProperty("hugePhotoUrl", member.mainPhoto());
        json.addProperty("photosCount", member.photos.size());
        json.addProperty("isOnline", true);
        json.addProperty("isOnlineString", "Сейчас на сайте");
        json.addProperty("isVip", member.vip);
        json.addProperty("isDeleted", member.deleted);
        json.addProperty("incognitoIsOn", member.mailbox.incognito);
        json.addProperty("incognitoCanView", member == viewer || member.mailbox.incognitoViewers.contains(viewer.id));
        return json;
    }

    /** Recipient of a chat: the profile with the chat's state for the member. */
    private static JsonObject recipient(Member me, Member other) {
        JsonObject json = profile(other, me);
        Mailbox.Contact contact = me.mailbox.contact(other);
        int stoppedBy = contact == null ? 0 : contact.conversation.stoppedBy;
        json.addProperty("chatBlocked", false);
        json.addProperty("canStopChat", contact != null && stoppedBy == 0 && !contact.messages().isEmpty());
        json.addProperty("stopChat", stoppedBy != 0);
        json.addProperty("stopedChat", stoppedBy == me.id);
        json.addProperty("isInFavorite", contact != null && contact.folderId == Mailbox.FAVORITES);
        json.addProperty("isInIgnored", contact != null && contact.folderId == Mailbox.IGNORED);
        return json;
    }

    /** Message of a chat as the member sees it (incoming when the other member wrote it). */
    private static JsonObject message(Mailbox.Message message, Member other, int folderId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("message", message.text);
        json.addProperty("created", String.valueOf(message.created));
        json.addProperty("unread", message.unread);
        json.addProperty("incoming", message.from == other.id);
        json.addProperty("type", message.type);
        json.addProperty("folderId", folderId);
        json.add("options", message.options);
        return json;
    }

    /** Photo of the attach album (Photo): the member's photo number id. */
    private static JsonObject photo(Member member, int id) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("squarePhotoUrl", member.photos.get(id - 1));
        json.addProperty("hugePhotoUrl", member.photos.get(id - 1));
        return json;
    }

    private static JsonObject message(String text) {
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", text);
        return answer;
    }

    //********************************************************************************************

    /** The other member a call names, not the member itself. */
    private static Member other(Call call, String userId) {
        Member other = call.server.member(number(userId));
        if (other == null || other == call.member()) {
            throw new Call.ApiError(Answers.internal("Анкета не найдена"));
        }
        return other;
    }

    /** The folder "id" of the member. */
    private static Mailbox.Folder folder(Call call, Mailbox mailbox) {
        Mailbox.Folder folder = mailbox.folder(number(call.param("id")));
        if (folder == null) {
            throw new Call.ApiError(Answers.internal("Папка не найдена"));
        }
        return folder;
    }

    /** The folder "id", one the member made (the app's folder of deleted contacts included). */
    private static Mailbox.Folder ownFolder(Call call, Mailbox mailbox) {
        Mailbox.Folder folder = folder(call, mailbox);
        if (!folder.deletable) {
            throw new Call.ApiError(Answers.internal("Эту папку нельзя изменить"));
        }
        return folder;
    }

    /** The "name" of a new or renamed folder: not empty, not another folder's name. */
    private static String folderName(Call call, Mailbox mailbox) {
        String name = call.param("name") == null ? "" : call.param("name").trim();
        if (name.isEmpty()) {
            throw new Call.ApiError(Answers.internal("Введите название папки"));
        }
        if (mailbox.folder(name) != null) {
            throw new Call.ApiError(Answers.internal("Папка «" + name + "» уже есть"));
        }
        return name;
    }

    /** The values of "userIds[]" in the query; the app's HttpRequest writes them as "userIds[][]". */
    private static List<Integer> userIds(Call call) {
        List<Integer> ids = new ArrayList<>();
        String query = call.exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).startsWith("userIds[")) {
                ids.add(number(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)));
            }
        }
        return ids;
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
