/*
 * Holds either a header text or a list of profiles; HitListAdapter shows entries whose users are
 * null as headers and all others as profile rows.
 */
package ru.lorrevio.client.ui.adapter;

import java.util.ArrayList;

import ru.lorrevio.client.model.MambaProfile;

public class ListItemHolder {
    private ArrayList<MambaProfile> users;
    private String header;

    public ListItemHolder(final String header, final ArrayList<MambaProfile> users) {
        this.header = header;
        this.users = users;
    }

    public ArrayList<MambaProfile> getUsers() {
        return users;
    }

    public String getHeader() {
        return header;
    }
}
