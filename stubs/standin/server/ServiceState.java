/*
 * Stand-in for what the dating site's API server (see StandInServer) keeps for the paid services,
 * settings and promo banners: per member the VIP term, the lift in search, the real-profile check,
 * the privacy settings and the tips already shown; for the site the promo banners it gives.
 */
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state of one server. Handlers and tests change it under the server's lock while it runs.
 */
public class ServiceState {

    private final Map<Integer, Account> accounts = new HashMap<>();

    /** Banners the site gives in its promo block, in order */
    public final List<Banner> banners = new ArrayList<>();

    /** Lifts counted so far: a later lift puts a profile above an earlier one */
    int lifts;

    /** The state of the server. */
    public static ServiceState of(StandInServer server) {
        return server.state("services", ServiceState::new);
    }

    /** What the server keeps for the member. */
    public synchronized Account account(Member member) {
        Account account = accounts.get(member.id);
        if (account == null) {
            account = new Account();
            accounts.put(member.id, account);
        }
        return account;
    }

    /** Adds a banner the site gives; icon and page are served under /promo/{id}/. */
    public synchronized Banner addBanner(String title) {
        Banner banner = new Banner(banners.size() + 1, title);
        banners.add(banner);
        return banner;
    }

    /** The paid services, settings and tips of one member. */
    public static class Account {
        /** Days of VIP bought; Member.vip tells whether any are left */
        public int vipDays;
        /** Number of the member's last lift in search, 0 when never lifted */
        public int lift;
        /** The profile passed the real-profile check */
        public boolean real;
        /** Phone given for the real-profile check and the code sent to it, null before */
        public String realPhone;
        public String realCode;
        /** The daily limits of profile views and new contacts were raised */
        public boolean viewLimitRaised;
        public boolean contactLimitRaised;
        /** Privacy settings */
        public boolean hideAge;
        public boolean incognito;
        /** Ids of the tips already shown */
        public final Set<Integer> seenTips = new HashSet<>();

        public int viewLimit() {
            return ServiceHandlers.VIEW_LIMIT * (viewLimitRaised ? ServiceHandlers.LIMIT_FACTOR : 1);
        }

        public int contactLimit() {
            return ServiceHandlers.CONTACT_LIMIT * (contactLimitRaised ? ServiceHandlers.LIMIT_FACTOR : 1);
        }
    }

    /** A promo banner of the site. */
    public static class Banner {
        public final int id;
        public final String title;

        Banner(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
