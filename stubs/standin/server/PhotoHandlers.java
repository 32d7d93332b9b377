/*
 * Stand-in for the photo calls of the dating site's API server (see StandInServer): albums, photo
 * uploads and the photo files, the main photo, photo comments and complaints about photos.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The photo paths. State: Member.albums. Messages are the ones the app shows. */
final class PhotoHandlers {

    /** Pending uploads: the token of an upload address to "memberId:albumId" */
    private static final Map<String, String> uploads = new HashMap<>();

    /** Complaint causes by kind (Complaint.Kind of the app) */
    private static final String[] PHOTO_CAUSES = {"Чужое фото", "Эротика или насилие", "Реклама", "Другое"};

    private static final int MAX_COMMENT = 300;
    /** Photos per message and in the album for messages */
    private static final int MAX_PHOTOS_ATTACH = 30;

    private PhotoHandlers() {
    }

    static void register(StandInServer server) {
        server.area("GET Photos", PhotoHandlers::photos);
        server.area("POST CreateAlbum", PhotoHandlers::createAlbum);
        server.area("POST EditAlbum", PhotoHandlers::editAlbum);
        server.area("POST DeleteAlbum", PhotoHandlers::deleteAlbum);
        server.area("POST EditPhoto", PhotoHandlers::editPhoto);
        server.area("GET DeletePhoto", PhotoHandlers::deletePhoto);
        server.area("GET SetMainPhoto", PhotoHandlers::mainPhotoChoice);
        server.area("POST SetMainPhoto", PhotoHandlers::setMainPhoto);

        server.on("GET photos/upload", PhotoHandlers::uploadAddress);
        server.on("GET users/{id}/photos/{photoId}/comments", PhotoHandlers::comments);
        server.on("POST users/{id}/photos/{photoId}/comments", PhotoHandlers::postComment);
        server.on("GET complaint/photo/{id}/{photoId}", PhotoHandlers::photoComplaint);

        server.page("POST upload/{token}", PhotoHandlers::upload);
        server.page("GET photos/{file}", PhotoHandlers::photoFile);
    }

    //********************************************************************************************
    // Albums

    /** LoadPhotosMethod: the albums of "anketaId", or the own ones; others see public albums only. */
    private static JsonObject photos(Call call) {
        Member viewer = call.member();
        Member owner = call.param("anketaId") == null ? viewer : owner(call, call.param("anketaId"));
        JsonArray albums = new JsonArray();
        for (Albums.Album album : owner.albums.albums) {
            if (owner == viewer || album.visible.equals("all")) {
                albums.add(album(album));
            }
        }
        JsonObject answer = Answers.ok(true);
        answer.addProperty("anketaId", owner.id);
        answer.add("albums", albums);
        return answer;
    }

    /** CreateAlbumMethod: name, comment ("true"/"false"), visible. */
    private static JsonObject createAlbum(Call call) {
        Member member = call.member();
        String name = trimmed(call.param("name"));
        if (name.isEmpty()) {
            return Answers.internal("Введите название альбома");
        }
        Albums.Album album = member.albums.addAlbum(name);
        album.commentable = !"false".equals(call.param("comment"));
        album.visible = visibility(call.param("visible"));
        JsonObject answer = Answers.ok(true);
        answer.addProperty("createdAlbumId", album.id);
        answer.addProperty("message", "Альбом создан");
        return answer;
    }

    /** EditAlbumMethod: the album "id"; the profile photos album keeps its name and visibility. */
    private static JsonObject editAlbum(Call call) {
        Member member = call.member();
        Albums.Album album = ownAlbum(member, call.param("id"));
        String name = trimmed(call.param("name"));
        if (name.isEmpty()) {
            return Answers.internal("Введите название альбома");
        }
        if (!album.main) {
            album.name = name;
            album.visible = visibility(call.param("visible"));
        }
        album.commentable = !"false".equals(call.param("comment"));
        return message("Альбом сохранён");
    }

    /** DeleteAlbumMethod: the album "id", with "agree" = "true"; only an empty album goes. */
    private static JsonObject deleteAlbum(Call call) {
        Member member = call.member();
        Albums.Album album = ownAlbum(member, call.param("id"));
        if (!"true".equals(call.param("agree"))) {
            return Answers.internal("Подтвердите удаление альбома");
        }
        if (album.main || album == member.albums.attach) {
            return Answers.internal("Этот альбом нельзя удалить");
        }
        if (!album.photos.isEmpty()) {
            return Answers.internal("Сначала удалите фотографии из альбома");
        }
        member.albums.albums.remove(album);
        return message("Альбом удалён");
    }

    //********************************************************************************************
    // Photos

    /** EditPhotoMethod: the photo "id", its caption "name" and its album "albumId" (0: the same). */
    private static JsonObject editPhoto(Call call) {
        Member member = call.member();
        Albums.Photo photo = ownPhoto(member, call.param("id"));
        int albumId = number(call.param("albumId"));
        if (albumId != 0) {
            Albums.Album target = ownAlbum(member, String.valueOf(albumId));
            Albums.Album from = member.albums.albumOf(photo);
            if (target != from) {
                from.photos.remove(photo);
                target.photos.add(photo);
            }
        }
        String name = trimmed(call.param("name"));
        photo.name = name;
        return message("Фото сохранено");
    }

    /** DeletePhotoMethod: the photo "id". */
    private static JsonObject deletePhoto(Call call) {
        Member member = call.member();
        member.albums.remove(ownPhoto(member, call.param("id")));
        return message("Фото удалено");
    }

    /** SetMainPhotoGetMethod: the photos the main photo can be chosen from. */
    private static JsonObject mainPhotoChoice(Call call) {
        Member member = call.member();
        JsonArray photos = new JsonArray();
        for (Albums.Photo photo : member.albums.photos()) {
            photos.add(photo(photo));
        }
        JsonObject answer = Answers.ok(true);
        answer.add("photos", photos);
        return answer;
    }

    /**
     * SetMainPhotoPostMethod ("photoId") and SetMainPhotoPostFileMethod (the "file" part, which
     * goes to the profile photos album).
     */
    private static JsonObject setMainPhoto(Call call) {
        Member member = call.member();
        byte[] file = call.files.get("file");
        if (file != null) {
            String error = imageError(file);
            if (error != null) {
                return Answers.internal(error);
            }
            member.albums.setMain(member.albums.addPhoto(call.server, member.albums.mainAlbum(), file));
            return message("Главное фото загружено");
        }
        member.albums.setMain(ownPhoto(member, call.param("photoId")));
        return message("Главное фото изменено");
    }

    /** UploadWorker: the address to upload a photo of the album "albumId" to. */
    private static JsonObject uploadAddress(Call call) {
        Member member = call.member();
        Albums.Album album = member.albums.album(number(call.param("albumId")));
        if (album == null) {
            return Answers.internal("Альбом не найден");
        }
        String token = call.server.token();
        uploads.put(token, member.id + ":" + album.id);
        JsonObject answer = Answers.ok(true);
        answer.addProperty("uploadUrl", call.server.url() + "/upload/" + token);
        return answer;
    }

    /** PhotoUploadUtils.uploadPhoto: the "file" part, once per upload address. */
    private static JsonObject upload(Call call) {
        String target = uploads.remove(call.pathParams.get("token"));
        if (target == null) {
            return Answers.internal("Ссылка для загрузки устарела");
        }
        String[] ids = target.split(":");
        Member member = call.server.member(Integer.parseInt(ids[0]));
        Albums.Album album = member.albums.album(Integer.parseInt(ids[1]));
        if (album == null) {
            return Answers.internal("Альбом не найден");
        }
        byte[] file = call.files.get("file");
        String error = file == null ? "Файл не получен" : imageError(file);
        if (error == null && album == member.albums.attach && album.photos.size() >= MAX_PHOTOS_ATTACH) {
            error = "В альбоме для сообщений не больше " + MAX_PHOTOS_ATTACH + " фото";
        }
        if (error != null) {
            return Answers.internal(error);
        }
        member.albums.addPhoto(call.server, album, file);
        return message("Фото загружено");
    }

    /** The bytes of a photo, at the address its JSON gives. */
    private static JsonObject photoFile(Call call) throws IOException {
        String file = call.pathParams.get("file");
        Albums.Photo photo = null;
        for (Member member : call.server.members()) {
            Albums.Photo p = member.albums.photo(number(file.replace(".jpg", "")));
            if (p != null) {
                photo = p;
            }
        }
        if (photo == null) {
            call.send(404, "text/plain", new byte[0]);
        } else {
            call.send(200, "image/jpeg", photo.bytes);
        }
        return null;
    }

    //********************************************************************************************
    // Comments

    /** LoadPhotoCommentsMethod: the comments, newest first, at most "limit". */
    private static JsonObject comments(Call call) {
        Member viewer = call.member();
        Member owner = owner(call, call.pathParams.get("id"));
        Albums.Photo photo = visiblePhoto(call, viewer, owner);
        Albums.Album album = owner.albums.albumOf(photo);
        int limit = call.param("limit") == null ? Integer.MAX_VALUE : number(call.param("limit"));
        JsonArray comments = new JsonArray();
        List<Albums.Comment> all = photo.comments;
        for (int i = all.size() - 1; i >= 0 && comments.size() < limit; i--) {
            comments.add(comment(call.server, all.get(i)));
        }
        JsonObject answer = Answers.ok(true);
        answer.addProperty("totalCount", all.size());
        answer.add("comments", comments);
        answer.addProperty("newCommentsAllowed", album.commentable ? "1" : "0");
        answer.addProperty("newCommentsRestrictReasonKey", album.commentable ? "" : "owner");
        answer.addProperty("newCommentsRestrictReasonText",
                album.commentable ? "" : "Владелец закрыл комментарии к этому альбому");
        return answer;
    }

    /** PostPhotoCommentMethod: {"comment": text}. */
    private static JsonObject postComment(Call call) {
        Member viewer = call.member();
        Member owner = owner(call, call.pathParams.get("id"));
        Albums.Photo photo = visiblePhoto(call, viewer, owner);
        String text = trimmed(call.param("comment"));
        if (!owner.albums.albumOf(photo).commentable) {
            return Answers.internal("Владелец закрыл комментарии к этому альбому");
        }
        if (text.isEmpty()) {
            return Answers.internal("Введите комментарий");
        }
        if (text.length() > MAX_COMMENT) {
            return Answers.internal("Комментарий длиннее " + MAX_COMMENT + " знаков");
        }
        Albums.Comment comment = new Albums.Comment(viewer.id, text);
        photo.comments.add(comment);
        JsonObject answer = message("Комментарий добавлен");
        answer.add("comment", comment(call.server, comment));
        return answer;
    }

    //********************************************************************************************
    // Complaints

    /** ComplaintPhotoMethod: the viewer's earlier complaint about the photo, or null. */
    private static JsonObject photoComplaint(Call call) {
        Member viewer = call.member();
        Albums.Photo photo = visiblePhoto(call, viewer, owner(call, call.pathParams.get("id")));
        JsonObject answer = Answers.ok(true);
        for (Albums.Complaint complaint : photo.complaints) {
            if (complaint.authorId == viewer.id) {
                answer.add("complaint", complaint(complaint, "photo", photo.id));
            }
        }
        return answer;
    }

    /** ComplaintCausesAnketaIdComplaintTypeEntityIdMethod for photos (SearchHandlers hands them on). */
    static JsonObject complaintCauses(Call call) {
        call.member();
        owner(call, call.pathParams.get("anketaId"));
        JsonArray causes = new JsonArray();
        for (int i = 0; i < PHOTO_CAUSES.length; i++) {
            JsonObject cause = new JsonObject();
            cause.addProperty("causeId", i + 1);
            cause.addProperty("text", PHOTO_CAUSES[i]);
            causes.add(cause);
        }
        JsonObject answer = Answers.ok(true);
        answer.addProperty("type", "photo");
        answer.add("causes", causes);
        return answer;
    }

    /** ComplaintAddAnketaIdMethod: {"complaint": {cause, entityId, kind, text}}; a photo's. */
    static JsonObject addComplaint(Call call) {
        Member viewer = call.member();
        Member owner = owner(call, call.pathParams.get("anketaId"));
        JsonObject data = call.json("complaint");
        int cause = number(string(data, "cause"));
        if (cause < 1 || cause > PHOTO_CAUSES.length) {
            return Answers.internal("Выберите причину жалобы");
        }
        Albums.Photo photo = owner.albums.photo(number(string(data, "entityId")));
        if (photo == null) {
            return Answers.internal("Фото не найдено");
        }
        photo.complaints.add(new Albums.Complaint(viewer.id, cause, string(data, "text")));
        return message("Жалоба отправлена");
    }

    //********************************************************************************************
    // Shapes (Album, Photo, Comment, Complaint of the app)

    private static JsonObject album(Albums.Album album) {
        JsonObject json = new JsonObject();
        json.addProperty("id", album.id);
        json.addProperty("name", album.name);
        json.addProperty("photoCounts", album.photos.size());
        json.addProperty("coverUrl", album.photos.isEmpty() ? "" : album.photos.get(0).url);
        json.addProperty("current", album.main);
        json.addProperty("default", album.main);
        json.addProperty("isSystem", album.main);
        json.addProperty("canDeleted", !album.main);
        json.addProperty("enabled", true);
        json.addProperty("visibleState", album.visible);
        json.addProperty("commentState", album.commentable);
        JsonArray photos = new JsonArray();
        for (Albums.Photo photo : album.photos) {
            photos.add(photo(photo));
        }
        json.add("photos", photos);
        return json;
    }

    private static JsonObject photo(Albums.Photo photo) {
        JsonObject json = new JsonObject();
        json.addProperty("id", photo.id);
        json.addProperty("name", photo.name);
        json.addProperty("squarePhotoUrl", photo.url);
        json.addProperty("hugePhotoUrl", photo.url);
        json.addProperty("commentsCount", photo.comments.size());
        json.addProperty("status", "approved");
        return json;
    }

    private static JsonObject comment(StandInServer server, Albums.Comment comment) {
        Member author = server.member(comment.authorId);
        JsonObject json = new JsonObject();
        json.addProperty("text", comment.text);
        json.addProperty("authorId", comment.authorId);
        json.addProperty("authorName", author.name);
        json.addProperty("authorAge", author.age);
        json.addProperty("authorIsDeleted", author.deleted);
        json.addProperty("squarePhotoUrl", author.mainPhoto());
        return json;
    }

    private static JsonObject complaint(Albums.Complaint complaint, String kind, int entityId) {
        JsonObject json = new JsonObject();
        json.addProperty("cause", complaint.cause);
        json.addProperty("entityId", entityId);
        json.addProperty("kind", kind);
        json.addProperty("text", "Вы уже пожаловались на это фото");
        return json;
    }

    //********************************************************************************************

    /** Why the bytes are not a photo the site takes, or null. */
    private static String imageError(byte[] file) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return "Файл не является изображением";
        }
        if (image.getWidth() < AccountHandlers.PHOTO_MIN_SIZE || image.getHeight() < AccountHandlers.PHOTO_MIN_SIZE) {
            return "Фото должно быть не меньше " + AccountHandlers.PHOTO_MIN_SIZE + "×" + AccountHandlers.PHOTO_MIN_SIZE + " точек";
        }
        return null;
    }

    /** The member of an id, or the call ends with the error the app shows. */
    private static Member owner(Call call, String id) {
        Member member = call.server.member(number(id));
        if (member == null || member.deleted) {
            throw new Call.ApiError(Answers.internal("Анкета не найдена"));
        }
        return member;
    }

    private static Albums.Album ownAlbum(Member member, String id) {
        Albums.Album album = member.albums.album(number(id));
        if (album == null) {
            throw new Call.ApiError(Answers.internal("Альбом не найден"));
        }
        return album;
    }

    private static Albums.Photo ownPhoto(Member member, String id) {
        Albums.Photo photo = member.albums.photo(number(id));
        if (photo == null) {
            throw new Call.ApiError(Answers.internal("Фото не найдено"));
        }
        return photo;
    }

    /** The owner's photo of the "photoId" path part, when the viewer may see it. */
    private static Albums.Photo visiblePhoto(Call call, Member viewer, Member owner) {
        Albums.Photo photo = owner.albums.photo(number(call.pathParams.get("photoId")));
        if (photo == null || (viewer != owner && !owner.albums.albumOf(photo).visible.equals("all"))) {
            throw new Call.ApiError(Answers.internal("Фото не найдено"));
        }
        return photo;
    }

    private static String visibility(String value) {
        return "none".equals(value) || "favorite".equals(value) ? value : "all";
    }

    private static JsonObject message(String text) {
        JsonObject answer = Answers.ok(true);
        answer.addProperty("message", text);
        return answer;
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString().trim() : "";
    }

    private static String trimmed(String value) {
        return value == null ? "" : value.trim();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
