/*
 * Replaces the network with canned responses: Retrofit hands each request to execute, which looks
 * only at the URL path. Paths containing /search/ get a search result made by parsing an embedded
 * JSON text into SearchResponse, marking it as an error and serializing it back. Every other path
 * gets status 200 with an empty JSON body. No request body is read and nothing is sent over the
 * network, so the same input always yields the same output.
 */
package ru.lorrevio.client.api.retrofit;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import ru.lorrevio.client.model.search.SearchResponse;
import ru.lorrevio.client.util.LogHelper;

/**
 * Implements Retrofit's Client, so it can be given to a RestAdapter in place of an HTTP client;
 * each call of execute builds a fresh Response.
 */
public class MambaMockClient implements Client {

    /**
     * Runs once per dispatched request. Both branches return status 200, so neither one sends the
     * call down Retrofit's HTTP-error path.
     */
    @Override
    public Response execute(Request request) throws IOException {
        // Parsing the URL separates the path from the query string, so a search term in the query
        // cannot trigger the search branch.
        Uri uri = Uri.parse(request.getUrl());

        // Logs the full URI, query parameters included, under the MOCK SERVER tag.
        LogHelper.d("MOCK SERVER", "fetching uri: " + uri.toString());

        // Matches /search/ anywhere in the path, so /search/form/ also gets the search mock, while
        // a path of exactly /search without the trailing slash does not.
        if (uri.getPath().indexOf("/search/") > -1) {
            return mockSearchResponse(request);
        }

        // Fallback for all other paths: status 200, reason text nothing, no headers and a
        // zero-length body labelled application/json.
        return new Response(request.getUrl(), 200, "nothing", Collections.EMPTY_LIST, new TypedByteArray("application/json", "".getBytes()));
    }

    /**
     * Ignores the request except for its URL and headers, so every search returns the same seven
     * users whatever filters were posted.
     */
    private Response mockSearchResponse(Request request) {
        // A default Gson instance is created on each call, so no custom type adapters are
        // registered for this round trip.
        Gson gson = new Gson();
        // Canned search payload with four filters (online selected), a navigation block, seven
        // user entries, totalCount 437 and errorCode -1. The trailing space after the last brace
        // is plain whitespace and does not disturb parsing.
        String strResponse = "{\"filters\":[{\"name\":\"All\",\"tag\":\"all\",\"selected\":false},{\"name\":\"Near\",\"tag\":\"nearby\",\"selected\":false},{\"name\":\"Online\",\"tag\":\"online\",\"selected\":true},{\"name\":\"New\",\"tag\":\"new\",\"selected\":false}],\"navigation\":{\"changed\":1423081664,\"id\":1401005738,\"offset\":80},\"users\":[{\"city\":\"Moscow\",\"country\":\"Russian Federation\",\"distance\":\"4172\",\"gifts\":[],\"interestsSection\":{\"interests\":[]},\"isOnlineString\":\"online\",\"lookFor\":[\"a guy\"],\"lookForWithAge\":\"Search guy\",\"metro\":\"\",\"name\":\"Alpha\",\"onlineStatus\":{\"status\":\"online\",\"online\":true},\"questionGroups\":[],\"region\":\"Moskovskaya oblast\",\"squarePhotoUrl\":\"http://203.0.113.26/secure/00/00/00/1/1_square.jpg?hash\\\\u003dHASH_PLACEHOLDER\\\\u0026expires\\\\u003d64060578000\\\\u0026updated\\\\u003d1423121996\",\"lastHit\":0,\"accountBalance\":0.0,\"age\":25,\"anketaId\":0,\"contactId\":0,\"erotic\":false,\"eroticPhotosCount\":0,\"incognitoCanView\":false,\"incognitoIsOn\":false,\"isBot\":false,\"isDeleted\":false,\"isDivaEnabled\":false,\"isErotic\":false,\"isInFavorite\":false,\"isInIgnored\":false,\"isInvisible\":false,\"isOnline\":false,\"isReal\":false,\"isVip\":false,\"photosCount\":4,\"placeOn\":false,\"ratingPhotosCount\":0,\"totalGiftCount\":0,\"totalGiftsCount\":0,\"updated\":0,\"userId\":1267577088,\"vipDaysLeft\":0},{\"city\":\"Moscow\",\"country\":\"Russian Federation\",\"distance\":\"4172\",\"gifts\":[],\"interestsSection\":{\"interests\":[]},\"isOnlineString\":\"online\",\"lookFor\":[\"a guy\"],\"lookForWithAge\":\"Search guy\",\"metro\":\"\",\"name\":\"Beta\",\"onlineStatus\":{\"status\":\"online\",\"online\":true},\"questionGroups\":[],\"region\":\"Moskovskaya oblast\",\"squarePhotoUrl\":\"http://203.0.113.28/secure/00/00/00/2/2_square.jpg?hash\\\\u003dHASH_PLACEHOLDER\\\\u0026expires\\\\u003d64060578000\\\\u0026updated\\\\u003d1421919685\",\"lastHit\":0,\"accountBalance\":0.0,\"age\":25,\"anketaId\":0,\"contactId\":0,\"erotic\":false,\"eroticPhotosCount\":0,\"incognitoCanView\":false,\"incognitoIsOn\":false,\"isBot\":false,\"isDeleted\":false,\"isDivaEnabled\":false,\"isErotic\":false,\"isInFavorite\":false,\"isInIgnored\":false,\"isInvisible\":false,\"isOnline\":false,\"isReal\":false,\"isVip\":false,\"photosCount\":1,\"placeOn\":false,\"ratingPhotosCount\":0,\"totalGiftCount\":0,\"totalGiftsCount\":0,\"updated\":0,\"userId\":1250212999,\"vipDaysLeft\":0},{\"city\":\"Moscow\",\"country\":\"Russian Federation\",\"distance\":\"4172\",\"gifts\":[],\"interestsSection\":{\"interests\":[]},\"isOnlineString\":\"online\",\"lookFor\":[\"a guy\"],\"lookForWithAge\":\"Search guy, 31-50 years old\",\"metro\":\"\",\"name\":\"Gamma\",\"onlineStatus\":{\"status\":\"online\",\"online\":true},\"questionGroups\":[],\"region\":\"Moskovskaya oblast\",\"squarePhotoUrl\":\"http://203.0.113.27/secure/00/00/00/3/3_square.jpg?hash\\\\u003dHASH_PLACEHOLDER\\\\u0026expires\\\\u003d64060578000\\\\u0026updated\\\\u003d1423034046\",\"lastHit\":0,\"accountBalance\":0.0,\"age\":24,\"anketaId\":0,\"contactId\":0,\"erotic\":false,\"eroticPhotosCount\":0,\"incognitoCanView\":false,\"incognitoIsOn\":false,\"isBot\":false,\"isDeleted\":false,\"isDivaEnabled\":false,\"isErotic\":false,\"isInFavorite\":false,\"isInIgnored\":false,\"isInvisible\":false,\"isOnline\":false,\"isReal\":false,\"isVip\":true,\"photosCount\":7,\"placeOn\":false,\"ratingPhotosCount\":0,\"totalGiftCount\":0,\"totalGiftsCount\":0,\"updated\":0,\"userId\":1397564311,\"vipDaysLeft\":0},{\"city\":\"Moscow\",\"country\":\"Russian Federation\",\"distance\":\"15636\",\"gifts\":[],\"interestsSection\":{\"interests\":[]},\"isOnlineString\":\"online\",\"lookFor\":[\"a guy\"],\"lookForWithAge\":\"Search guy, 26-30 years old\",\"metro\":\"Avtozavodskaya\",\"name\":\"Gamma\",\"onlineStatus\":{\"status\":\"online\",\"online\":true},\"questionGroups\":[],\"region\":\"Moskovskaya oblast\",\"squarePhotoUrl\":\"http://203.0.113.28/secure/00/00/00/4/4_square.jpg?hash\\\\u003dHASH_PLACEHOLDER\\\\u0026expires\\\\u003d64060578000\\\\u0026updated\\\\u003d1395685946\",\"lastHit\":0,\"accountBalance\":0.0,\"age\":25,\"anketaId\":0,\"contactId\":0,\"erotic\":false,\"eroticPhotosCount\":0,\"incognitoCanView\":false,\"incognitoIsOn\":false,\"isBot\":false,\"isDeleted\":false,\"isDivaEnabled\":false,\"isErotic\":false,\"isInFavorite\":false,\"isInIgnored\":false,\"isInvisible\":false,\"isOnline\":false,\"isReal\":false,\"isVip\":false,\"photosCount\":9,\"placeOn\":false,\"ratingPhotosCount\":0,\"totalGiftCount\":0,\"totalGiftsCount\":0,\"updated\":0,\"userId\":1162309309,\"vipDaysLeft\":0},{\"city\":\"Moscow\",\"country\":\"Russian Federation\",\"distance\":\"4172\",\"gifts\":[],\"interestsSection\":{\"interests\":[]},\"isOnlineString\":\"online\",\"lookFor\":[\"a guy\"],\"lookForWithAge\":\"Search guy, 26-30 years old\",\"metro\":\"\",\"name\":\"Delta\",\"onlineStatus\":{\"status\":\"online\",\"online\":true},\"questionGroups\":[],\"region\":\"Moskovskaya oblast\",\"squarePhotoUrl\":\"http://203.0.113.26/secure/00/00/00/5/5_square.jpg?hash\\\\u003dHASH_PLACEHOLDER\\\\u0026expires\\\\u003d64060578000\\\\u0026updated\\\\u003d1423104310\",\"lastHit\":0,\"accountBalance\":0.0,\"age\":21,\"anketaId\":0,\"contactId\":0,\"erotic\":false,\"eroticPhotosCount\":0,\"incognitoCanView\":false,\"incognitoIsOn\":false,\"isBot\":false,\"isDeleted\":false,\"isDivaEnabled\":false,\"isErotic\":false,\"isInFavorite\":false,\"isInIgnored\":false,\"isInvisible\":false,\"isOnline\":false,\"isReal\":false,\"isVip\":false,\"photosCount\":8,\"placeOn\":false,\"ratingPhotosCount\":0,\"totalGiftCount\":0,\"totalGiftsCount\":0,\"updated\":0,\"userId\":1401083138,\"vipDaysLeft\":0},{\"city\":\"Moscow\",\"country\":\"Russian Federation\",\"distance\":\"7727\",\"gifts\":[],\"interestsSection\":{\"interests\":[]},\"isOnlineString\":\"online\",\"lookFor\":[\"a guy\"],\"lookForWithAge\":\"Search guy\",\"metro\":\"\",\"name\":\"Epsilon\",\"onlineStatus\":{\"status\":\"online\",\"online\":true},\"questionGroups\":[],\"region\":\"Moskovskaya oblast\",\"squarePhotoUrl\":\"http://203.0.113.29/secure/00/00/00/6/6_square.jpg?hash\\\\u003dHASH_PLACEHOLDER\\\\u0026expires\\\\u003d64060578000\\\\u0026updated\\\\u003d1407248595\",\"lastHit\":0,\"accountBalance\":0.0,\"age\":27,\"anketaId\":0,\"contactId\":0,\"erotic\":false,\"eroticPhotosCount\":0,\"incognitoCanView\":false,\"incognitoIsOn\":false,\"isBot\":false,\"isDeleted\":false,\"isDivaEnabled\":false,\"isErotic\":false,\"isInFavorite\":false,\"isInIgnored\":false,\"isInvisible\":false,\"isOnline\":false,\"isReal\":false,\"isVip\":false,\"photosCount\":7,\"placeOn\":false,\"ratingPhotosCount\":0,\"totalGiftCount\":0,\"totalGiftsCount\":0,\"updated\":0,\"userId\":947636284,\"vipDaysLeft\":0},{\"city\":\"Moscow\",\"country\":\"Russian Federation\",\"distance\":\"4172\",\"gifts\":[],\"interestsSection\":{\"interests\":[]},\"isOnlineString\":\"online\",\"lookFor\":[\"a guy\"],\"lookForWithAge\":\"Search guy, 31-40 years old\",\"metro\":\"\",\"name\":\"Zeta\",\"onlineStatus\":{\"status\":\"online\",\"online\":true},\"questionGroups\":[],\"region\":\"Moskovskaya oblast\",\"squarePhotoUrl\":\"http://203.0.113.26/secure/00/00/00/7/7_square.jpg?hash\\\\u003dHASH_PLACEHOLDER\\\\u0026expires\\\\u003d64060578000\\\\u0026updated\\\\u003d1423091954\",\"lastHit\":0,\"accountBalance\":0.0,\"age\":25,\"anketaId\":0,\"contactId\":0,\"erotic\":false,\"eroticPhotosCount\":0,\"incognitoCanView\":false,\"incognitoIsOn\":false,\"isBot\":false,\"isDeleted\":false,\"isDivaEnabled\":false,\"isErotic\":false,\"isInFavorite\":false,\"isInIgnored\":false,\"isInvisible\":false,\"isOnline\":false,\"isReal\":false,\"isVip\":false,\"photosCount\":11,\"placeOn\":false,\"ratingPhotosCount\":0,\"totalGiftCount\":0,\"totalGiftsCount\":0,\"updated\":0,\"userId\":1401005738,\"vipDaysLeft\":0}],\"placeCode\":10,\"totalCount\":437,\"errorCode\":-1} ";

        // Gson drops any JSON field that SearchResponse does not declare. The text produced below
        // therefore holds only the model's fields, not necessarily the whole payload above.
        SearchResponse response = gson.fromJson(strResponse, SearchResponse.class);
        // Overrides the parsed errorCode of -1 with 1, so the response reports an error.
        response.errorCode = 1;
        // Builds the message from the code just set, so it reads test 1; changing the code on the
        // line above changes the text with it.
        response.errorMessage = "test " + response.errorCode;

        // Serializes with Gson's defaults, which leave out fields whose value is null.
        String strRes = gson.toJson(response);
        // Unlike the fallback, this response echoes the request's headers back. The body bytes
        // come from the platform default charset, which on Android is UTF-8.
        return new Response(request.getUrl(), 200, "nothing", request.getHeaders(), new TypedByteArray("application/json", strRes.getBytes()));
    }

}
