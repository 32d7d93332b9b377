/*
 * Stand-in for what the dating site's API server (see StandInServer) keeps of one member's mail:
 * message folders, contacts and the conversations with them, visits, system notifications,
 * incognito permissions and the pushes waiting for the member's device.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One member's mail. A conversation is shared by the two members' contacts, so a message one of
 * them sends is the one the other reads; each side keeps its own folder and may drop its contact
 * (clear, delete) without touching the other side. The counters of the member (unreadMessages,
 * newVisits, unreadNotifications) follow every change.
 */
public class Mailbox {

    /** Folders every member has: the general one, favourites and the ignored contacts */
    public static final int GENERAL = 1;
    public static final int FAVORITES = 2;
    public static final int IGNORED = 3;

    private static final AtomicInteger nextId = new AtomicInteger(1);

    final Member owner;
    public final List<Folder> folders = new ArrayList<>();
    /** Contacts by the other member's id, the latest conversation last */
    public final Map<Integer, Contact> contacts = new LinkedHashMap<>();
    public final List<Hit> hits = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    /** Members allowed to see this member's photos while incognito */
    public final Set<Integer> incognitoViewers = new LinkedHashSet<>();
    public boolean incognito;
    /** The device token the app registered (Push), null without one */
    public String pushToken;
    /** Pushes for the registered device, each as the string extras GCM delivers */
    public final List<Map<String, String>> pushes = new ArrayList<>();
    private int nextFolderId = 10;

    Mailbox(Member owner) {
        this.owner = owner;
        folders.add(new Folder(GENERAL, "Главная", "Income", false, false));
        folders.add(new Folder(FAVORITES, "Избранное", "Favorite", false, false));
        folders.add(new Folder(IGNORED, "Игнор", "VipBlocked", true, false));
    }

    //********************************************************************************************
    // Folders and contacts

    public Folder folder(int id) {
        for (Folder folder : folders) {
            if (folder.id == id) {
                return folder;
            }
        }
        return null;
    }

    public Folder folder(String name) {
        for (Folder folder : folders) {
            if (folder.name.equalsIgnoreCase(name)) {
                return folder;
            }
        }
        return null;
    }

    public Folder addFolder(String name) {
        Folder folder = new Folder(nextFolderId++, name, "User", false, true);
        folders.add(folder);
        return folder;
    }

    /** Drops the folder with its contacts. */
    public void removeFolder(Folder folder) {
        clear(folder);
        folders.remove(folder);
    }

    /** Drops the folder's contacts (and so this side of their conversations). */
    public void clear(Folder folder) {
        contacts.values().removeIf(contact -> contact.folderId == folder.id);
        count();
    }

    /** The contacts of a folder, the latest conversation first. */
    public List<Contact> contacts(int folderId) {
        List<Contact> result = new ArrayList<>();
        for (Contact contact : contacts.values()) {
            if (contact.folderId == folderId) {
                result.add(0, contact);
            }
        }
        return result;
    }

    public Contact contact(Member other) {
        return contacts.get(other.id);
    }

    public int unread(int folderId) {
        int unread = 0;
        for (Contact contact : contacts(folderId)) {
            unread += contact.unread();
        }
        return unread;
    }

    //********************************************************************************************
    // Messages

    /**
     * A message from this member to another: it lands in both members' contacts (a new contact of
     * the receiver in the general folder), unread for the receiver, whose device gets a push.
     */
    public Message send(Member to, String type, String text, JsonObject options) {
        Contact mine = contactWith(to);
        Contact theirs = to.mailbox.contactWith(owner);
        Message message = new Message(owner.id, type, text, options);
        mine.conversation.messages.add(message);
        // The conversation moves to the end of both contact maps (the top of the lists).
        contacts.put(to.id, contacts.remove(to.id));
        to.mailbox.contacts.put(owner.id, to.mailbox.contacts.remove(owner.id));
        to.mailbox.count();
        if (theirs.folderId != IGNORED) {
            to.mailbox.push("message", text, to.unreadMessages, owner);
        }
        return message;
    }

    /** The contact with another member, made (in the general folder) when there is none yet. */
    Contact contactWith(Member other) {
        Contact contact = contacts.get(other.id);
        if (contact == null) {
            Contact theirs = other.mailbox.contacts.get(owner.id);
            Conversation conversation = theirs != null ? theirs.conversation : new Conversation();
            contact = new Contact(other, conversation, GENERAL);
            contacts.put(other.id, contact);
        }
        return contact;
    }

    /** Marks the other member's messages read, on both sides; returns how many were unread. */
    public int read(Contact contact) {
        int unread = contact.unread();
        for (Message message : contact.messages()) {
            if (message.from == contact.other.id) {
                message.unread = false;
            }
        }
        count();
        return unread;
    }

    /** Brings the member's counters in line with the mail. */
    void count() {
        int unread = 0;
        for (Contact contact : contacts.values()) {
            unread += contact.unread();
        }
        owner.unreadMessages = unread;
        int newVisits = 0;
        for (Hit hit : hits) {
            newVisits += hit.isNew ? 1 : 0;
        }
        owner.newVisits = newVisits;
        int unreadNotices = 0;
        for (Notice notice : notices) {
            unreadNotices += notice.isNew ? 1 : 0;
        }
        owner.unreadNotifications = unreadNotices;
    }

    //********************************************************************************************
    // Incognito

    /** Asks an incognito member to show this member the photos: a request in their chat. */
    public void askToSee(Member incognitoMember) {
        if (request(incognitoMember, owner) == null && !incognitoMember.mailbox.incognitoViewers.contains(owner.id)) {
            JsonObject options = new JsonObject();
            options.addProperty("needApprove", true);
            send(incognitoMember, "IncognitoRequest", owner.name + " просит показать фото", options);
        }
    }

    /** Answers the request of another member; approving lets that member see the photos. */
    public boolean answer(Member asker, boolean approve) {
        Message request = request(owner, asker);
        if (request == null) {
            return false;
        }
        request.options.addProperty("needApprove", false);
        request.options.addProperty("isApproved", approve);
        if (approve) {
            incognitoViewers.add(asker.id);
        }
        send(asker, "IncognitoResponse", approve
                ? owner.name + " разрешил(а) вам смотреть фото"
                : owner.name + " отклонил(а) ваш запрос", null);
        return true;
    }

    /** The request of "from" to "to" still waiting for an answer, or null. */
    static Message request(Member to, Member from) {
        Contact contact = to.mailbox.contact(from);
        if (contact != null) {
            for (Message message : contact.messages()) {
                if (message.from == from.id && message.type.equals("IncognitoRequest")
                        && message.options.get("needApprove").getAsBoolean()) {
                    return message;
                }
            }
        }
        return null;
    }

    //********************************************************************************************
    // Visits, notifications, pushes

    /** A visit of another member to this member's profile, from a part of the site (source). */
    public Hit visit(Member visitor, String source) {
        Hit hit = new Hit(visitor, source);
        hits.add(0, hit);
        count();
        push("visit", visitor.name, owner.newVisits, visitor);
        return hit;
    }

    /** A system notification of a section (its tab) and a type (its icon). */
    public Notice notify(String section, String type, String title, String message) {
        Notice notice = new Notice(section, type, title, message);
        notices.add(0, notice);
        count();
        push("notification", message, owner.unreadNotifications, null);
        return notice;
    }

    /** A push for the registered device: type, recipientId, unreadCount, and the sender's userId and name. */
    void push(String type, String message, int unreadCount, Member sender) {
        if (pushToken == null) {
            return;
        }
        Map<String, String> push = new HashMap<>();
        push.put("type", type);
        push.put("recipientId", String.valueOf(owner.id));
        push.put("unreadCount", String.valueOf(unreadCount));
        push.put("message", message);
        if (sender != null) {
            push.put("userId", String.valueOf(sender.id));
            push.put("name", sender.name);
        }
        pushes.add(push);
    }

    //********************************************************************************************

    public static class Folder {
        public final int id;
        public String name;
        public final String iconName;
        public final boolean cleanable;
        public final boolean deletable;

        Folder(int id, String name, String iconName, boolean cleanable, boolean deletable) {
            this.id = id;
            this.name = name;
            this.iconName = iconName;
            this.cleanable = cleanable;
            this.deletable = deletable;
        }
    }

    /** This side of a conversation: the folder and the messages since the contact was made. */
    public static class Contact {
        public final Member other;
        public final Conversation conversation;
        public int folderId;
        /** Messages of the conversation before this contact was made are not this side's */
        final int since;

        Contact(Member other, Conversation conversation, int folderId) {
            this.other = other;
            this.conversation = conversation;
            this.folderId = folderId;
            this.since = conversation.messages.size();
        }

        public List<Message> messages() {
            return conversation.messages.subList(since, conversation.messages.size());
        }

        public int unread() {
            int unread = 0;
            for (Message message : messages()) {
                unread += message.from == other.id && message.unread ? 1 : 0;
            }
            return unread;
        }
    }

    public static class Conversation {
        public final List<Message> messages = new ArrayList<>();
        /** The member who stopped the conversation, 0 while it runs */
        public int stoppedBy;
    }

    public static class Message {
        public final int id = nextId.getAndIncrement();
        public final int from;
        /** Message.TYPE of the app: "message", "sticker", "locationmessage", ... */
        public final String type;
        public final String text;
        public final JsonObject options;
        public final long created = System.currentTimeMillis() / 1000;
        public boolean unread = true;

        Message(int from, String type, String text, JsonObject options) {
            this.from = from;
            this.type = type;
            this.text = text;
            this.options = options == null ? new JsonObject() : options;
        }
    }

    public static class Hit {
        public final Member visitor;
        public final String source;
        public final long time = System.currentTimeMillis() / 1000;
        public boolean isNew = true;

        Hit(Member visitor, String source) {
            this.visitor = visitor;
            this.source = source;
        }
    }

    public static class Notice {
        public final int id = nextId.getAndIncrement();
        public final String section;
        public final String type;
        public final String title;
        public final String message;
        public final long created = System.currentTimeMillis() / 1000;
        public boolean isNew = true;

        Notice(String section, String type, String title, String message) {
            this.section = section;
            this.type = type;
            this.title = title;
            this.message = message;
        }
    }
}
