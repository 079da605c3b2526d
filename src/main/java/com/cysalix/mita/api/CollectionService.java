/*
 * Declares the Retrofit endpoints for the user's own digital collectibles: a paged list and
 * detail, sharing, gifting to another user by mobile number, the gift check, confirm, accept and
 * cancel calls, the transfer history, and accepting or cancelling an airdrop. Each method returns
 * an RxJava Observable of a Result wrapper, and the HTTP call runs when that Observable is
 * subscribed. Paths are relative to the Retrofit base URL. Braced placeholders are filled from
 * @Path arguments, limit and offset page the lists, and Map arguments are sent as the request
 * body.
 */
package com.cysalix.mita.api;

import com.cysalix.mita.entity.CollectionInfo;
import com.cysalix.mita.entity.CollectionListBean;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.TransferRecordInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Ids passed here are strings inserted into the path as given, so callers must supply the id
 * format the server expects for each endpoint.
 */
public interface CollectionService {

    //我的数字藏品列表
    @GET("user/product/list")
    Observable<Result<CollectionListBean>> getCollectionList(@Query("limit") int limit, @Query("offset") int offset);

    //我的数字藏品详情
    @GET("user/product/{id}")
    Observable<Result<CollectionInfo>> myShow(@Path("id") String id);

    //分享到社交
    @GET("user/product/show/{id}")
    Observable<Result<String>> display(@Path("id") String id);

    //赠送到他人
    @GET("user/product/give/{id}")
    Observable<Result<String>> sendCollection(@Path("id") String userProductId, @Query("mobile") String mobile);

    //检查是否可以赠送：productId 要赠送的数字藏品id
    @GET("user/product/give/{productId}/check")
    Observable<Result<Object>> checkGive(@Path("productId") String productId);

    //受赠确认
    @POST("user/product/give/dialog/{userProductId}/confirm")
    Observable<Result<Object>> confirmGive(@Path("userProductId") String userProductId);

    //转赠记录
    @GET("user/product/give/list")
    Observable<Result<List<TransferRecordInfo>>> getTransferRecordList(@Query("limit") int limit, @Query("offset") int offset);

    //撤回赠送
    @POST("user/product/give/cancel")
    Observable<Result<Object>> cancelGive(@Body Map<String, String> params);

    //接收赠送
    @POST("user/product/give/accept")
    Observable<Result<Object>> acceptGive(@Body Map<String, String> params);

    //取消空投
    @POST("airdrop/cancel")
    Observable<Result<Object>> cancelAirdrop(@Body Map<String, String> params);

    /**
     * Takes the same kind of string-map body as cancelAirdrop and posts it to the accept path.
     */
    @POST("airdrop/accept")
    Observable<Result<Object>> acceptAirdrop(@Body Map<String, String> params);

    /**
     * The mobile number travels as a query parameter.
     */
    @GET("user/product/give/{productId}/mobile/check")
    Observable<Result<Object>> checkMobileGive(@Path("productId") String productId, @Query("mobile") String mobile);

}
