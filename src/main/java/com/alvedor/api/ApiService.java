/*
 * Declares the endpoints the ordering flow uses; every answer comes back as a raw Gson JsonObject
 * that callers check with AppUtils.isResponseValid. Each call takes the full "Bearer ..."
 * authorization header as its first argument. GET calls send their parameters in the query string.
 * POST calls send them as form fields because of FormUrlEncoded.
 */
package com.alvedor.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The shop's REST API. Every answer holds "success" and, when refused, "message". */
public interface ApiService {
    /**
     * The store and device ids travel as query parameters.
     */
    @GET("cart")
    Call<JsonObject> getCart(@Header("Authorization") String authorization, @Query("store_id") int storeId,
                             @Query("device_id") String deviceId);

    @FormUrlEncoded
    @POST("cart/refresh")
    Call<JsonObject> refreshCart(@Header("Authorization") String authorization, @Field("store_id") int storeId,
                                 @Field("tip") double tip, @Field("order_type") String orderType,
                                 @Field("reward") String reward, @Field("address_id") String addressId,
                                 @Field("device_id") String deviceId);

    /**
     * Here the address id comes before the reward, unlike in refreshCart, so arguments must follow
     * each signature exactly.
     */
    @FormUrlEncoded
    @POST("cart/update")
    Call<JsonObject> updateCartItem(@Header("Authorization") String authorization, @Field("item_id") int itemId,
                                    @Field("quantity") int quantity, @Field("store_id") int storeId,
                                    @Field("order_type") String orderType, @Field("address_id") String addressId,
                                    @Field("reward") String reward, @Field("device_id") String deviceId);

    /**
     * Unlike updateCartItem, this call carries no address id.
     */
    @FormUrlEncoded
    @POST("cart/remove")
    Call<JsonObject> removeCartItem(@Header("Authorization") String authorization, @Field("item_id") int itemId,
                                    @Field("store_id") int storeId, @Field("order_type") String orderType,
                                    @Field("reward") String reward, @Field("device_id") String deviceId);

    /**
     * Carries only the store, the code and the device, with no order type or address.
     */
    @FormUrlEncoded
    @POST("cart/coupon")
    Call<JsonObject> applyCoupon(@Header("Authorization") String authorization, @Field("store_id") int storeId,
                                 @Field("coupon_code") String couponCode, @Field("device_id") String deviceId);

    /**
     * The store and device ids are sent as query parameters.
     */
    @GET("timeslots")
    Call<JsonObject> getTimeslots(@Header("Authorization") String authorization, @Query("store_id") int storeId,
                                  @Query("device_id") String deviceId);

    /**
     * Takes only the authorization header, so the list depends on the account alone.
     */
    @GET("addresses")
    Call<JsonObject> getAddresses(@Header("Authorization") String authorization);

    /**
     * All values are form fields, and deliveryMode is the only number among them. Null String
     * arguments are dropped from the body, so the server sees them as absent rather than empty.
     */
    @FormUrlEncoded
    @POST("orders")
    Call<JsonObject> placeOrder(@Header("Authorization") String authorization, @Field("store_id") int storeId,
                                @Field("address_id") String addressId, @Field("device_id") String deviceId,
                                @Field("payment_gateway") String paymentGateway, @Field("delivery_date") String deliveryDate,
                                @Field("delivery_start_time") String deliveryStartTime,
                                @Field("delivery_end_time") String deliveryEndTime, @Field("order_type") String orderType,
                                @Field("delivery_mode") int deliveryMode, @Field("reward") String reward,
                                @Field("payment_token") String paymentToken, @Field("token_type") String tokenType,
                                @Field("remarks") String remarks);
}
