/*
 * Stand-in for a member account of the dating site's API server (see StandInServer): what the
 * server keeps about one member and the profile shapes the app's model classes read.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One member: sign-in data, profile and account flags. The fields are plain and public: handlers
 * and tests read and change them, under the server's lock while it runs.
 */
public class Member {

    public final int id;
    public String login;
    public String email;
    public String password;

    public String name;
    public int age;
    /** "M" or "F" */
    public String gender;
    public String city;
    /** Birth date as "yyyy-MM-dd", or null when only the age is known */
    public String birthDate;
    /** Photo URLs, the first one is the main photo */
    public final List<String> photos = new ArrayList<>();
    /** Albums, photos and their comments (kept in step with photos) */
    public final Albums albums = new Albums(this);

    public boolean vip;
    /** Balance in coins */
    public int balance;

    public int unreadMessages;
    public int unreadNotifications;
    public int newVisits;

    /** False after a registration until the confirmation code is sent back */
    public boolean confirmed = true;
    public String confirmCode;
    /** A blocked member can sign in, but every other call answers the blocking error */
    public boolean blocked;
    /** A deleted member can sign in, but every other call asks to restore the profile */
    public boolean deleted;

    /** Where the member's device last was (UserCoords), in degrees; null until it sends */
    public Double latitude;
    public Double longitude;

    /** Social accounts tied to this member, as "vendor:userId" */
    public final Set<String> socialIds = new LinkedHashSet<>();

    // Profile and relations (SearchHandlers)

    /** On the site now; offline members show their last visit */
    public boolean online = true;
    public String aboutMe;
    /** Interest titles */
    public final List<String> interests = new ArrayList<>();
    /** Dating aims: "pickup", "chat", "marriage", "serious" */
    public final Set<String> targets = new LinkedHashSet<>();
    /** Height in cm and weight in kg, 0 when not given */
    public int height;
    public int weight;
    public String phone;
    /** Whom the member looks for: "M", "F" or null for both, with an age range (0: none) */
    public String lookFor;
    public int lookForAgeFrom;
    public int lookForAgeTo;
    /** Ids of the members this one added to favourites, to the ignore list, and who winked at it */
    public final Set<Integer> favorites = new LinkedHashSet<>();
    public final Set<Integer> ignored = new LinkedHashSet<>();
    public final Set<Integer> winkedBy = new LinkedHashSet<>();
    /** Complaints about this member as "cause: text" */
    public final List<String> complaints = new ArrayList<>();
    /** Ids of the events the member plans to go to */
    public final Set<Integer> events = new LinkedHashSet<>();

    /** Folders, contacts, messages, visits and notifications (MessageHandlers) */
    public final Mailbox mailbox = new Mailbox(this);

    public Member(int id, String login, String password, String name, int age, String gender, String city) {
        this.id = id;
        this.login = login;
        this.password = password;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.city = city;
    }

    /** True for its login or its e-mail, letter case aside. */
    public boolean isCalled(String loginOrEmail) {
        return loginOrEmail != null
                && (loginOrEmail.equalsIgnoreCase(login) || loginOrEmail.equalsIgnoreCase(email));
    }

    public String mainPhoto() {
        return photos.isEmpty() ? "" : photos.get(0);
    }

    /** MambaShortOwnAnketa: what the app saves right after signing in. */
    public JsonObject shortOwnAnketa() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("squarePhotoUrl", mainPhoto());
        json.addProperty("login", login);
        json.addProperty("unreadMessages", unreadMessages);
        json.addProperty("unreadNotifications", unreadNotifications);
        json.addProperty("newVisits", newVisits);
        json.addProperty("isVip", vip);
        json.addProperty("accountBalance", balance);
        return json;
    }

    /** MambaAnketa (profile/mini, read by Gson) with ProfileMini's hasDefaultPhoto. */
    public JsonObject anketa() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("userId", id);
        json.addProperty("name", name);
        json.addProperty("login", login);
        json.addProperty("gender", gender);
        json.addProperty("age", age);
        json.addProperty("city", city);
        json.addProperty("isVip", vip);
        json.addProperty("accountBalance", balance);
        json.addProperty("photosCount", photos.size());
        json.addProperty("squarePhotoUrl", mainPhoto());
        json.addProperty("smallPhotoUrl", mainPhoto());
        json.addProperty("unreadMessages", unreadMessages);
        json.addProperty("unreadNotifications", unreadNotifications);
        json.addProperty("newVisits", newVisits);
        json.addProperty("deleted", deleted);
        json.addProperty("hasDefaultPhoto", !photos.isEmpty());
        JsonObject online = new JsonObject();
        online.addProperty("online", true);
        json.add("onlineStatus", online);
        return json;
    }

    /** RetrofitMProfileResponse (the /profile/ call, read by Gson). */
    public JsonObject profile() {
        JsonObject json = new JsonObject();
        json.addProperty("userId", id);
        json.addProperty("anketaId", id);
        json.addProperty("name", name);
        json.addProperty("city", city);
        json.addProperty("age", age);
        json.addProperty("squarePhotoUrl", mainPhoto());
        json.addProperty("smallPhotoUrl", mainPhoto());
        json.addProperty("mediumPhotoUrl", mainPhoto());
        json.addProperty("hugePhotoUrl", mainPhoto());
        json.addProperty("photosCount", photos.size());
        json.addProperty("isOnline", true);
        json.addProperty("isVip", vip);
        json.addProperty("accountBalance", balance);
        json.addProperty("isDeleted", deleted);
        json.add("lookFor", new JsonArray());
        return json;
    }
}
