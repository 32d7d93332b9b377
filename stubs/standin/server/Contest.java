/*
 * Stand-in for what the dating site's API server keeps for the photo contest, the top 100, the
 * photoline and gifts (see ContestHandlers): votes on photos, places on the photoline, the gift
 * shop and the gifts sent, the app ratings sent to it.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one server. Fields are plain and public: handlers and tests read and change them,
 * under the server's lock while it runs. Times are in milliseconds.
 */
public class Contest {

    public static final long DAY = 24L * 60 * 60 * 1000;
    /** Contest periods (awards) are two weeks long, counted from PERIODS_START (a Monday, UTC). */
    public static final long PERIOD = 14 * DAY;
    public static final long PERIODS_START = 1704067200000L;

    /** The state kept by the given server. */
    public static Contest of(StandInServer server) {
        return server.state("contest", Contest::new);
    }

    /** Votes one member may give a day */
    public int votesPerDay = 10;
    public final List<Vote> votes = new ArrayList<>();

    /** Places on the photoline, oldest first */
    public final List<Place> photoline = new ArrayList<>();
    /** Coins one photo on the photoline costs */
    public int photolinePrice = 1;
    private int nextLid = 1;

    /** The gift shop: gift ids, their pictures and prices in coins */
    public final List<ShopGift> shop = new ArrayList<>(List.of(
            new ShopGift(1, "rose", 1), new ShopGift(2, "heart", 1),
            new ShopGift(3, "teddy", 5), new ShopGift(4, "ring", 25)));
    /** Gifts sent, oldest first */
    public final List<SentGift> gifts = new ArrayList<>();
    private int nextGiftId = 1;

    /** The top 100 settings each member posted last ({"gender", "city"}), by member id */
    public final Map<Integer, JsonObject> ratingSettings = new HashMap<>();

    /** App ratings sent from the app (the evaluation call) */
    public final List<String> evaluations = new ArrayList<>();

    /** A vote given now. */
    public Vote vote(Member voter, String photoId, int rating) {
        return vote(voter, photoId, rating, System.currentTimeMillis());
    }

    /** A vote given at the given time (tests give votes of past periods). */
    public Vote vote(Member voter, String photoId, int rating, long time) {
        Vote vote = new Vote(voter.id, photoId, rating, time);
        votes.add(vote);
        return vote;
    }

    /** Votes the member may still give today (UTC): votesPerDay less the votes given today. */
    public int votesLeft(Member voter) {
        long now = System.currentTimeMillis();
        int left = votesPerDay;
        for (Vote vote : votes) {
            if (vote.voterId == voter.id && vote.time >= now - now % DAY) {
                left--;
            }
        }
        return left;
    }

    /** The member's vote on the photo, or null. */
    public Vote voteOf(Member voter, String photoId) {
        for (Vote vote : votes) {
            if (vote.voterId == voter.id && vote.photoId.equals(photoId)) {
                return vote;
            }
        }
        return null;
    }

    /** Puts the member's photo on top of the photoline. */
    public Place ride(Member member, String photo, String text) {
        Place place = new Place(nextLid++, member.id, photo, text);
        photoline.add(place);
        return place;
    }

    public ShopGift shopGift(int id) {
        for (ShopGift gift : shop) {
            if (gift.id == id) {
                return gift;
            }
        }
        return null;
    }

    public SentGift send(Member from, Member to, ShopGift gift, String comment, boolean hideAuthor) {
        SentGift sent = new SentGift(nextGiftId++, from.id, to.id, gift, comment, hideAuthor);
        gifts.add(sent);
        return sent;
    }

    public SentGift sentGift(int id) {
        for (SentGift gift : gifts) {
            if (gift.id == id) {
                return gift;
            }
        }
        return null;
    }

    /** A contest photo's id: the owner's id and the photo's index in the owner's photos. */
    public static String photoId(Member owner, int index) {
        return owner.id + "_" + index;
    }

    /** The owner's id of a photo id, or -1 for something else. */
    public static int ownerId(String photoId) {
        try {
            return Integer.parseInt(photoId.substring(0, photoId.indexOf('_')));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The index of a photo id in its owner's photos, or -1. */
    public static int photoIndex(String photoId) {
        try {
            return Integer.parseInt(photoId.substring(photoId.indexOf('_') + 1));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    //********************************************************************************************

    public static class Vote {
        public final int voterId;
        public final String photoId;
        public final int rating;
        public final long time;

        Vote(int voterId, String photoId, int rating, long time) {
            this.voterId = voterId;
            this.photoId = photoId;
            this.rating = rating;
            this.time = time;
        }
    }

    public static class Place {
        /** Newer places have greater lids */
        public final int lid;
        public final int memberId;
        public final String photo;
        public final String text;

        Place(int lid, int memberId, String photo, String text) {
            this.lid = lid;
            this.memberId = memberId;
            this.photo = photo;
            this.text = text;
        }
    }

    public static class ShopGift {
        public final int id;
        public final String imageName;
        public final int cost;

        public ShopGift(int id, String imageName, int cost) {
            this.id = id;
            this.imageName = imageName;
            this.cost = cost;
        }
    }

    public static class SentGift {
        public final int id;
        public final int fromId;
        public final int toId;
        public final ShopGift gift;
        public String comment;
        public boolean hideAuthor;

        SentGift(int id, int fromId, int toId, ShopGift gift, String comment, boolean hideAuthor) {
            this.id = id;
            this.fromId = fromId;
            this.toId = toId;
            this.gift = gift;
            this.comment = comment;
            this.hideAuthor = hideAuthor;
        }
    }
}
