/*
 * Builds one shared Retrofit proxy for IApi5 and exposes thin wrappers that forward each call,
 * with its Callback, to that proxy. getInstance creates the facade lazily. Its constructor reads
 * the current server's base URL and builds the proxy through createApi, which combines createGson,
 * createClient and getLogLevel into a RestAdapter. Most wrappers pass their arguments straight
 * through; a few first assemble request objects, wrap raw JSON strings in TypedJsonString, or add
 * partner and device identifiers. The two promo methods build their own adapters on each call so
 * they can apply a timeout chosen by the caller.
 */
package ru.lorrevio.client.api.retrofit;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.api.HttpRequest;
import ru.lorrevio.client.api.ServerInfo;
import ru.lorrevio.client.model.RetrofitMambaProfileResponse;
import ru.lorrevio.client.model.event.EventsResponse;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.model.promo.PromoMambaBanner;
import ru.lorrevio.client.model.promo.PromoMambaResponse;
import ru.lorrevio.client.model.purchase.ProductsResponse;
import ru.lorrevio.client.model.purchase.PurchaseRequest;
import ru.lorrevio.client.model.purchase.PurchaseRequestItem;
import ru.lorrevio.client.model.purchase.PurchaseTokenRequest;
import ru.lorrevio.client.model.purchase.PurchaseTokenRequestItem;
import ru.lorrevio.client.model.purchase.PurchaseTokenResponse;
import ru.lorrevio.client.model.rate.EvaluationResponse;
import ru.lorrevio.client.model.rate.EvalutionRequest;
import ru.lorrevio.client.model.response.HitListResponse;
import ru.lorrevio.client.model.response.MambaResponseApi5;
import ru.lorrevio.client.model.response.OauthVendorsResponse;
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
import ru.lorrevio.client.util.MambaUtils;

public class ApiFacade {

    public static final String TAG = "MAMBA_NET";
    /**
     * The single facade object; getInstance creates it when it is null and it is never reassigned
     * after that.
     */
    private static ApiFacade instance;
    /**
     * Retrofit proxy built once in the constructor with a 5000 ms connect timeout. Every wrapper
     * except the two promo methods goes through it.
     */
    private IApi5 api;
    private final boolean secure = true;

    /**
     * The endpoint is resolved from the server selected in ServerInfo at construction time and
     * fixed into the adapter as a string, so a later server change does not reach this proxy.
     */
    private ApiFacade() {
        Context ctx = MambaApplication.getContext();
        final String url = getApiUrl(ctx);
        api = createApi(ctx, 5000, url);
    }

    /**
     * Creates the facade on the first call and returns that same object on every later call.
     */
    public static ApiFacade getInstance() {
        if (instance == null)
            instance = new ApiFacade();
        return instance;
    }



    /**
     * Gson used by the converter, with custom deserializers registered for form-builder Field and
     * for the promo banner type, so those models are parsed by FieldDeserializer and the banner
     * adapter.
     */
    private Gson createGson() {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Field.class, new FieldDeserializer())
                .registerTypeAdapter(PromoMambaBanner.class, new PromoMambaBannerTypeAdapter())
                .registerTypeAdapter(PromoMambaBanner.class, new PromoMambaBannerTypeAdapter())
                .create();
        return gson;
    }

    private String getApiUrl(Context ctx) {
        return ServerInfo.getInstance().getCurrentServer().getBaseApiUrl(ctx, true, true);
    }

    /**
     * Full request and response logging on debuggable builds, and none otherwise; the external
     * promo client repeats this choice inline.
     */
    private RestAdapter.LogLevel getLogLevel(Context ctx) {
        return MambaUtils.isDebuggable(ctx) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
    }

    /**
     * OkHttp client wrapped for Retrofit. The timeout argument is applied only as the connect
     * timeout, and OkHttp retries failed connections.
     */
    private Client createClient(Context context, long timeout) {
        final OkHttpClient httpClient = new OkHttpClient();
        httpClient.setSslSocketFactory(HttpRequest.getTrustedFactory(context));
        // Every client from createClient shares this one cookie manager instance, including the
        // extra proxies built by getMambaPromo.
        httpClient.setCookieHandler(MambaCookieManager.getInstance());
        httpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        httpClient.setRetryOnConnectionFailure(true);
        return new OkClient(httpClient);
    }

    /**
     * Combines the converter, client, endpoint, request interceptor and logging into a RestAdapter
     * and returns its IApi5 proxy. It is called once by the constructor and again on each
     * getMambaPromo call.
     */
    private IApi5 createApi(Context ctx, long timeout, String apiUrl) {
        final Gson gson = createGson();

        final RestAdapter adapter = new RestAdapter.Builder()
                .setClient(createClient(ctx, timeout))
                .setConverter(new GsonConverter(gson))
                .setEndpoint(apiUrl)
                .setRequestInterceptor(new MambaRequestInterceptor())
                .setLogLevel(getLogLevel(ctx))
                .setLog(new AndroidLog(TAG))
                .build();
        return adapter.create(IApi5.class);
    }

    public void profile(Callback<RetrofitMambaProfileResponse> cl) {
        api.profile(cl);
    }

    public void login(LoginRequest loginRequest, String partnerId, String uuid, Callback<LoginResponse> cl) {
        api.login(loginRequest, partnerId, uuid, cl);
    }

    public void loginSecret(LoginSecret loginSecret, Callback<LoginResponse> cl) {
        api.loginSecret(loginSecret, cl);
    }

    public void loginOauth(LoginOauthRequest request, Callback<LoginResponse> cl) {
        api.loginOauth(request, cl);
    }

    public void oauthVendor(Callback<OauthVendorsResponse> cl) {
        api.oauthVendor(cl);
    }

    /**
     * Unlike the other login calls, this one supplies the current server's partner id, the device
     * UUID and a literal json format argument itself, so the caller passes only the callback.
     */
    public void loginBuilder(Callback<Object> cl) {
        ServerInfo serverInfo = ServerInfo.getInstance();
        api.loginBuilder(serverInfo.getCurrentServer().getPartnerId(), MambaUtils.getUuid(MambaApplication.getContext()), "json", cl);
    }

    public void logout(String secret, Callback<MambaResponseApi5> cl) {
        api.logout(secret, cl);
    }

    public void getRegistrationForm(double lat, double lon, Callback<RegistrationFormResponse> cl) {
        api.getRegistrationForm(lat, lon, cl);
    }

    /**
     * The registration body is already a JSON string, so it is wrapped in TypedJsonString rather
     * than handed to the Gson converter as a model; search, saveSettingsForm and searchForm wrap
     * their strings the same way.
     */
    public void registration(String jsonString, Callback<RegistrationFormResponse> cl) {
        api.registration(new TypedJsonString(jsonString), cl);
    }

    public void profileMini(Callback<ProfileMiniResponse> cl) {
        api.profileMini(cl);
    }

    public void hitList(int limit, int offset, int period, Callback<HitListResponse> callback) {
        api.hitList(limit, offset, period, callback);
    }

    /**
     * The callback receives the raw Retrofit Response rather than a converted model.
     */
    public void hitListStatString(Callback<Response> cl) {
        api.hitListStatString(cl);
    }

    public void search(String searchRequestJsonString, Callback<SearchResponse> cl) {
        api.search(new TypedJsonString(searchRequestJsonString), cl);
    }

    /**
     * The subscription flag picks the endpoint: true calls getSubscriptions and false calls
     * getProducts, and both report through the same ProductsResponse callback.
     */
    public void getProducts(boolean subscription, final Callback<ProductsResponse> callback) {
        if (subscription) {
            api.getSubscriptions(callback);
        } else {
            api.getProducts(callback);
        }
    }

    /**
     * Puts type and productId into a PurchaseTokenRequestItem and sets it as the product of a
     * PurchaseTokenRequest, so both values travel nested inside that single request object.
     */
    public void getPurchaseToken(String type, String productId, Callback<PurchaseTokenResponse> callback) {
        PurchaseTokenRequestItem product = new PurchaseTokenRequestItem();
        product.type = type;
        product.productId = productId;
        PurchaseTokenRequest request = new PurchaseTokenRequest();
        request.product = product;
        api.getPurchaseToken(request, callback);
    }

    /**
     * Uses the same nesting as getPurchaseToken, but the item carries the purchase bundle and its
     * signature alongside the type.
     */
    public void purchase(String type, String bundle, String signature, Callback<MambaResponseApi5> callback) {
        PurchaseRequestItem product = new PurchaseRequestItem();
        product.type = type;
        product.bundle = bundle;
        product.signature = signature;
        PurchaseRequest request = new PurchaseRequest();
        request.product = product;
        api.purchase(request, callback);
    }

    /**
     * Builds a separate client for an external promo host on each call. It has no custom socket
     * factory, cookie manager or request interceptor, it follows redirects, and StringConverter
     * keeps replies as plain strings.
     */
    public void getUnileadPromo(long timeout, Callback<String> callback) {

        final OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        httpClient.setFollowRedirects(true);
        httpClient.setRetryOnConnectionFailure(true);
        final String url = "http://app4u.today/";

        final IUnilead uleadApi = new RestAdapter.Builder()
                .setClient(new OkClient(httpClient))
                .setEndpoint(url)
                .setConverter(new StringConverter())
                .setLog(new AndroidLog(TAG))
                .setLogLevel(MambaUtils.isDebuggable(MambaApplication.getContext()) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build()
                .create(IUnilead.class);

        uleadApi.getPromo(
                "Android_phone",
                callback);
    }

    /**
     * Builds a fresh IApi5 proxy against the same endpoint so the promo request uses the caller's
     * connect timeout instead of the shared proxy's 5000 ms. It still shares the cookie manager
     * and gets the same interceptor type.
     */
    public void getMambaPromo(long timeout, Callback<PromoMambaResponse> callback) {
        Context ctx = MambaApplication.getContext();
        final String url = getApiUrl(ctx);
        final IApi5 api = createApi(ctx, timeout, url);
        api.getPromo(callback);
    }

    public void evaluation(EvalutionRequest req, Callback<EvaluationResponse> cl) {
        api.evaluation(req, cl);
    }

    public void getSettingsForm(String settingsTag, Callback<FormBuilderV5Response> cl) {
        api.getSettingsForm(settingsTag, cl);
    }

    public void saveSettingsForm(String settingsTag, String jsonString, Callback<FormBuilderV5Response> cl) {
        api.saveSettingsForm(settingsTag, new TypedJsonString(jsonString), cl);
    }

    /**
     * Takes the project's own callback subclass rather than a plain Callback, as getAnketaEvents
     * and changePlannedEvents also do.
     */
    public void searchForm(String searchRequestJson, MambaCallback<SearchFormResponse> cl) {
        api.searchForm(new TypedJsonString(searchRequestJson), cl);
    }

    public void getEvents(String eTag, Callback<EventsResponse> cl) {
        api.getEvents(eTag, cl);
    }

    public void getAnketaEvents(int anketaId, MambaCallback<EventsResponse> callback) {
        api.getAnketaEvents(anketaId, callback);
    }

    public void changePlannedEvents(ChangeEventsRequest request, MambaCallback<EventsResponse> callback) {
        api.changePlannedEvents(request, callback);
    }


}
