/*
 * Stand-in for the photo store of the dating site's API server (see StandInServer): one member's
 * albums, the photos in them with their uploaded bytes, the comments on the photos and the
 * complaints about them.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A member's albums. The first album holds the profile photos: it is always there and cannot be
 * deleted, renamed or hidden. The photos attached to messages have an album of their own, outside
 * the list and the profile. Every change of the profile photos rewrites Member.photos (the main
 * photo first), which the profile answers read.
 */
public class Albums {

    /** Ids of albums and photos, unique over every server of this JVM */
    private static final AtomicInteger nextId = new AtomicInteger(5001);

    public static final String MAIN_ALBUM = "Фото в анкете";

    public static class Album {
        public final int id;
        public String name;
        /** "all", "none" or "favorite" (Album.VisibilityStatus of the app) */
        public String visible = "all";
        public boolean commentable = true;
        /** The album of the profile photos */
        public final boolean main;
        public final List<Photo> photos = new ArrayList<>();

        Album(String name, boolean main) {
            this.id = nextId.getAndIncrement();
            this.name = name;
            this.main = main;
        }
    }

    public static class Photo {
        public final int id;
        /** The address the photo's bytes are served at */
        public final String url;
        public final byte[] bytes;
        /** The caption */
        public String name = "";
        public final List<Comment> comments = new ArrayList<>();
        public final List<Complaint> complaints = new ArrayList<>();

        Photo(String serverUrl, byte[] bytes) {
            this.id = nextId.getAndIncrement();
            this.url = serverUrl + "/photos/" + id + ".jpg";
            this.bytes = bytes;
        }
    }

    public static class Comment {
        public final int authorId;
        public final String text;

        public Comment(int authorId, String text) {
            this.authorId = authorId;
            this.text = text;
        }
    }

    public static class Complaint {
        public final int authorId;
        public final int cause;
        public final String text;

        public Complaint(int authorId, int cause, String text) {
            this.authorId = authorId;
            this.cause = cause;
            this.text = text;
        }
    }

    private final Member owner;
    public final List<Album> albums = new ArrayList<>();
    /** The photos for messages (ChatPhotosMetod) */
    public final Album attach = new Album("Фото для сообщений", false);
    /** The main photo, or null */
    public Photo main;

    Albums(Member owner) {
        this.owner = owner;
        albums.add(new Album(MAIN_ALBUM, true));
    }

    public Album mainAlbum() {
        return albums.get(0);
    }

    public Album album(int id) {
        for (Album album : albums) {
            if (album.id == id) {
                return album;
            }
        }
        return attach.id == id ? attach : null;
    }

    public Album addAlbum(String name) {
        Album album = new Album(name, false);
        albums.add(album);
        return album;
    }

    /** Adds a photo; the first profile photo of a member without one becomes the main photo. */
    public Photo addPhoto(StandInServer server, Album album, byte[] bytes) {
        Photo photo = new Photo(server.url(), bytes);
        album.photos.add(photo);
        if (main == null && album != attach) {
            main = photo;
        }
        sync();
        return photo;
    }

    public Photo photo(int id) {
        for (Photo photo : attach.photos) {
            if (photo.id == id) {
                return photo;
            }
        }
        for (Photo photo : photos()) {
            if (photo.id == id) {
                return photo;
            }
        }
        return null;
    }

    public Album albumOf(Photo photo) {
        for (Album album : albums) {
            if (album.photos.contains(photo)) {
                return album;
            }
        }
        return attach.photos.contains(photo) ? attach : null;
    }

    /** Every profile photo, album by album. */
    public List<Photo> photos() {
        List<Photo> photos = new ArrayList<>();
        for (Album album : albums) {
            photos.addAll(album.photos);
        }
        return photos;
    }

    /** Deletes a photo; when it was the main photo, the first photo left takes its place. */
    public void remove(Photo photo) {
        albumOf(photo).photos.remove(photo);
        if (main == photo) {
            List<Photo> left = photos();
            main = left.isEmpty() ? null : left.get(0);
        }
        sync();
    }

    public void setMain(Photo photo) {
        main = photo;
        sync();
    }

    /** Member.photos: the URLs of the photos, the main photo first. */
    private void sync() {
        owner.photos.clear();
        if (main != null) {
            owner.photos.add(main.url);
        }
        for (Photo photo : photos()) {
            if (photo != main) {
                owner.photos.add(photo.url);
            }
        }
    }
}
