/*
 * Declares the read endpoints for the public catalog: paged product lists, product details,
 * recommendations and their related products, similar products, the sale schedule and banners. It
 * also declares subscribe and unsubscribe calls, which send no body or parameters. Lists page with
 * limit and offset query parameters, so a caller fetching page n of size s sends offset n times s,
 * assuming the server counts offset in items.
 */
package com.cysalix.mita.api;

import com.cysalix.mita.entity.BannerBean;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.RecommendInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.ScheduledInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getRecommendRelated passes several product ids in one query string, productIds, whose joining
 * format is left to the caller; relatedCollection instead takes one id in the path plus paging.
 */
public interface ProductService {

    //数字藏品列表
    @GET("product/list")
    Observable<Result<List<DigitalCollectionInfo>>> getDigitalCollection(@Query("limit") int limit, @Query("offset") int offset);

    //获取数字藏品详情
    @GET("product/{productId}")
    Observable<Result<DigitalCollectionInfo>> getProductDetail(@Path("productId") String productId);

    //推荐列表
    @GET("product/best/list")
    Observable<Result<List<RecommendInfo>>> getRecommend(@Query("limit") int limit, @Query("offset") int offset);

    //推荐详情
    @GET("product/best/{bestId}")
    Observable<Result<RecommendInfo>> getRecommendDetail(@Path("bestId") String bestId);

    //推荐综合相关商品列表
    @GET("product/best/near/list/v2")
    Observable<Result<List<DigitalCollectionInfo>>> getRecommendRelated(@Query("productIds") String productIds);

    //近似的其他数字藏品
    @GET("product/near/{productId}")
    Observable<Result<List<DigitalCollectionInfo>>> relatedCollection(@Path("productId") String productId, @Query("limit") int limit, @Query("offset") int offset);


    //数字藏品排期列表
    @GET("product/list/sell")
    Observable<Result<List<ScheduledInfo>>> getScheduled(@Query("limit") int limit, @Query("offset") int offset);

    //订阅
    @POST("product/subscribe")
    Observable<Result<Object>> subscribe();

    //取消订阅
    @POST("product/unsubscribe")
    Observable<Result<Object>> unsubscribe();

    //banner列表
    @GET("banner/list")
    Observable<Result<List<BannerBean>>> getBannerList();

}
