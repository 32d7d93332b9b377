/*
 * API response listing user profiles with a total count and search place values on top of the
 * inherited error fields.
 */
package ru.lorrevio.client.model.response;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.model.MambaProfile;

public class HitListResponse extends MambaResponseApi5 {

    public List<MambaProfile> users = new ArrayList<>();

    public int totalCount = 0;
    public int anketaSearchPlace = 0;

    public int searchPlace;
    public int placeCode;

    @Override
    public String toString() {
        return "HitListResponse{" +
                "users=" + users +
                ", totalCount=" + totalCount +
                ", anketaSearchPlace=" + anketaSearchPlace +
                '}';
    }
}
