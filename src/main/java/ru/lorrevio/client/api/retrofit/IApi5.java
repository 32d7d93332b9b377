/*
 * Declares the client's API v5 calls as a Retrofit 1 interface. Each method maps to one HTTP verb
 * and path and takes its inputs as path, query, header or body parameters. It returns void and
 * delivers the parsed result, or a RetrofitError, to the Callback passed last. Bodies typed
 * TypedJsonString carry JSON the caller has already built, while model-typed bodies such as
 * LoginRequest are serialized by the adapter's converter. Several calls share a result type, so
 * one callback class can handle, for example, all three login variants through LoginResponse.
 */
package ru.lorrevio.client.api.retrofit;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import ru.lorrevio.client.model.RetrofitMambaProfileResponse;
import ru.lorrevio.client.model.event.EventsResponse;
import ru.lorrevio.client.model.promo.PromoMambaResponse;
import ru.lorrevio.client.model.purchase.ProductsResponse;
import ru.lorrevio.client.model.purchase.PurchaseRequest;
import ru.lorrevio.client.model.purchase.PurchaseTokenRequest;
import ru.lorrevio.client.model.purchase.PurchaseTokenResponse;
import ru.lorrevio.client.model.rate.EvaluationResponse;
import ru.lorrevio.client.model.rate.EvalutionRequest;
import ru.lorrevio.client.model.response.HitListResponse;
import ru.lorrevio.client.model.response.MambaResponseApi5;
import ru.lorrevio.client.model.response.OauthVendorsResponse;
import ru.lorrevio.client.model.response.StatisticsResponse;
import ru.lorrevio.client.model.response.v5.ChangeEventsRequest;
import ru.lorrevio.client.model.response.v5.FormBuilderV5Response;
import ru.lorrevio.client.model.response.v5.LoginOauthRequest;
import ru.lorrevio.client.model.response.v5.LoginRequest;
import ru.lorrevio.client.model.response.v5.LoginResponse;
import ru.lorrevio.client.model.response.v5.LoginSecret;
import ru.lorrevio.client.model.response.v5.ProfileMiniResponse;
import ru.lorrevio.client.model.response.v5.RegistrationFormResponse;
import ru.lorrevio.client.model.response.v5.SearchFormResponse;
import ru.lorrevio.client.model.search.SearchResponse;

/**
 * Интерфейс к методам API v.5
 */
public interface IApi5 {

    /**
     * Fetches promo data with no parameters of its own; the whole response body is parsed into
     * PromoMambaResponse.
     */
    @GET("/promo/")
    void getPromo(Callback<PromoMambaResponse> callback);

    /**
     * Получить список настроек
     */
    @GET("/settings/{tag}/edit/")
    void getSettingsForm(
            @Path("tag") String tag,
            Callback<FormBuilderV5Response> callback
    );

    /**
     * Сохранить настройки
     */
    @PUT("/settings/{tag}/")
    void saveSettingsForm(
            @Path("tag") String tag,
            @Body TypedJsonString request,
            Callback<FormBuilderV5Response> callback
    );

    /**
     * Sends its three values as query parameters, for example ?partnerId=p&uuid=u&reqType=r.
     * Because the callback type is Object, Gson parses the JSON into generic maps, lists, strings
     * and numbers rather than into a model class.
     */
    @POST("/login/builder/")
    void loginBuilder(
            @Query("partnerId") String partnerId,
            @Query("uuid") String uuid,
            @Query("reqType") String reqType,
            Callback<Object> callback
    );

    /**
     * Returns the list of OAuth vendors in OauthVendorsResponse and needs no arguments.
     */
    @GET("/oauth/vendors/")
    void oauthVendor(Callback<OauthVendorsResponse> callback);

    /**
     * Авторизация через соц. сеть
     * @param oauthRequest
     * @param responseCallback
     */
    @POST("/oauth/auth/")
    void loginOauth(
            @Body LoginOauthRequest oauthRequest,
            Callback<LoginResponse> responseCallback
    );

    /**
     * Posts a LoginSecret serialized as JSON and reports through the same LoginResponse type as
     * login and loginOauth.
     */
    @POST("/login/secret/")
    void loginSecret(
            @Body LoginSecret secret,
            Callback<LoginResponse> loginCallback
    );

    /**
     * Posts the PurchaseRequest as JSON. The reply is only the generic MambaResponseApi5, whose
     * errorCode MambaCallback.checkErrorCode can test against ApiErrorCode.NONE.
     */
    @POST("/purchase/")
    void purchase(
            @Body PurchaseRequest purchaseRequest,
            Callback<MambaResponseApi5> callback
    );

    /**
     * Posts a PurchaseTokenRequest to the Google Play tokenize path and returns a
     * PurchaseTokenResponse.
     */
    @POST("/products/google_play/tokenize/")
    void getPurchaseToken(
            @Body PurchaseTokenRequest purchaseRequest,
            Callback<PurchaseTokenResponse> callback
    );

    /**
     * Shares ProductsResponse with getProducts; the two calls differ only in path, and this one
     * reads the subscriptions list.
     */
    @GET("/products/google_play_subscriptions/")
    void getSubscriptions(
            Callback<ProductsResponse> responseCallback
    );

    /**
     * Reads the Google Play products list into the same ProductsResponse type that
     * getSubscriptions uses.
     */
    @GET("/products/google_play/")
    void getProducts(
            Callback<ProductsResponse> responseCallback
    );

    /**
     * Пользовательская авторизация
     */
    @POST("/login/")
    void login(
            @Body LoginRequest loginRequest,
            @Query("partnerId") String partnerId,
            @Query("uuid") String uuid,
            Callback<LoginResponse> loginCallback
    );

    /**
     * Разлогиниться на сервере
     * @param token
     * @param logoutCallback
     */
    @GET("/logout/")
    void logout(
            @Query("token") String token,
            Callback<MambaResponseApi5> logoutCallback
    );

    /**
     * Uses the same path as hitListStatString, but this variant lets the converter parse the body
     * into StatisticsResponse.
     */
    @GET("/hit_list/stat/")
    void hitListStat(
            Callback<StatisticsResponse> statCallback
    );

    /**
     * Статистика для раздела 'Показывать мне'
     * @param statCallback
     */
    @GET("/hit_list/stat/")
    void hitListStatString(
            Callback<Response> statCallback
    );

    /**
     * Найти человека
     * @param searchRequest
     * @param searchResponseCallback
     */
    @POST("/search/")
    void search(
            @Body TypedJsonString searchRequest,
            Callback<SearchResponse> searchResponseCallback
    );

    /**
     * Раздел 'Показывать мне'
     * @param limit
     * @param offset
     * @param period
     * @param hitListCallback
     */
    @GET("/hit_list/")
    void hitList(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("period") int period,
            Callback<HitListResponse> hitListCallback
    );

    /**
     * Форма регистрации
     * @param registrationForm
     */
    @POST("/registration/")
    void registration(
            @Body TypedJsonString registrationForm,
            Callback<RegistrationFormResponse> registrationCallback
    );

    /**
     * Uses the same path as registration but with GET. Latitude and longitude are sent as lat and
     * lng query values, so 55.75 and 37.62 become ?lat=55.75&lng=37.62.
     */
    @GET("/registration/")
    void getRegistrationForm(
            @Query("lat") double latitude,
            @Query("lng") double longitude,
            Callback<RegistrationFormResponse> registrationCallback
    );

    /**
     * Состояние профиля пользователя
     */
    @GET("/profile/")
    void profile(Callback<RetrofitMambaProfileResponse> profileResponseCallback);

    /**
     * Returns ProfileMiniResponse from the /profile/mini/ path, a separate type from the
     * RetrofitMambaProfileResponse returned by profile.
     */
    @GET("/profile/mini/")
    void profileMini(Callback<ProfileMiniResponse> profileMiniCallback);

    /**
     * Настройки фильтра поиска
     * @param filterRequest
     */
    @POST("/search/form/")
    void searchForm(
            @Body TypedJsonString filterRequest,
            Callback<SearchFormResponse> searchFormResponseCallback
    );

    /**
     * Получить события пользователя
     */
    @GET("/events/")
    void getEvents(
            @Header(value = "If-None-Match") String eTag,
            Callback<EventsResponse> eventsResponseCallback
    );

    /**
     * Изменить список запланированных событий
     */
    @POST("/users/events/")
    void changePlannedEvents(
            @Body ChangeEventsRequest events,
            Callback<EventsResponse> eventsResponseCallback
    );

    /**
     * Получить запланированные события пользователя
     * @param anketaId
     * @param eventsResponseCallback
     */
    @GET("/users/{anketaId}/events/")
    void getAnketaEvents(
            @Path("anketaId") int anketaId,
            Callback<EventsResponse> eventsResponseCallback
    );

    /**
     * Оценить анкету
     * @param request
     * @param responseCallback
     */
    @POST("/evaluation/add/")
    void evaluation(
            @Body EvalutionRequest request,
            Callback<EvaluationResponse> responseCallback
    );

}
