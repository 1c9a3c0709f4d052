/*
 * Declares the HTTP API that Retrofit turns into calls for the store's config, products,
 * subscriptions, balances, lending, favorites, top-ups, saved cards and mobile-money purchases.
 * Each method returns an RxJava Observable of a Retrofit Response, so callers get the status code
 * and headers along with the parsed body. Paths without a leading slash resolve under the client's
 * base URL, while those starting with "/api/v2" resolve from the host root. Calls for saved cards
 * and top-up orders take the Authorization header value as an explicit argument.
 */
package com.milalor.tigoshop.data.service;

import io.reactivex.Observable;

import com.milalor.tigoshop.data.remote.model.ShopModels;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ShopService {

    @GET("config")
    Observable<Response<ShopModels.Config>> getConfig();

    /**
     * Retrofit leaves a query parameter off the URL when its value is null, so passing null omits
     * include_subscriptions entirely.
     */
    @GET("products")
    Observable<Response<List<ShopModels.Product>>> getProducts(@Query("include_subscriptions") Integer subscriptions);

    @GET("subscriptions")
    Observable<Response<List<ShopModels.Subscription>>> getSubscriptions();

    /**
     * The product id is URL-encoded into the path, and the product name travels as a query
     * parameter because this request sends no body.
     */
    @DELETE("subscriptions/{product_id}")
    Observable<Response<Object>> deleteSubscription(@Path("product_id") String productId, @Query("product_name") String productName);

    @GET("promotions")
    Observable<Response<List<ShopModels.Promotion>>> getPromotions();

    @GET("balance_categories")
    Observable<Response<ShopModels.Balance>> getBalances();

    @GET("recommendations")
    Observable<Response<List<ShopModels.Recommendation>>> getRecommendations();

    @GET("lend/products")
    Observable<Response<List<ShopModels.LendProduct>>> getLendProducts(@Query("scoring") String scoring);

    @POST("purchases")
    @FormUrlEncoded
    Observable<Response<ShopModels.Purchase>> purchaseProduct(@Field("product_id") String productId, @Field("product_category") String category,
                                                       @Field("product_name") String productName, @Field("price") String price,
                                                       @Field("duration_time") String durationTime);

    /**
     * The lend product id goes into the path, and amount, fee and name go in the form body.
     */
    @POST("lend/products/{id}/loans")
    @FormUrlEncoded
    Observable<Response<ShopModels.LendLoan>> purchaseLendProduct(@Path("id") String productId, @Field("amount") String amount,
                                                           @Field("fee") String fee, @Field("product_name") String productName);

    @FormUrlEncoded
    @POST("add_favorite_number")
    Observable<Response<Object>> addFavoriteNumber(@Field("favorite_plan") String favoritePlan,
                                          @Field("favorite_number") String favoriteNumber);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "remove_favorite_number", hasBody = true)
    Observable<Response<Object>> removeFavoriteNumber(@Field("favorite_plan") String favoritePlan,
                                             @Field("favorite_number") String favoriteNumber);

    @GET("favorite_plans")
    Observable<Response<List<ShopModels.FavoritePlan>>> getFavoritePlans();

    @GET("lend/score")
    Observable<Response<ShopModels.LendScore>> getLendScore();

    @FormUrlEncoded
    @POST("devices")
    Observable<Response<Object>> addDevice(@Field("device_token") String deviceToken);

    @GET("banners")
    Observable<Response<List<ShopModels.Banner>>> getBanners();

    /**
     * A leading slash makes the path absolute against the host. For example, with a base path of
     * /x/, "banners" resolves to /x/banners, while this one resolves to /api/v2/data_usages.
     */
    @GET("/api/v2/data_usages")
    Observable<Response<ShopModels.DataUsage>> getDataUsage(@Query("days") String days, @Query("date") String date);

    @GET("users/profile")
    Observable<Response<ShopModels.UserProfile>> getUserProfile();

    /**
     * Exchanges a code for a token by posting the method, the code and the PKCE code verifier as
     * form fields.
     */
    @FormUrlEncoded
    @POST("auth/tokens")
    Observable<Response<ShopModels.Token>> getToken(@Field("method") String method,
                                             @Field("code") String code,
                                             @Field("pkce_code") String codeVerifier);

    @GET("/api/v2/accounts/{msisdn}/status")
    Observable<Response<ShopModels.TopUpAccountStatus>> getTopUpAccountStatus(@Path("msisdn") String number);

    /**
     * The header value is sent exactly as given, so the caller must include any scheme prefix;
     * Retrofit omits the header when the value is null.
     */
    @GET("/api/v2/credit_cards")
    Observable<Response<List<ShopModels.CardInfo>>> getCreditCards(@Header("Authorization") String openIDToken,
                                                            @Query("device_id") String deviceId, @Query("account_number") String accountNumber);

    @GET("/api/v2/account")
    Observable<Response<ShopModels.AccountDetails>> getAccountDetails();

    @GET("/api/v2/topups")
    Observable<Response<List<ShopModels.TopUpAmount>>> getTopUpWithCreditCardAmount();

    @DELETE("/api/v2/credit_cards/{token}")
    Observable<Response<Object>> deleteCreditCard(@Header("Authorization") String openIDToken, @Path("token") String creditCardToken);

    /**
     * Shares its path with getCreditCards and is told apart by the POST method; the card details
     * and device identifiers go as form fields.
     */
    @FormUrlEncoded
    @POST("/api/v2/credit_cards")
    Observable<Response<ShopModels.CardInfo>> saveCreditCard(@Header("Authorization") String openIDToken,
                                                      @Field("number") String number,
                                                      @Field("cvn") String CVN,
                                                      @Field("expiration_year") String expYear,
                                                      @Field("expiration_month") String expMonth,
                                                      @Field("type") String cardType,
                                                      @Field("device_fingerprint") String deviceFingerprint,
                                                      @Field("device_id") String deviceId,
                                                      @Field("account_number") String accountNumber);

    @POST("/api/v2/orders")
    Observable<Response<ShopModels.Order>> purchaseTopUp(@Header("Authorization") String openIDToken, @Body ShopModels.TopUpRequest request);

    @GET("/api/v2/orders/{id}")
    Observable<Response<ShopModels.Order>> getOrderStatus(@Header("Authorization") String openIDToken, @Path("id") String orderId);

    @GET("/api/v2/mfs/account_status")
    Observable<Response<ShopModels.MfsAccountStatus>> getMfsAccountStatus();

    /**
     * Sends the same product fields as purchaseProduct plus payment_method_id, and receives an
     * authorization URL object in return.
     */
    @POST("/api/v2/mfs/purchases/authorization_url")
    @FormUrlEncoded
    Observable<Response<ShopModels.MfsAuthorizationUrl>> getMfsAuthorizationUrl(@Field("product_id") String productId,
                                                                         @Field("product_category") String category,
                                                                         @Field("product_name") String productName,
                                                                         @Field("price") String price,
                                                                         @Field("duration_time") String durationTime,
                                                                         @Field("payment_method_id") String paymentMethodId);

    /**
     * Looks up the status of one mobile-money purchase by transaction id.
     */
    @GET("/api/v2/mfs/purchases/{transaction_id}")
    Observable<Response<ShopModels.MfsPurchaseStatus>> getMfsPurchaseStatus(@Path("transaction_id") String transactionId);
}
