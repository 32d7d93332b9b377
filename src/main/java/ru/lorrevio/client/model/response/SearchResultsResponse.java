/*
 * Builds a page of search results from JSON: the found profiles, a total count, the filter list,
 * navigation data and a placeCode. extract fills all of them. writeToParcel and the private Parcel
 * constructor keep the order totalCount, users, filters, searchNavigation, placeCode.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.Filter;
import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.SearchNavigation;

public class SearchResultsResponse implements MambaModel {

    public int totalCount;

    public ArrayList<MambaProfile> users = new ArrayList<>();

    /**
     * Final, so the Parcel constructor fills this existing list with readList instead of assigning
     * a new one.
     */
    public final ArrayList<Filter> filters = new ArrayList<Filter>();

    public SearchNavigation searchNavigation;

    public int placeCode;

    public SearchResultsResponse() {}

    private SearchResultsResponse(Parcel parcel) {
        totalCount = parcel.readInt();
        parcel.readList(users, MambaProfile.class.getClassLoader());
        parcel.readList(filters, Filter.class.getClassLoader());
        searchNavigation = parcel.readParcelable(SearchNavigation.class.getClassLoader());
        placeCode = parcel.readInt();
    }

    public static final Parcelable.Creator<SearchResultsResponse> CREATOR = new Parcelable.Creator<SearchResultsResponse>(){
        public SearchResultsResponse createFromParcel(Parcel parcel) {
            return new SearchResultsResponse(parcel);
        }

        public SearchResultsResponse[] newArray(int size) {
            return new SearchResultsResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        // optJSONArray returns null when "users" is missing or is not an array, so the loop is
        // skipped and users is left unchanged. Each parsed profile is appended.
        JSONArray usersArray = json.optJSONArray("users");

        if (usersArray != null && usersArray.length()>0) {
            int usersLength = usersArray.length();

            for (int i = 0; i < usersLength; i++) {
                JSONObject userJson = usersArray.getJSONObject(i);
                MambaProfile user = new MambaProfile();
                user.extract(userJson);
                users.add(user);
            }
        }

        // optInt yields 0 when "totalCount" is absent or cannot be read as a number.
        totalCount = json.optInt("totalCount");

        // Filters follow the same rule as users: an absent or non-array "filters" adds nothing,
        // and each parsed Filter is appended.
        JSONArray filterArray = json.optJSONArray("filters");

        if (filterArray != null && filterArray.length()>0) {
            int filterLength = filterArray.length();

            for (int i = 0; i < filterLength; i++) {
                JSONObject filterJson = filterArray.getJSONObject(i);
                Filter filter = new Filter();
                filter.extract(filterJson);
                filters.add(filter);
            }
        }

        // searchNavigation is created whether or not "navigation" exists, so it is never null
        // after extract, only left unfilled.
        searchNavigation = new SearchNavigation();

        JSONObject navigationJson = json.optJSONObject("navigation");

        if (navigationJson != null) {
            searchNavigation.extract(navigationJson);
        }

        // Unlike the other keys, placeCode is required: getInt throws JSONException when it is
        // missing, after users and filters have already been added.
        placeCode = json.getInt("placeCode");
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(totalCount);
        parcel.writeList(users);
        parcel.writeList(filters);
        parcel.writeParcelable(searchNavigation, flags);
        parcel.writeInt(placeCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
