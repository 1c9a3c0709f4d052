/*
 * Wraps ShopService calls in RxJava streams and keeps the config, the session and the profile both
 * in memory and in AppPreferences as JSON, so they survive a restart. Each public call builds its
 * request lazily with fetch or done, which turn a non-successful Response into an ApiException.
 * onMain then adds the threading and turns every other error into an ApiException too. service()
 * builds the Retrofit client on first use and again whenever the endpoint's base URL changes, and
 * its interceptor signs each request with the current session. The cached fields are written
 * inside map on an io thread and read from the main thread, so every access holds the lock on this
 * instance.
 */
package com.milalor.tigoshop.data.source;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.milalor.tigoshop.ApiConfig;
import com.milalor.tigoshop.App;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.service.ShopService;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AuthUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one access to the shop's data: calls ShopService, keeps the loaded config, the session and
 * the user's profile. Every call runs on Schedulers.io() and answers on the main thread. Every
 * failure reaches onError as an {@link ApiException}: no answer (isNetworkError), the shop in
 * maintenance (isMaintenance: a 503, or a loaded config that says so), or the HTTP status with the
 * shop's message.
 */
public class DataManager {

    /**
     * Keys in AppPreferences; each holds the Gson JSON of its model.
     */
    private static final String SESSION = "session";
    private static final String PROFILE = "profile";
    private static final String CONFIG = "config";
    /**
     * Replaced by getInstance whenever App.getInstance() returns a different object than the one
     * it was built with.
     */
    private static DataManager instance;

    private final App app;
    /**
     * One Gson serves both the stored JSON and Retrofit's converter, so a Java field accessToken
     * reads and writes as access_token in both places.
     */
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    /**
     * The URL that service was built for; it is null until the first call, so the first service()
     * always builds.
     */
    private String baseUrl;
    private ShopService service;
    private ShopModels.Config config;
    private ShopModels.Token session;
    private ShopModels.UserProfile profile;

    /**
     * Restores the three models from their stored JSON; Gson gives null for a null string, so a
     * key that reads back null leaves its field null.
     */
    private DataManager(App app) {
        this.app = app;
        AppPreferences store = AppPreferences.getInstance();
        config = gson.fromJson(store.get(CONFIG), ShopModels.Config.class);
        session = gson.fromJson(store.get(SESSION), ShopModels.Token.class);
        profile = gson.fromJson(store.get(PROFILE), ShopModels.UserProfile.class);
    }

    /** One instance per Application. */
    public static synchronized DataManager getInstance() {
        // Comparing App instances means a replaced Application object gets a fresh manager that
        // rereads the stored state.
        if (instance == null || instance.app != App.getInstance()) {
            instance = new DataManager(App.getInstance());
        }
        return instance;
    }

    /** A failed call: the HTTP status (0 when the shop did not answer) and the shop's message. */
    public static class ApiException extends Exception {
        private final int code;
        private final boolean networkError;

        public ApiException(int code, String message, boolean networkError) {
            super(message);
            this.code = code;
            this.networkError = networkError;
        }

        public int getCode() {
            return code;
        }

        public boolean isNetworkError() {
            return networkError;
        }

        public boolean isMaintenance() {
            // Only the status counts here: a 503 from the shop and the error loadConfig raises for
            // a config in maintenance both answer true.
            return code == 503;
        }

        public static ApiException from(Throwable e) {
            if (e instanceof ApiException) {
                return (ApiException) e;
            }
            // Anything else gets code 0; an IOException, such as a timeout or an unknown host, is
            // marked a network error, and other exceptions are not.
            return new ApiException(0, e.getMessage(), e instanceof IOException);
        }
    }

    // ---- config, session and profile

    /** GET config; keeps it. A config in maintenance is kept, then fails with isMaintenance. */
    public Observable<ShopModels.Config> loadConfig() {
        // The map runs on the io thread after fetch succeeded. Storing comes before the
        // maintenance check, so getConfig returns the maintenance config even though this stream
        // fails.
        return onMain(fetch(() -> service().getConfig()).map(loaded -> {
            synchronized (this) {
                config = loaded;
                AppPreferences.getInstance().put(CONFIG, gson.toJson(loaded));
            }
            if (loaded.isMaintenance()) {
                // Code 503 makes isMaintenance true, and networkError stays false.
                throw new ApiException(503, "maintenance", false);
            }
            return loaded;
        }));
    }

    /** The last loaded config, or null. */
    public synchronized ShopModels.Config getConfig() {
        return config;
    }

    /** POST auth/tokens: exchanges the code from the sign-in link, with AuthUtils' PKCE verifier, for the session. */
    public Observable<ShopModels.Token> exchangeCode(String code) {
        // The verifier is read when exchangeCode is called, not when the stream is subscribed.
        String verifier = AuthUtils.getCodeVerifier();
        return onMain(fetch(() -> service().getToken("authorization_code", code, verifier)).map(token -> {
            synchronized (this) {
                // Once stored, bearer() returns this token, so the interceptor signs every later
                // request with it.
                session = token;
                AppPreferences.getInstance().put(SESSION, gson.toJson(token));
            }
            return token;
        }));
    }

    /** The signed-in session, or null. */
    public synchronized ShopModels.Token getSession() {
        return session;
    }

    /**
     * Drops the session and the profile, both in memory and in storage, but keeps the config;
     * after this bearer() is null and the interceptor adds no Authorization header.
     */
    public synchronized void clearSession() {
        session = null;
        profile = null;
        AppPreferences.getInstance().put(SESSION, null);
        AppPreferences.getInstance().put(PROFILE, null);
    }

    /** GET users/profile; keeps it. */
    public Observable<ShopModels.UserProfile> getUserProfile() {
        return onMain(fetch(() -> service().getUserProfile()).map(loaded -> {
            synchronized (this) {
                profile = loaded;
                AppPreferences.getInstance().put(PROFILE, gson.toJson(loaded));
            }
            return loaded;
        }));
    }

    /** The last loaded profile of the signed-in user, or null. */
    public synchronized ShopModels.UserProfile getProfile() {
        return profile;
    }

    // ---- home, profile, subscriptions and favourites

    public Observable<ShopModels.Balance> getBalances() {
        // Like the other plain getters below, nothing is cached, and every error reaches onError
        // as an ApiException.
        return onMain(fetch(() -> service().getBalances()));
    }

    public Observable<ShopModels.LendScore> getLendScore() {
        return onMain(fetch(() -> service().getLendScore()));
    }

    public Observable<List<ShopModels.Banner>> getBanners() {
        return onMain(fetch(() -> service().getBanners()));
    }

    /** POST devices: the push token of this device. */
    public Completable registerDevice(String deviceToken) {
        return onMain(done(() -> service().addDevice(deviceToken)));
    }

    /** GET /api/v2/data_usages: the usage of the days up to date (yyyy-MM-dd). */
    public Observable<ShopModels.DataUsage> getDataUsage(int days, String date) {
        return onMain(fetch(() -> service().getDataUsage(String.valueOf(days), date)));
    }

    public Observable<List<ShopModels.Subscription>> getSubscriptions() {
        return onMain(fetch(() -> service().getSubscriptions()));
    }

    public Completable unsubscribe(String productId, String productName) {
        return onMain(done(() -> service().deleteSubscription(productId, productName)));
    }

    public Observable<List<ShopModels.FavoritePlan>> getFavoritePlans() {
        return onMain(fetch(() -> service().getFavoritePlans()));
    }

    public Completable addFavoriteNumber(String planId, String number) {
        return onMain(done(() -> service().addFavoriteNumber(planId, number)));
    }

    public Completable removeFavoriteNumber(String planId, String number) {
        return onMain(done(() -> service().removeFavoriteNumber(planId, number)));
    }

    // ---- store and purchases

    /** GET products; includeSubscriptions 1 adds the subscription products, null leaves them out. */
    public Observable<List<ShopModels.Product>> getProducts(Integer includeSubscriptions) {
        return onMain(fetch(() -> service().getProducts(includeSubscriptions)));
    }

    public Observable<List<ShopModels.Promotion>> getPromotions() {
        return onMain(fetch(() -> service().getPromotions()));
    }

    public Observable<List<ShopModels.Recommendation>> getRecommendations() {
        return onMain(fetch(() -> service().getRecommendations()));
    }

    public Observable<List<ShopModels.LendProduct>> getLendProducts(String scoring) {
        return onMain(fetch(() -> service().getLendProducts(scoring)));
    }

    /** POST purchases: buys a product or promotion from the main balance. */
    public Observable<ShopModels.Purchase> purchaseProduct(String productId, String category, String productName,
                                                             String price, String durationTime) {
        return onMain(fetch(() -> service().purchaseProduct(productId, category, productName, price, durationTime)));
    }

    /** POST lend/products/{id}/loans. */
    public Observable<ShopModels.LendLoan> purchaseLendProduct(String productId, String amount, String fee, String productName) {
        return onMain(fetch(() -> service().purchaseLendProduct(productId, amount, fee, productName)));
    }

    public Observable<ShopModels.AccountDetails> getAccountDetails() {
        return onMain(fetch(() -> service().getAccountDetails()));
    }

    public Observable<ShopModels.MfsAccountStatus> getMfsAccountStatus() {
        return onMain(fetch(() -> service().getMfsAccountStatus()));
    }

    /** Starts a mobile-money purchase: the page where the user authorizes it. */
    public Observable<ShopModels.MfsAuthorizationUrl> getMfsAuthorizationUrl(String productId, String category, String productName,
                                                                               String price, String durationTime, String paymentMethodId) {
        return onMain(fetch(() -> service().getMfsAuthorizationUrl(productId, category, productName, price, durationTime, paymentMethodId)));
    }

    public Observable<ShopModels.MfsPurchaseStatus> getMfsPurchaseStatus(String transactionId) {
        return onMain(fetch(() -> service().getMfsPurchaseStatus(transactionId)));
    }

    // ---- card top-ups and saved cards

    public Observable<List<ShopModels.TopUpAmount>> getTopUpAmounts() {
        return onMain(fetch(() -> service().getTopUpWithCreditCardAmount()));
    }

    public Observable<ShopModels.TopUpAccountStatus> getTopUpAccountStatus(String msisdn) {
        return onMain(fetch(() -> service().getTopUpAccountStatus(msisdn)));
    }

    public Observable<List<ShopModels.CardInfo>> getCreditCards(String deviceId, String accountNumber) {
        // bearer() is read inside the deferred call at subscription, so it uses the session
        // current at that moment; it is null when signed out.
        return onMain(fetch(() -> service().getCreditCards(bearer(), deviceId, accountNumber)));
    }

    public Observable<ShopModels.CardInfo> saveCreditCard(String number, String cvn, String expirationYear, String expirationMonth,
                                                            String cardType, String deviceFingerprint, String deviceId, String accountNumber) {
        return onMain(fetch(() -> service().saveCreditCard(bearer(), number, cvn, expirationYear, expirationMonth, cardType,
                deviceFingerprint, deviceId, accountNumber)));
    }

    public Completable deleteCreditCard(String token) {
        return onMain(done(() -> service().deleteCreditCard(bearer(), token)));
    }

    /** POST /api/v2/orders: pays a top-up by card. */
    public Observable<ShopModels.Order> placeOrder(ShopModels.TopUpRequest request) {
        return onMain(fetch(() -> service().purchaseTopUp(bearer(), request)));
    }

    public Observable<ShopModels.Order> getOrder(String orderId) {
        return onMain(fetch(() -> service().getOrderStatus(bearer(), orderId)));
    }

    // ---- plumbing

    private synchronized ShopService service() {
        // Read on every call, so a changed endpoint takes effect at the next request.
        String url = ApiConfig.getEndpoint().getBaseUrl();
        if (!url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                // Read per request rather than when the client is built, so a new or cleared
                // session applies without a rebuild; an Authorization header the request already
                // carries is left as it is.
                String auth = bearer();
                if (auth != null && request.header("Authorization") == null) {
                    request = request.newBuilder().header("Authorization", auth).build();
                }
                return chain.proceed(request);
            }).build();
            service = new Retrofit.Builder().baseUrl(url).client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(ShopService.class);
            // Set only after the service is built, so if building throws, the next call tries
            // again.
            baseUrl = url;
        }
        return service;
    }

    private synchronized String bearer() {
        return session == null ? null : "Bearer " + session.getAccessToken();
    }

    /** The body of a successful answer; anything else fails with its ApiException. */
    private <T> Observable<T> fetch(Callable<Observable<Response<T>>> call) {
        // defer calls the Callable at subscription, on the io thread from onMain, so service() and
        // the request run off the main thread and each subscription sends a fresh request. A
        // success with no body, such as a 204, also fails, carrying that status code.
        return Observable.defer(call).map(response -> {
            if (!response.isSuccessful() || response.body() == null) {
                throw failure(response);
            }
            return response.body();
        });
    }

    /** Completes on a successful answer, whatever its body. */
    private Completable done(Callable<Observable<Response<Object>>> call) {
        // Unlike fetch, a successful answer with an empty body completes.
        return Observable.defer(call).flatMapCompletable(response ->
                response.isSuccessful() ? Completable.complete() : Completable.error(failure(response)));
    }

    private ApiException failure(Response<?> response) {
        String message = response.message();
        try {
            // errorBody().string() reads and consumes the body. For example, a 400 with
            // {"message":"Insufficient balance"} gives ApiException(400, "Insufficient balance",
            // false). A body that is not a JSON object, or whose message is JSON null, throws here
            // and keeps the reason phrase.
            JsonObject body = gson.fromJson(response.errorBody() == null ? null : response.errorBody().string(), JsonObject.class);
            if (body != null && body.has("message")) {
                message = body.get("message").getAsString();
            }
        } catch (IOException | RuntimeException e) {
            // The status's reason phrase stands.
        }
        return new ApiException(response.code(), message, false);
    }

    private static <T> Observable<T> onMain(Observable<T> call) {
        // The wrap sits before subscribeOn, so it catches failures from the request, from fetch's
        // checks and from the map steps alike. The cast picks the Function overload of
        // onErrorResumeNext, which a bare lambda would leave ambiguous with the ObservableSource
        // one.
        return call.onErrorResumeNext((Function<Throwable, Observable<T>>) e -> Observable.error(ApiException.from(e)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static Completable onMain(Completable call) {
        // Works as the Observable version does; Completable's onErrorResumeNext has only the
        // Function form, so no cast is needed.
        return call.onErrorResumeNext(e -> Completable.error(ApiException.from(e)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
